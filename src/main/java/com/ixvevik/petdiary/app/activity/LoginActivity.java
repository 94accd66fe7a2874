/*
 * Shows the login screen and checks the entered phone number and password against the backend. A
 * tap on the login button runs a check that neither field is empty. It then shows a progress
 * dialog through MyHandler and starts an asynchronous Bmob query for a UserInfo record matching
 * both values. The query callback hides the dialog. On a match it stores the phone and user name
 * in GlobalInfo and closes the screen; otherwise it shows a toast. A GDT banner is added below
 * only when Tools.isShowAd() allows it.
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

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.UserInfo;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.tools.LoadProgress;
import com.ixvevik.petdiary.app.tools.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Created in initData. Every show or hide of the progress dialog is sent through it as a
     * message, so calls from the query callback reach the dialog through the handler's queue.
     */
    private MyHandler mMyHandler = null;
    /**
     * Built once in initData and reused for every login attempt, so repeated taps show and hide
     * the same dialog.
     */
    private Dialog mLoadProgressDialog = null;

    private EditText mUserPhoneEditText = null;
    private EditText mUserPswEditText = null;
    private Button mLoginButton = null;
    private Button mGotoRegisterButton = null;
    /**
     * Stays null unless addAd ran, which is why onDestroy checks it before destroying.
     */
    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_login);

        // initView must run first, because initData writes into the edit texts that initView looks
        // up.
        initView();
        initData();

        if (Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView() {
        mUserPhoneEditText = (EditText) findViewById(R.id.phone_editText);
        mUserPswEditText = (EditText) findViewById(R.id.password_editText);

        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);

        mGotoRegisterButton = (Button) findViewById(R.id.goto_register_button);
        mGotoRegisterButton.setOnClickListener(this);
    }

    private void initData() {
        mMyHandler = new MyHandler();

        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.logining));

        // Pre-fills the phone with the value saved by the last successful login; the password
        // field is always cleared.
        String phoneNumber = GlobalInfo.getUserPhone(this);
        mUserPhoneEditText.setText(phoneNumber);
        mUserPswEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                gotoLogin();
                break;
            case R.id.goto_register_button:
                Intent intentRegister = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intentRegister);
                // Finishing here means pressing back on the register screen does not return to
                // this login screen.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Empty checks run in order, phone first, so a form with both fields empty only reports the
     * missing phone.
     */
    private void gotoLogin() {
        String phone = mUserPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.phone_number_null), Toast.LENGTH_SHORT).show();
            return;
        }

        String password = mUserPswEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.userpsw_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // MyHandler switches on arg1, not what: 102 shows the dialog and 103 hides it.
        Message msg = new Message();//显示加载框
        msg.arg1 = 102;
        mMyHandler.sendMessage(msg);

        // The query matches records whose phone and password both equal the typed values. Any
        // result at all counts as a successful login.
        BmobQuery<UserInfo> query = new BmobQuery<UserInfo>();
        query.addWhereEqualTo("mobilePhoneNumber", phone); // 查询用户
        query.addWhereEqualTo("password", password);
        query.findObjects(new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> objects, BmobException e) {
                // The dialog is hidden before the result is checked, so it closes on success, on
                // no match and on error alike.
                Message msg = new Message();//隐藏加载框
                msg.arg1 = 103;
                mMyHandler.sendMessage(msg);
                if (e == null) {
                    if (objects.size() > 0) { // 查到记录说明用户名密码正确
                        // Only the first matching record is read. Saving its phone here is what
                        // lets initData pre-fill the field next time.
                        GlobalInfo.setUserPhone(LoginActivity.this, objects.get(0).getMobilePhoneNumber());
                        GlobalInfo.setUserName(LoginActivity.this, objects.get(0).getUsername());
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else { // 没有记录说明用户名密码错误
                        Toast.makeText(LoginActivity.this, "找不到注册信息，请重新注册", Toast.LENGTH_LONG).show();
                    }
                } else { // 查询出错
                    Toast.makeText(LoginActivity.this, "登录失败：" + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void addAd() {
        //广告容器
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.login_adcontent);

        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
        mBannerView.setRefresh(30);
        // 是否显示关闭按钮
        mBannerView.setShowClose(true);
        // 设置广告事件监听
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // On every failure to get an ad, the listener logs the error code and requests
                // again at once.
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
        // The banner is attached to its container before loadAD, so a received ad has a place to
        // show.
        rl.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

    /**********************Handler消息机制**************************/
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Code 100 shows msg.obj as a short toast, but only when it is non-null and its text
            // is non-empty.
            switch (msg.arg1) {
                case 102:
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 103:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                case 100:
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
