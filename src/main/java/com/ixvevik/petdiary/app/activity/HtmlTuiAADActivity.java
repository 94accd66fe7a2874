/*
 * Loads a URL taken from the launching intent into a full-screen WebView with JavaScript enabled,
 * and destroys that WebView when the activity is destroyed.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvevik.petdiary.app.R;

/**
 * 推啊广告页：在 WebView 中打开 extra "PREFERENCES_GLOBAL_HTML_TUIA_AD" 中的网址。
 */
public class HtmlTuiAADActivity extends Activity {
    private static final String TAG = "HtmlTuiAADActivity";

    private WebView mWebView = null;
    /**
     * Keeps this default when the intent has no extras or lacks the key.
     */
    private String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_html_tuia_ad);

        initView();
        initData();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.tuia_ad_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内的跳转仍在本 WebView 中打开
        mWebView.setWebViewClient(new WebViewClient());
    }

    private void initData() {
        // Both checks avoid a NullPointerException when the activity is started without extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mUrl = getIntent().getExtras().getString("PREFERENCES_GLOBAL_HTML_TUIA_AD", "");
        }
        Log.i(TAG, "mUrl is " + mUrl);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Destroying the WebView releases its page and engine resources along with the
            // activity.
            mWebView.destroy();
        }
    }
}
