/*
 * Detail screen for one pet diary entry, whose Bmob object ID arrives in the intent extra
 * PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID. Loading is chained through MyHandler: getInitData
 * fetches the entry and fills the list header with time, name, age in days, title, position and an
 * image carousel. It then posts 1002, so getReplyLists loads the comments for that ID, newest
 * first. Codes 1003 and 1004 show and hide one shared progress dialog around each network call,
 * and pull-to-refresh posts 1000 to rerun the whole chain. Posting a comment saves it and reloads
 * the list; tapping a carousel image opens it full screen in a PopupWindow.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.adapter.PicassoImageLoader;
import com.ixvevik.petdiary.app.adapter.ReplyListAdapter;
import com.ixvevik.petdiary.app.bmob.CommentLists;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.Constants;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.model.ReplyItemModel;
import com.ixvevik.petdiary.app.tools.LoadProgress;
import com.ixvevik.petdiary.app.tools.Tools;
import com.ixvevik.petdiary.app.view.SwipeRefreshView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DiaryDetailActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		OnBannerListener {
	private static final String TAG = "DiaryDetailActivity";
	private ImageView mBackImageView = null;  // 返回按钮，点击结束当前Activity
	/**
	 * Stays empty when the intent has no extras; it names both the object fetched and the detailId
	 * filter used for comments.
	 */
	private String mDetailId = "";  // 详情列表的ID
	private SwipeRefreshView mSwipeRefreshView = null;       // 下拉刷新控件
	private ListView mListView = null;  // 评论信息列表
	private ReplyListAdapter mReplyListAdapter = null;  // 评论信息列表适配器
	/**
	 * The same list instance is handed to the adapter in initData; getReplyLists clears and
	 * refills it, then notifies the adapter.
	 */
	private ArrayList<ReplyItemModel> mReplyItemModelLists = null;  // 评论信息列表
	private MyHandler mMyHandler = null;  // 消息处理器
	private EditText mCommentEditText = null;  // 评论内容编辑框
	private Button mCommentButton = null;  // 提交按钮
	private Dialog mLoadProgressDialog = null;   // 加载对话框
	private View mParentView = null;  // 根控件
	private View mHeadView = null;  // 头控件
	private Banner mMainBanner = null;  // 轮播指示控件
	/**
	 * Set from the ';'-separated URL string; it stays null until an entry with images loads, and
	 * OnBannerClick checks that before indexing.
	 */
	private List<String> mImagelist = null;  // 图片地址列表
	private PopupWindow mImagePopWindow = null;  // 显示大图
	private ImageView mBigImageView = null;  // 大图显示控件
	private BannerView mBannerView = null;  //广点通广告之广告条
	/**
	 * Shared by the interstitial and banner no-fill handlers, so at most three retries happen
	 * across both ads together, when the counter reads 0, 1 and 2.
	 */
	private int mNoADRetries = 0;  // 无广告后已重新请求的次数，最多3次

	private TextView release_time_tv, pet_name_tv, pet_age_tv, release_title_tv, release_address_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diary_detail);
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
		// The content root is used later as the anchor for showing the full-size image popup.
		mParentView = findViewById(android.R.id.content);
		mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
		mBackImageView.setOnClickListener(this);
		mCommentEditText = (EditText) findViewById(R.id.comment_edittext);
		mCommentButton = (Button) findViewById(R.id.send_button);
		mCommentButton.setOnClickListener(this);
		// Inflated without a parent and added below as a non-selectable list header, so the entry
		// details scroll together with the comments.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_detail_diary_headview, null, false);
		mMainBanner = (Banner) mHeadView.findViewById(R.id.images_banner);
		mMainBanner.setBannerStyle(4); //设置banner样式
		mMainBanner.setIndicatorGravity(6);//设置指示器位置（当banner模式中有指示器时）
		mMainBanner.isAutoPlay(true);//设置是否允许自动轮播
		mMainBanner.setDelayTime(3000);//设置轮播图片间隔时间
		mMainBanner.setOnBannerListener(this);
		release_time_tv = (TextView) mHeadView.findViewById(R.id.release_time_TextView);
		pet_name_tv = (TextView) mHeadView.findViewById(R.id.pet_name_TextView);
		pet_age_tv = (TextView) mHeadView.findViewById(R.id.pet_age_TextView);
		release_title_tv = (TextView) mHeadView.findViewById(R.id.title_TextView);
		release_address_tv = (TextView) mHeadView.findViewById(R.id.position_TextView);
		mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.reply_SwipeRefreshView);
		// 设置下拉刷新监听器
		mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
				R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark, android.R.color.holo_purple);
		mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
		mSwipeRefreshView.measure(0, 0);
		mSwipeRefreshView.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.reply_listView);
		mListView.addHeaderView(mHeadView, null, false);
		View showImageView = LayoutInflater.from(this).inflate(R.layout.activity_show_picture, null, false);
		// Tapping anywhere on the popup content closes it, dropping focus first as the click and
		// key close paths also do.
		showImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
					mImagePopWindow.setFocusable(false);
					mImagePopWindow.dismiss();
				}
			}
		});
		mImagePopWindow = new PopupWindow(showImageView, ViewGroup.LayoutParams
				.MATCH_PARENT, ViewGroup
				.LayoutParams.MATCH_PARENT);
		// 设置点击返回键PopupWindow消失
		mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置允许在外点击消失
		mImagePopWindow.setOutsideTouchable(true);
		// 设置PopupWindow可触摸
		mImagePopWindow.setTouchable(true);
		mBigImageView = (ImageView) showImageView.findViewById(R.id.show_imageView);
		// The big image itself also closes the popup through the show_imageView case in onClick.
		mBigImageView.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created once and reused by messages 1003 and 1004 for each request.
		mLoadProgressDialog = LoadProgress.createDialog(this,getString(R.string.harding_loading));
		if (null != getIntent() && null != getIntent().getExtras()) {
			mDetailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
			Log.i(TAG, "mDetailId is " + mDetailId);
		}
		// Must exist before getInitData runs, because that method posts to it straight away.
		mMyHandler = new MyHandler();
		mReplyItemModelLists = new ArrayList<>();
		mReplyListAdapter = new ReplyListAdapter(this, mReplyItemModelLists);
		mListView.setAdapter(mReplyListAdapter);
		getInitData();
	}

	/**
	 * 获取初始化数据
	 */
	private void getInitData() {
		// arg1 carries the command code; MyHandler maps each code to its action.
		Message msg = new Message();
		msg.arg1 = 1003;  // 显示进度对话框
		mMyHandler.sendMessage(msg);
		Log.i(TAG, "mDetailId is " + mDetailId);
		BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
		query.getObject(mDetailId, new QueryListener<PetDiaryLists>() {
			@Override
			public void done(PetDiaryLists currentItem, BmobException e) {
				if (e == null) {
					release_time_tv.setText(currentItem.getCreatedAt());
					pet_name_tv.setText(currentItem.getPet_name());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						// parse reads only the leading yyyy-MM-dd of createdAt, giving midnight of
						// that day in milliseconds, and the birthday must be a millisecond count
						// stored as text. A gap of 172,800,000 ms, divided through seconds,
						// minutes and hours, gives 2 days; fractions are truncated. A bad date or
						// a non-numeric birthday is caught, and the age text stays as it was.
						long releaseT = sdf.parse(currentItem.getCreatedAt()).getTime();
						long birthdayT = Long.valueOf(currentItem.getPet_birhtday());
						int day = (int) ((releaseT-birthdayT)/1000/60/60/24);
						pet_age_tv.setText(day+"");
					} catch (ParseException | NumberFormatException e1) {
						e1.printStackTrace();
					}
					release_title_tv.setText(currentItem.getRelease_title());
					release_address_tv.setText(currentItem.getPosition());
					String urls = currentItem.getPet_image_urls();
					if (!TextUtils.isEmpty(urls)) {
						// Arrays.asList gives a fixed-size list over the split result; a value
						// like "a;b" gives two images, each with a blank title.
						mImagelist = Arrays.asList(urls.split(";"));
						if (mImagelist.size() > 0) {
							List<String> images = new ArrayList<>();
							List<String> titles = new ArrayList<>();
							for (int i = 0; i < mImagelist.size(); i++) {
								images.add(mImagelist.get(i));
								titles.add("");
							}
							mMainBanner.setImages(images);
							mMainBanner.setBannerTitles(titles);
							mMainBanner.setImageLoader(new PicassoImageLoader());
							mMainBanner.start();
						}
					}
					if (Tools.isShowAd()) {
						// 广点通广告插屏
						Random random = new Random();
						// nextInt(5) returns 0 to 4, so an interstitial is requested on about one
						// successful load in five.
						int number = random.nextInt(5);
						if (number == 2) {
							addInsertAd();
						}
					}
					// Comments load only after the entry has loaded; this path leaves the dialog
					// open for getReplyLists to dismiss.
					Message msg = new Message();
					msg.arg1 = 1002;  // 获取评论列表
					mMyHandler.sendMessage(msg);
				} else {
					// On failure no comment request follows, so the dialog is dismissed here
					// instead.
					Message msgH = new Message();
					msgH.arg1 = 1004;  // 对话框消失
					mMyHandler.sendMessage(msgH);
					Log.e(TAG,e.getMessage() + "," + e.getErrorCode());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_back_imageView:   // 点击结束当前Activity
				finish();
				break;
			case R.id.send_button:  // 点击发送评论内容
				gotoComment();
				break;
			case R.id.show_imageView:
				if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
					mImagePopWindow.setFocusable(false);
					mImagePopWindow.dismiss();
				}
				break;
			default:
				break;
		}
	}

	// Banner轮播指示点击事件
	@Override
	public void OnBannerClick(int position) {
		// A tap toggles the popup: if it is open it closes; otherwise the tapped image loads into
		// the big view over a placeholder, and the popup is shown over the content root.
		if (null != mImagelist) {
			String imageUrl = mImagelist.get(position);
			if (!TextUtils.isEmpty(imageUrl)) {
				if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
					mImagePopWindow.setFocusable(false);
					mImagePopWindow.dismiss();
				} else {
					Picasso.with(this).load(imageUrl)
							.placeholder(getResources().getDrawable(R.drawable.app_ad_background))
							.into(mBigImageView);
					mImagePopWindow.showAsDropDown(mParentView, 0, 0);
				}
			}
		}
	}

	/**
	 * 发表评论
	 */
	private void gotoComment() {
		// Only a completely empty box is rejected; text made only of whitespace is still saved.
		if (TextUtils.isEmpty(mCommentEditText.getText().toString())) {
			Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Message msg = new Message();
			msg.arg1 = 1003;  // 显示进度对话框
			mMyHandler.sendMessage(msg);
			final CommentLists commentLists = new CommentLists();
			// detailId ties the comment to this entry, and getReplyLists filters on the same
			// column name.
			commentLists.setDetailId(mDetailId);
			commentLists.setComment_username(GlobalInfo.getUserName(this));
			commentLists.setCommentContent("" + mCommentEditText.getText().toString());
			commentLists.save(new SaveListener<String>() {
				@Override
				public void done(String s, BmobException e) {
					// Dismiss is posted before the result is checked, so the dialog closes on both
					// outcomes; on success the reload shows it again until the query returns.
					Message msg = new Message();
					msg.arg1 = 1004;  // 对话框消失
					mMyHandler.sendMessage(msg);
					if (e == null) {
						Toast.makeText(DiaryDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
						getReplyLists();
						mCommentEditText.setText("");
					} else {
						Toast.makeText(DiaryDetailActivity.this, e.getMessage() + "", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 获取评论消息
	 */
	private void getReplyLists() {
		Message msg = new Message();
		msg.arg1 = 1003;  // 显示进度对话框
		mMyHandler.sendMessage(msg);
		BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
		// Only comments for this entry are fetched, and '-createdAt' sorts them descending so the
		// newest comes first.
		query.addWhereEqualTo("detailId", mDetailId);
		query.order("-createdAt");
		query.findObjects(new FindListener<CommentLists>() {
			@Override
			public void done(List<CommentLists> list, BmobException e) {
				if (e == null) {
					Message msg = new Message();
					msg.arg1 = 1004;  // 对话框消失
					mMyHandler.sendMessage(msg);
					// Cleared before refilling so a refresh replaces the rows instead of
					// appending; an empty result leaves the list empty.
					mReplyItemModelLists.clear();   // 清空数据
					for (int i = 0; i < list.size(); i++) {
						ReplyItemModel model = new ReplyItemModel();
						model.setReply_id(list.get(i).getObjectId());
						model.setReply_username(list.get(i).getComment_username());
						model.setReply_message(list.get(i).getCommentContent());
						model.setReply_time(list.get(i).getCreatedAt());
						mReplyItemModelLists.add(model);
					}
					mReplyListAdapter.notifyDataSetChanged();
				} else {
					Message msg = new Message();
					msg.arg1 = 1004;  // 对话框消失
					mMyHandler.sendMessage(msg);
					Toast.makeText(DiaryDetailActivity.this, e.getMessage() + "", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 下拉刷新数据
	@Override
	public void onRefresh() {
		// The spinner stops at once, and the progress dialog shown by getInitData marks the reload
		// instead.
		Message msg = new Message();
		msg.arg1 = 1000;  // 刷新数据
		mMyHandler.sendMessage(msg);
		mSwipeRefreshView.setRefreshing(false);
	}

	/**
	 * 广点通广告之插屏
	 */
	private void addInsertAd() {
		// Each retry comes back through here and builds a new InterstitialAD, so the
		// isShowInsertAd check runs again on every attempt.
		if (Tools.isShowInsertAd()) {
			final InterstitialAD iad = new InterstitialAD(this, "", "");
			iad.setADListener(new AbstractInterstitialADListener() {

				@Override
				public void onADReceive() {
					Log.i(TAG, "addInsertAd():: onADReceive");
					// The ad is shown as soon as it arrives rather than kept for later.
					iad.show();
				}

				@Override
				public void onNoAD(AdError error) {
					Log.e(TAG, "addInsertAd():: onNoAD error is " + error.getErrorMsg());
					if (mNoADRetries++ < 3) addInsertAd();
				}
			});
			iad.loadAD();
		}
	}

	/**
	 * 广点通广告之广告条
	 */
	private void addAd() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_things);
		mBannerView = new BannerView(this, ADSize.BANNER, "", "");
		// 设置广告轮播时间，为0或30~120之间的数字，单位为s,0标识不自动轮播
		mBannerView.setRefresh(30);
		mBannerView.setShowClose(true);        // 设置广告关闭按钮是否显示
		mBannerView.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(AdError error) {
				Log.e(TAG, error.getErrorCode() + "");
				// This shares mNoADRetries with the interstitial, so retries used there leave
				// fewer for this banner.
				if (mNoADRetries++ < 3) mBannerView.loadAD();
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		// Back or Home while the popup is open only closes the popup and consumes the key; every
		// other case goes to the default handling.
		if ((keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME)
				&& null != mImagePopWindow && mImagePopWindow.isShowing()) {
			mImagePopWindow.setFocusable(false);
			mImagePopWindow.dismiss();
			onKeyDown = true;
		} else {
			onKeyDown = super.onKeyDown(keyCode,event);
		}
		return onKeyDown;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The popup and dialog are dismissed so that no window stays attached to the destroyed
		// activity.
		if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
			mImagePopWindow.dismiss();
		}
		if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
			mLoadProgressDialog.dismiss();
		}
		if (mBannerView != null) {
			mBannerView.destroy();
		}
		System.gc();
	}

	/**
	 * 消息处理器
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each network step posts here instead of touching the dialog directly, which keeps
			// showing, hiding and chaining in one place.
			switch (msg.arg1) {
				case 1000:  // 刷新数据
					getInitData();
					break;
				case 1002:  // 获取评论列表
					getReplyLists();
					break;
				case 1003:     // 显示进度对话框
					// Showing is skipped once the activity is finishing, so a late request does
					// not open the dialog on a closing screen.
					if (!isFinishing() && mLoadProgressDialog!=null){
						mLoadProgressDialog.show();
					}
					break;
				case 1004:    // 对话框消失
					// The isShowing check makes an extra 1004 harmless, for example one that
					// arrives when no dialog is open.
					if (mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
						mLoadProgressDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	}
}
