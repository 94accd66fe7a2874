/*
 * Collects a suggestion and a contact number from two text fields and saves them as a UserSuggest
 * record through Bmob's asynchronous save. onCreate inflates the layout, wires the back image and
 * submit button to onClick, and adds a refreshing banner ad only when Tools.isShowAd() allows;
 * onDestroy tears that banner down. The submit path checks both fields in turn, then gotoSuggest
 * builds and saves the record, closing the screen only when the save succeeds.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.UserSuggest;
import com.ixvevik.petdiary.app.tools.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class SuggestActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "SuggestActivity" ;
	
	private ImageView mBackImageView = null ; 
	private EditText mSuggestEditText = null ;
	private EditText mQQNumberEditText = null ;
	private Button mSubmitButton = null ; 
	/**
	 * Stays null unless addAd ran, which is what onDestroy tests before destroying it.
	 */
	private BannerView mBannerView = null ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.activity_suggest);
		initView();
		initData() ;
		if (Tools.isShowAd()) {
			addAd() ; 
		}
	}
	
	private void initView(){
		mBackImageView = (ImageView) findViewById(R.id.go_back_imageView) ;
		mBackImageView.setOnClickListener(this);
		mSuggestEditText = (EditText) findViewById(R.id.suggest_EditText) ;
		mQQNumberEditText = (EditText) findViewById(R.id.qq_EditText) ;
		mSubmitButton = (Button) findViewById(R.id.suggest_Button) ;
		mSubmitButton.setOnClickListener(this);
	}
	
	private void initData(){
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_back_imageView:
			finish();
			break;
			
		case R.id.suggest_Button:
			// TextUtils.isEmpty only rejects empty text, so a field holding only spaces passes;
			// the suggestion is checked first, so with both empty only its toast shows.
			if(TextUtils.isEmpty(mSuggestEditText.getText().toString())) {
				Toast.makeText(SuggestActivity.this, "建议内容不能为空", Toast.LENGTH_SHORT).show() ;
				return ; 
			}
			if(TextUtils.isEmpty(mQQNumberEditText.getText().toString())) {
				Toast.makeText(SuggestActivity.this, "请留下您的QQ或微信号，方便我们联系您", Toast.LENGTH_SHORT).show() ;
				return ; 
			}
			gotoSuggest() ; 
			break;
		default:
			break;
		}
	}
	
	private void gotoSuggest() {
		UserSuggest userSuggest = new UserSuggest();
        userSuggest.setSuggest(mSuggestEditText.getText().toString());
        userSuggest.setQQ(mQQNumberEditText.getText().toString());
        // The save runs asynchronously; done receives a null exception on success, which shows a
        // toast and finishes, while on failure the message is shown and the screen stays with the
        // typed text for another try.
        userSuggest.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if(e==null){
                	Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_SHORT).show() ;
                	SuggestActivity.this.finish();
                }else{
                	Toast.makeText(SuggestActivity.this, "提交失败："+e.getMessage(), Toast.LENGTH_SHORT).show() ;
                }
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume() ;
	}
	

	//广告使用
	private void addAd(){
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.suggest_adcontent) ;  
		mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
		mBannerView.setRefresh(30); // 设置广告轮播时间，单位为s
		mBannerView.setShowClose(true) ;
		mBannerView.setADListener(new AbstractBannerADListener() { 
			@Override 
			public void onNoAD(AdError error) { 
				// When no ad is returned, another load is requested at once from inside the
				// listener.
				Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode()); 
				mBannerView.loadAD();
			} 
			    
			@Override 
			public void onADReceiv() { 
				Log.i(TAG, "onADReceiv"); 
			} 
				    
			@Override 
			public void onADExposure() { 
				super.onADExposure() ; 
				Log.i(TAG, "onADExposure"); 
			} 
				     
			@Override 
			public void onADClicked() { 
				super.onADClicked() ; 
				Log.i(TAG, "onADClicked"); 
			} 
		}); 
		// The banner goes into its container before loadAD, so the first ad has somewhere to show.
		layout.addView(mBannerView) ; 
	    mBannerView.loadAD() ;     
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy() ; 
		if (mBannerView != null) {
			mBannerView.destroy() ;
		}
		System.gc() ;
	}
}
