/*
 * Lets the user write a titled experience post and saves it to the backend along with a location
 * fetched once at start-up. onCreate wires the views, builds the progress dialog and handler, and
 * starts the location client, whose callback fills the position fields. A valid click on the
 * release button posts two handler messages in order: one shows the progress dialog, the next
 * builds and saves the record. The save callback stores a toast text in mToastTip and posts a
 * success or failure code back to the handler. The Back and Home keys either close the progress
 * dialog or ask for confirmation before leaving.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.dialog.MessageDialog;
import com.ixvevik.petdiary.app.tools.LoadProgress;

/**
 * 发帖Activity
 */
public class ReleaseExperienceActivity extends Activity implements View.OnClickListener, BDLocationListener {

    private static final String TAG = "ReleaseExperience";

    private ImageView mBackImageView = null;                //返回
    private Dialog mLoadProgressDialog = null;              //等待Dialog
    private MyHandler mMyHandler = null;                    //Handler对象

    private EditText mReleaseTitleEditText = null;          //发贴标题
    private EditText mReleaseContentEditText = null;        //发贴内容

    private Button mReleaseButton = null;                   //发布按钮

    /**
     * Confirmation dialog built by isSureQuit, kept in a field so its own button listeners can
     * dismiss it.
     */
    private Dialog mQuitDialog = null;

    /**
     * Written by the save callback just before it posts code 1004 or 1005, and shown as a toast
     * when the handler processes that code.
     */
    private String mToastTip = "";                          //提示
    public LocationClient mLocationClient = null;           //定位对象

    /**
     * Filled by onReceiveLocation; if the user releases before any fix arrives, these fields still
     * hold their initial values and those are what get saved.
     */
    private String mPosition = "";
    private double mLatitude;
    private double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_release_experience);

        // Views come first so that initLocation and later clicks find the fields ready; the
        // handler must exist before the first click can post to it.
        initView();
        initData();
        initLocation();
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mReleaseTitleEditText = (EditText) findViewById(R.id.release_title_editText);
        mReleaseContentEditText = (EditText) findViewById(R.id.release_content_editText);

        mReleaseButton = (Button) findViewById(R.id.upload_server_button);
        mReleaseButton.setOnClickListener(this);
    }

    private void initData() {
        // Built once and reused for every upload; only the handler shows or dismisses it.
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_uploading));
        // Created on the main thread, so every message, including those posted from the save
        // callback, is handled on the main looper.
        mMyHandler = new MyHandler();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
                //上传至服务器
            case R.id.upload_server_button:
                // The title is checked before the content, so with both empty only the title toast
                // appears; whitespace-only text passes because isEmpty only tests for length 0.
                if (TextUtils.isEmpty(mReleaseTitleEditText.getText().toString())) {
                    Toast.makeText(this, "发布标题不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(mReleaseContentEditText.getText().toString())) {
                        Toast.makeText(this, "发布内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        upLoadDataToServer();
                    }
                }

                break;
        }
    }

    /**
     * 上传至服务器
     */
    private void upLoadDataToServer() {
        // Both messages go into the same queue, so code 1000 (show dialog) is always handled
        // before code 1002 (build and save).
        Message msg1000 = new Message();
        msg1000.arg1 = 1000;
        mMyHandler.sendMessage(msg1000);

        Message msg = new Message();
        msg.arg1 = 1002;
        mMyHandler.sendMessage(msg);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatch uses arg1 rather than what: 1000 shows the dialog, 1002 saves, 1004 handles
            // success, 1005 handles failure.
            switch (msg.arg1) {
                //显示等待Dialog
                case 1000:
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                //经验分享
                case 1002:
                    // The texts and location are read when 1002 is handled, not at click time, so
                    // a fix that arrives between the two is included.
                    PetDiaryLists resultObject = new PetDiaryLists();
                    //1代表经验分享
                    resultObject.setDiscovery_type(1);
                    //是否公开
                    resultObject.setPublic(true);
                    resultObject.setUser_name(GlobalInfo.getUserName(ReleaseExperienceActivity.this));
                    resultObject.setRelease_title(mReleaseTitleEditText.getText().toString());
                    resultObject.setExperience_content(mReleaseContentEditText.getText().toString());
                    resultObject.setPosition(mPosition);
                    resultObject.setLatitude(mLatitude);
                    resultObject.setLongitude(mLongitude);
                    // The save finishes asynchronously, and its callback does no UI work itself;
                    // it routes the outcome back through the handler as 1004 or 1005.
                    resultObject.save(new SaveListener<String>() {
                        @Override
                        public void done(String objectId, BmobException e) {
                            if (e == null) {
                                mToastTip = "发布成功";
                                Message msg = new Message();
                                msg.arg1 = 1004;
                                mMyHandler.sendMessage(msg);
                            } else {
                                mToastTip = "发布失败：" + e.getMessage();
                                Message msg = new Message();
                                msg.arg1 = 1005;
                                mMyHandler.sendMessage(msg);
                            }
                        }
                    });
                    break;
                //上传成功
                case 1004:
                    // Checked with isShowing because the user may already have closed the dialog
                    // with the Back key.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ReleaseExperienceActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    // Success closes the screen, while failure (1005) keeps it open with the text
                    // intact so the user can release again.
                    finish();
                    break;
                //上传失败
                case 1005:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ReleaseExperienceActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        /**
         * 高精度
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        /**
         * 坐标系
         */
        option.setCoorType("bd09ll");
        /**
         * 定位频率
         */
        // 0 asks for a single location fix instead of repeated updates.
        option.setScanSpan(0);
        /**
         * 返回的定位结果包含地址信息
         */
        option.setIsNeedAddress(true);
        /**
         * 打开GPS
         */
        option.setOpenGps(true);
        option.setLocationNotify(true);
        /**
         * 返回定位结果包含语义化信息
         */
        option.setIsNeedLocationDescribe(true);
        /**
         * 返回POI
         */
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        /**
         * 收集crash
         */
        option.SetIgnoreCacheException(false);
        /**
         * 是否需要过滤GPS仿真结果，默认需要
         */
        option.setEnableSimulateGps(false);

        // The activity is registered as listener before start, so the first fix is delivered to
        // onReceiveLocation.
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        mLocationClient.registerNotifyLocationListener(this);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each callback overwrites all three fields, so the most recent fix is the one saved.
        mPosition = bdLocation.getAddrStr();
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an upload is in progress, the first press only closes the progress dialog; the
        // save still runs and its result is still handled.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (mLoadProgressDialog != null) {
                if (mLoadProgressDialog.isShowing()) {
                    mLoadProgressDialog.dismiss();
                    return true;
                } else {
                    isSureQuit();
                }
            } else {
                isSureQuit();
            }
            // Returning true consumes the key, so the default Back handling never runs; the screen
            // is left only through the confirmation dialog or the go-back image.
            return true;
        }
        // Every other key keeps the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    private void isSureQuit() {
        // The first listener, paired with the cancel label, only closes the dialog; the second,
        // paired with the sure label, closes it and finishes the activity.
        mQuitDialog = MessageDialog.show(this, "要放弃发布吗",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQuitDialog != null) {
                            mQuitDialog.dismiss();
                        }
                    }
                }, R.string.button_cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mQuitDialog != null) {
                            mQuitDialog.dismiss();
                        }
                        finish();
                    }
                }, R.string.button_sure);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later location callbacks from writing into this destroyed activity's
        // fields.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
        }
        System.gc();
    }
}
