/*
 * Shows the personal center screen: the user name or a login prompt, a settings button and entry
 * rows, with every click handled in onClick by view id. The rows that publish posts or list the
 * user's posts first check GlobalInfo.getUserName. If the name is empty, they open LoginActivity
 * instead. When Tools.isShowAd allows it, onCreate adds a banner ad, and onDestroy destroys it.
 * The back key must be pressed twice within two seconds to finish the screen.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.tools.AlipayUtil;
import com.ixvevik.petdiary.app.tools.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class PersonalCenterActivity extends Activity implements View.OnClickListener{
    private final static String TAG = "PersonalCenter";
    private TextView mUserNameTextView = null;
    private ImageView mSettingImageView = null;
    private RelativeLayout mReleaseRecordLayout = null;
    private RelativeLayout mReleaseExperienceLayout = null;//免费经验
    private RelativeLayout mReleaseMissPetLayout = null;//宠物丢失
    private RelativeLayout mWalkDogLayout = null;//宠物寄养
    private RelativeLayout mLuckyDrawLayout = null;//抽彩信息
    private RelativeLayout mAreWardLayout = null;//打赏支持作者
    /**
     * Handler that shows msg.obj as a toast when arg1 is 100. It is created in initData.
     */
    private MyHandler mMyHandler = null;
    private BannerView mBannerView = null;
    /**
     * Link for the lucky-draw row. It is read once in initData, and an empty value makes that row
     * do nothing.
     */
    private String mTuiAADurl = "";
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_center);
        initView();
        initData();
        // When ads are off, the banner container stays empty and mBannerView stays null, which
        // onDestroy checks.
        if(Tools.isShowAd()){
            addAd();
        }
    }

    /**
     * Registers this activity as the click listener of every entry, so onClick, switching on the
     * view id, handles all of them.
     */
    private void initView() {
        mUserNameTextView = (TextView)findViewById(R.id.name_textView);
        mUserNameTextView.setOnClickListener(this);
        mSettingImageView = (ImageView)findViewById(R.id.setting_iv);
        mSettingImageView.setOnClickListener(this);
        mReleaseRecordLayout = (RelativeLayout)findViewById(R.id.my_release_layout);
        mReleaseRecordLayout.setOnClickListener(this);
        mReleaseExperienceLayout = (RelativeLayout)findViewById(R.id.release_experience_layout);
        mReleaseExperienceLayout.setOnClickListener(this);
        mReleaseMissPetLayout = (RelativeLayout)findViewById(R.id.release_miss_pet_layout);
        mReleaseMissPetLayout.setOnClickListener(this);
        mWalkDogLayout = (RelativeLayout)findViewById(R.id.walk_dog_layout);
        mWalkDogLayout.setOnClickListener(this);
        mLuckyDrawLayout = (RelativeLayout)findViewById(R.id.lucky_draw_layout);
        mLuckyDrawLayout.setOnClickListener(this);
        mAreWardLayout = (RelativeLayout)findViewById(R.id.ali_areward_layout);
        mAreWardLayout.setOnClickListener(this);
    }

    private void initData() {
        mMyHandler = new MyHandler();
        // Read only here, so a value saved later is not seen until the screen is created again.
        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is "+mTuiAADurl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so a name saved by LoginActivity shows as soon as the
        // user comes back. An empty name shows the login prompt.
        if(TextUtils.isEmpty(GlobalInfo.getUserName(this))){
            mUserNameTextView.setText("点击登录");
        }else {
            mUserNameTextView.setText(GlobalInfo.getUserName(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_iv:
                Intent intentSet = new Intent(this, SettingActivity.class);
                startActivity(intentSet);
                break;
            // The name view opens LoginActivity even when a user name is already saved.
            case R.id.name_textView:
                Intent intentLogin = new Intent(this, LoginActivity.class);
                startActivity(intentLogin);
                break;
            // This row and the next three share one rule. With no saved user name, the login
            // screen opens and a toast asks the user to log in or register. Otherwise the row's
            // own screen opens.
            case R.id.release_experience_layout:
                if(TextUtils.isEmpty(GlobalInfo.getUserName(this))){
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentGoToLogin);
                    Toast.makeText(this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intentRecord = new Intent(this, ReleaseExperienceActivity.class);
                    startActivity(intentRecord);
                }
                break;
            case R.id.release_miss_pet_layout:
                if(TextUtils.isEmpty(GlobalInfo.getUserName(this))){
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentGoToLogin);
                    Toast.makeText(this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intentRecord = new Intent(this, ReleaseMissPetActivity.class);
                    startActivity(intentRecord);
                }
                break;
            case R.id.walk_dog_layout:
                if(TextUtils.isEmpty(GlobalInfo.getUserName(this))){
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentGoToLogin);
                    Toast.makeText(this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intentWalkDog = new Intent(this, ReleaseWalkDogActivity.class);
                    startActivity(intentWalkDog);
                }
                break;
            case R.id.my_release_layout:
                if(TextUtils.isEmpty(GlobalInfo.getUserName(this))){
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentGoToLogin);
                    Toast.makeText(this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intentRecord = new Intent(this, MyReleaseRecordActivity.class);
                    startActivity(intentRecord);
                }
                break;
            case R.id.lucky_draw_layout:
                // An empty link makes the click do nothing. Otherwise the link is passed to
                // HtmlTuiAADActivity under the extra key PREFERENCES_GLOBAL_HTML_TUIA_AD.
                if(!TextUtils.isEmpty(mTuiAADurl)){
                    Intent intentTuiA = new Intent(this, HtmlTuiAADActivity.class);
                    intentTuiA.putExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD", mTuiAADurl);
                    startActivity(intentTuiA);
                }
                break;
            case R.id.ali_areward_layout:
                gotoAReward();
                break;
            default:
                break;
        }
    }

    private void gotoAReward(){
        // Without the Alipay client installed, only a toast is shown and the pay code is never
        // used.
        if(AlipayUtil.hasInstalledAlipayClient(this)){
            AlipayUtil.startAlipayClient(this,"YOUR_ALIPAY_PAY_CODE");
        }else {
            Toast.makeText(this,"未检测到支付宝，无法实现打赏功能",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the banner in code and places it in the personal_adcontent layout. The listener only
     * logs, except that a missing ad starts another load.
     */
    private void addAd(){
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.personal_adcontent);
        mBannerView = new BannerView(this,ADSize.BANNER,"YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "onNoAD，eCode=" + adError.getErrorCode());
                // Each onNoAD starts another loadAD, so load attempts repeat for as long as no ad
                // comes back.
                mBannerView.loadAD();//重新获取广告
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
        layout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms sets exitTime to 10000. A second press at 11500 ms is 1500
        // ms later, not over 2000, so finish runs. A press at 12500 ms would instead show the
        // toast again and reset exitTime.
        if(keyCode == KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
            if((System.currentTimeMillis() - exitTime)>2000){
                Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }else {
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also close
            // the screen on the first press.
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when ads were off in onCreate, because addAd never ran.
        if(mBannerView != null){
            mBannerView.destroy();
        }
    }

    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // A toast appears only for arg1 100 with a non-null, non-empty msg.obj. Every other
            // message is passed on without effect.
            switch (msg.arg1){
                case 100:
                    if (msg.obj!=null && !TextUtils.isEmpty(msg.obj.toString())){
                        Toast.makeText(PersonalCenterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
