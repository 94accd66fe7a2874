/*
 * Hosts the splash ad in mSplashContainer and moves on to MainTabActivity once the ad is closed or
 * none can be shown. The activity is itself the SplashAD listener, so the ad library's callbacks
 * drive navigation: onADPresent only logs, while onADDismissed and onNoAD both call gotoMain.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.constants.Constants;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告页：StartingActivity 在 Tools.isShowAd() 时打开它。广告关闭或没有广告时进入 MainTabActivity。
 */
public class SplashActivity extends Activity implements SplashADListener {
    private static final String TAG = "SplashActivity";

    private ViewGroup mSplashContainer = null;
    private SplashAD mSplashAD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_splash);

        initView();
        initData();
    }

    private void initView() {
        mSplashContainer = (ViewGroup) findViewById(R.id.splash_container);
    }

    private void initData() {
        // Creating SplashAD with this container and this listener ties the ad's callbacks to the
        // activity; the app and placement ids come from Constants.
        mSplashAD = new SplashAD(this, mSplashContainer, Constants.TENCENT_AD_APP_ID, Constants.TENCENT_AD_SPLASH_ID, this);
    }

    @Override
    public void onADPresent() {
        Log.i(TAG, "onADPresent");
    }

    @Override
    public void onADDismissed() {
        Log.i(TAG, "onADDismissed");
        gotoMain();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.e(TAG, "onNoAD, eCode=" + error.getErrorCode());
        gotoMain();
    }

    private void gotoMain() {
        // 广告结束后进入主界面，并关闭自己，返回键不会回到这里
        if (!isFinishing()) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
