/*
 * Settings screen that opens the feedback and about screens, offers a logout entry and can show a
 * banner ad. onCreate wires the click targets first; addAd runs only when Tools.isShowAd returns
 * true, so mBannerView stays null otherwise. onDestroy releases the banner only if it was created.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.tools.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class SettingActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "SettingActivity";
    private ImageView mBackImageView = null;
    private RelativeLayout mSuggestLayout = null;
    private RelativeLayout mAboutAppLayout = null;
    private RelativeLayout mLogoutLayout = null;
    /**
     * Non-null only after addAd has run, which is why onDestroy checks it before destroying it.
     */
    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
        // The ad is added after the views are set up, because addAd looks up the adcontent layout
        // from the inflated content.
        if(Tools.isShowAd()){
            addAd();
        }
    }

    private void initView(){
        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mSuggestLayout = (RelativeLayout)findViewById(R.id.suggest_layout);
        mSuggestLayout.setOnClickListener(this);
        mAboutAppLayout = (RelativeLayout)findViewById(R.id.about_app_layout);
        mAboutAppLayout.setOnClickListener(this);
        mLogoutLayout = (RelativeLayout)findViewById(R.id.logout_layout);
        mLogoutLayout.setOnClickListener(this);
    }

    private void initData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView:
                finish();
                break;

            case R.id.suggest_layout:
                Intent intentSuggest = new Intent(this, SuggestActivity.class);
                startActivity(intentSuggest);
                break;

            case R.id.about_app_layout:
                Intent intentAboutApp = new Intent(this, AboutAppActivity.class);
                startActivity(intentAboutApp);
                break;

            case R.id.logout_layout:
                // Logout only rewrites the stored user name through GlobalInfo; this screen stays
                // open and nothing else is cleared here.
                GlobalInfo.setUserName(this, "");
                break;
        }
    }

    private void addAd(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adcontent);
        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        // The banner is set to refresh with an interval value of 30 and to show its close control.
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // When no ad is returned, another load is requested at once from inside the
                // callback.
                mBannerView.loadAD();
            }

            @Override
            public void onADReceiv() {
                Log.i(TAG, "onADReceiv");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                Log.i(TAG, "onADClicked");
            }
        });
        // The banner is attached to the layout before loadAD, so a received ad has a place to
        // show.
        layout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerView!=null){
            // The banner is destroyed together with the Activity.
            mBannerView.destroy();
        }
    }
}
