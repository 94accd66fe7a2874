/*
 * Screen showing the app name followed by the installed package's version name, with a back icon
 * that finishes it. When Tools.isShowAd() allows, a banner ad is added into the about_adcontent
 * layout. onCreate must run initView before initData, because initData writes into the text view
 * that initView looks up. The banner is released in onDestroy.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.tools.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class AboutAppActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AboutAppActivity";

	private TextView mCurrentVersionTextView = null;
	private ImageView mBackImageView = null;
	private BannerView mBannerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_app);
		initView();
		initData();
		if (Tools.isShowAd()) {
			addAd();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mCurrentVersionTextView = (TextView) findViewById(R.id.current_version_textView);
		mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
		mBackImageView.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		String version = getVersionName();
		Log.i(TAG, "version is " + version);
		// The text is the app name string, one space, then the versionName read from the package
		// manager.
		mCurrentVersionTextView.setText(getResources().getString(R.string.app_name) + " " + version);
	}

	/**
	 * 获取当前软件版本号
	 * @return  软件版本号
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			// The version name is looked up for this app's own package name.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_back_imageView:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 广点通广告之应用详情展示广告条
	 */
	private void addAd() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.about_adcontent);
		mBannerView = new BannerView(this, ADSize.BANNER, "", "");
		// 设置广告轮播时间，为0或30~120之间的数字，单位为s,0标识不自动轮播
		mBannerView.setRefresh(30);
		mBannerView.setShowClose(true);        // 设置广告关闭按钮是否显示
		// Every callback logs; a no-fill callback also starts a new load on the same banner.
		mBannerView.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(AdError error) {
				Log.e(TAG, error.getErrorCode() + "");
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
		// The banner is attached to the layout before loadAD, so a received ad already has a place
		// on screen.
		layout.addView(mBannerView);
		mBannerView.loadAD();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when ads were turned off in onCreate, because addAd is the only place the banner is
		// created.
		if (mBannerView != null) {
			mBannerView.destroy();
		}
	}
}
