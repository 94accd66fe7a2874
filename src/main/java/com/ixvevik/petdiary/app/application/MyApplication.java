/*
 * Starts the crash-reporting, push, map and Bmob cloud SDKs once per process, before any activity
 * is created.
 */
package com.ixvevik.petdiary.app.application;

import android.app.Application;

import cn.bmob.v3.Bmob;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.ixvevik.petdiary.app.constants.Constants;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The false argument turns Bugly's debug mode off.
        CrashReport.initCrashReport(this, Constants.BUGLY_APP_ID,false);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
        Bmob.initialize(this,Constants.BOMB_PAY_APP_ID);

    }

}
