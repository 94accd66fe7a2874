/*
 * Shows a sign-up form that checks a nickname, a matching 8-character password and a phone number,
 * then saves a new UserInfo record through the Bmob SDK. onCreate binds the views, creates a
 * Handler and a progress dialog, pre-fills the nickname from GlobalInfo and, when Tools.isShowAd()
 * allows it, attaches a banner ad. gotoRegister sends arg1 1000 to the handler to show the dialog
 * before the save starts, and the save callback sends 1001 to hide it, so the dialog is only shown
 * or dismissed through the handler. On success the name and phone are written to GlobalInfo and
 * the screen closes, while the back button opens LoginActivity instead.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.UserInfo;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.tools.LoadProgress;
import com.ixvevik.petdiary.app.tools.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";

    private EditText mUserNickEditText = null;
    private EditText mUserNickPswEditText = null;
    private EditText mConfirmPasswordEditText = null;
    private EditText mPhoneNumberEditText = null;

    private Button mRegisterButton = null;
    private Button mBacktoLoginButton = null;

    /**
     * Created in initData on the thread that runs onCreate, so messages sent to it, including
     * those from the save callback, are handled on that thread's looper.
     */
    private MyHandler mMyHandler = null;
    private Dialog mLoadProgressDialog = null;

    private BannerView mBannerView = null;//广告


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);

        // initView has to run first, because initData writes the stored name into
        // mUserNickEditText, which would still be null otherwise.
        initView();
        initData();

        //add ad
        if (Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView() {
        mUserNickEditText = (EditText) findViewById(R.id.nickname_editText);
        mUserNickPswEditText = (EditText) findViewById(R.id.password_editText);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_editText);
        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_editText);

        mRegisterButton = (Button) findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(this);

        mBacktoLoginButton = (Button) findViewById(R.id.backto_login_button);
        mBacktoLoginButton.setOnClickListener(this);
    }

    private void initData() {
        mMyHandler = new MyHandler();

        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.registering));//初始化ProgressDialog框

        // Pre-fills the nickname with whatever name GlobalInfo holds, which this class writes
        // after a successful save.
        String userName = GlobalInfo.getUserName(this);
        mUserNickEditText.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button://注册
                gotoRegister();//注册
                break;
            case R.id.backto_login_button://返回登录
                // Starts a new LoginActivity and finishes this one, so the register screen does
                // not stay on the back stack.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 注册
     */
    private void gotoRegister() {
        //昵称
        String name = mUserNickEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.username_null), Toast.LENGTH_SHORT).show();
            return;
        }
        //密码
        String password = mUserNickPswEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.userpsw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        //确认密码
        String confirmPsw = mConfirmPasswordEditText.getText().toString();
        // Equality is checked before length, so a mismatch is reported first: for example,
        // "12345678" and "1234567" fail here, not at the length check. On either failure both
        // password fields are cleared, while the nickname and phone keep their text.
        if (!confirmPsw.equals(password)) {//确认密码与密码不相同
            Toast.makeText(this, getString(R.string.userpsw_not_same), Toast.LENGTH_SHORT).show();
            mUserNickPswEditText.setText("");
            mConfirmPasswordEditText.setText("");
            return;
        }
        // Only exactly 8 characters pass, so 7 or 9 are rejected. Since confirmPsw already equals
        // password at this point, checking either string gives the same result.
        if (confirmPsw.length() != 8) {//密码为8位数
            Toast.makeText(this, getString(R.string.userpsw_not_length), Toast.LENGTH_SHORT).show();
            mUserNickPswEditText.setText("");
            mConfirmPasswordEditText.setText("");
            return;
        }

        //手机号
        String phone = mPhoneNumberEditText.getText().toString();
        // The phone only has to be non-empty, and its format is not checked here.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.phone_number_null), Toast.LENGTH_SHORT).show();
            return;
        }

        //注册
        Message msg0 = new Message();
        // Posted before save is called, so the progress dialog is already queued to show while the
        // request is in flight.
        msg0.arg1 = 1000;
        mMyHandler.sendMessage(msg0);

        UserInfo userInfo = new UserInfo();
        userInfo.setUsername(name);
        userInfo.setPassword(password);
        userInfo.setMobilePhoneNumber(phone);
        // The save runs asynchronously. done receives a null exception on success, and otherwise
        // the exception whose message is shown to the user.
        userInfo.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                Message msg = new Message();//取消进度框提示
                msg.arg1 = 1001;
                // Dismissal is sent before the branch, so the dialog closes on both the success
                // and failure paths.
                mMyHandler.sendMessage(msg);
                if(e==null){
                    // Storing these values lets the next visit to this screen pre-fill the
                    // nickname in initData.
                    GlobalInfo.setUserName(RegisterActivity.this, name);
                    GlobalInfo.setUserPhone(RegisterActivity.this, phone);
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(RegisterActivity.this, "注册失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //添加广告
    private void addAd() {
        RelativeLayout ad_RL = (RelativeLayout) findViewById(R.id.register_adcontent);
        mBannerView = new BannerView(RegisterActivity.this, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID");
        mBannerView.setRefresh(30);//设置广告轮播时间
        mBannerView.setShowClose(true);//设置广告是否显示关闭按钮
        mBannerView.setADListener(new AbstractBannerADListener() {//设置广告监听器
            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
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
        ad_RL.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBannerView stays null when ads are disabled, so destroy is only called if addAd
        // actually created the banner.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

    /**
     * Dispatches on arg1: 1000 shows the dialog, 1001 dismisses it only if it is currently
     * showing, and any other value is ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000://显示进度框
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1001://取消进度框
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
