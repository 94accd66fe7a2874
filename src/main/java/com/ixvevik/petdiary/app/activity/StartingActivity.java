/*
 * Launch screen that shows this app's version name prefixed with "V" and then moves on after a
 * short delay. getVersionName reads the version from PackageManager for this app's own package. A
 * Handler created on the main thread runs the delayed step, and Tools.isShowAd chooses the next
 * screen.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.tools.Tools;

public class StartingActivity extends Activity {

    private static final String TAG = "StartingActivity";
    private TextView mCurrentVersionTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_starting);
        initView();
        initData();
    }

    private void initView(){
        mCurrentVersionTextView = (TextView)findViewById(R.id.current_version_textView);
    }

    private void initData(){
        String version = getVersionName();
        Log.i(TAG, "version is " + version);
        mCurrentVersionTextView.setText("V" + version);
        // The handler is created on the main thread, so the delayed runnable also runs there and
        // can start activities.
        Handler handler = new Handler();
        // After 700 ms it goes to SplashActivity when ads are enabled, otherwise straight to
        // MainTabActivity. It finishes itself in both branches so Back does not return here.
        // Once Back has closed this screen within the 700 ms, nothing is opened.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StartingActivity.this.isFinishing()) {
                    return;
                }
                if(Tools.isShowAd()) {
                    Intent intent = new Intent(StartingActivity.this, SplashActivity.class);
                    StartingActivity.this.startActivity(intent);
                    StartingActivity.this.finish();
                } else{
                    Intent intent = new Intent(StartingActivity.this, MainTabActivity.class);
                    StartingActivity.this.startActivity(intent);
                    StartingActivity.this.finish();
                }

            }
        }, 700);
    }

    /**
     * Looks up this app's own PackageInfo and returns its versionName.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 requests the basic package information, which includes versionName.
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }
}
