/*
 * Shows one lost-pet record and its comment thread. The record id comes from the launching intent;
 * a server query fills a list header with text fields and an image carousel, and a second query
 * fills the list below with comments, newest first. Every network step reports through MyHandler,
 * whose message codes show and hide one shared progress dialog and chain the detail load into the
 * reply load, so replies are fetched only after the detail query succeeds. Posting a comment saves
 * it under the same record id and then reloads the replies, while pull-to-refresh restarts the
 * whole chain. Tapping a carousel image opens it full-screen in a popup.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class FindPetDetailActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnBannerListener {

    private static final String TAG = "FindPetDetail";

    private ImageView mBackImageView = null;
    /**
     * Record id read in initData; it stays empty when the intent has no extras, and it is used
     * both to fetch the record and to tag and filter its comments.
     */
    private String mDetailId = "";
    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;
    private ReplyListAdapter mReplyListAdapter = null;
    /**
     * The same instance is handed to mReplyListAdapter, so getReplyLists refills it in place
     * instead of replacing it; a new list would not reach the adapter.
     */
    private ArrayList<ReplyItemModel> mReplyItemModelLists = null;
    private MyHandler mMyHandler = null;
    private EditText mCommentEditText = null;
    private Button mCommentButton = null;
    private Dialog mLoadProgressDialog = null;
    private View mParentView = null;
    private View mHeadView = null;
    private Banner mMainBanner = null;
    /**
     * Image URLs of the loaded record, in the same order as the carousel, so a carousel position
     * indexes straight into it; it stays null until a record with a non-empty URL string loads.
     */
    private List<String> mImagelist = null;
    private PopupWindow mImagePopWindow = null;
    private ImageView mBigImageView = null;
    private BannerView mBannerView = null;
    private int mNoADRetries = 0;  // new ad requests made after a no-ad callback, at most 3

    private TextView miss_describe_tv;
    private TextView pet_name_tv;
    private TextView pet_age_tv;
    private TextView miss_time_tv;
    private TextView connect_me_tv;
    private TextView miss_address_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_pet_detail);
        // initView must run first, because initData attaches the adapter to mListView and the
        // query callback writes into header views created here.
        initView();
        initData();
        if (Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView() {
        mParentView = findViewById(android.R.id.content);
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mCommentEditText = (EditText) findViewById(R.id.comment_edittext);
        mCommentButton = (Button) findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);

        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_detail_findpet_headview, null, false);
        mMainBanner = (Banner) mHeadView.findViewById(R.id.images_banner);
        mMainBanner.setBannerStyle(4);
        mMainBanner.setIndicatorGravity(6);
        mMainBanner.isAutoPlay(true);
        mMainBanner.setDelayTime(3000);
        mMainBanner.setOnBannerListener(this);

        miss_describe_tv = (TextView) mHeadView.findViewById(R.id.miss_describe_TextView);
        pet_name_tv = (TextView) mHeadView.findViewById(R.id.pet_name_TextView);
        pet_age_tv = (TextView) mHeadView.findViewById(R.id.pet_age_TextView);
        miss_time_tv = (TextView) mHeadView.findViewById(R.id.miss_time_TextView);
        connect_me_tv = (TextView) mHeadView.findViewById(R.id.connect_me_TextView);
        miss_address_tv = (TextView) mHeadView.findViewById(R.id.miss_address_TextView);

        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.reply_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0, 0);
        mSwipeRefreshView.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.reply_listView);
        // The header is added before initData calls setAdapter, because older platform versions
        // reject headers added after an adapter. Passing false makes the header unselectable.
        mListView.addHeaderView(mHeadView, null, false);
        View showImageView = LayoutInflater.from(this).inflate(R.layout.activity_show_picture, null, false);
        // A tap anywhere on the full-screen picture layout closes the popup; a tap on the picture
        // itself is handled by the show_imageView case in onClick.
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        // Sized to match the parent, so when it is shown at the content view it covers the whole
        // screen.
        mImagePopWindow = new PopupWindow(showImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background drawable works together with setOutsideTouchable so that touches outside
        // the popup can close it.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);
        mBigImageView = (ImageView) showImageView.findViewById(R.id.show_imageView);
        mBigImageView.setOnClickListener(this);
    }

    private void initData() {
        // Created once and reused by every show (1003) and hide (1004) message for the life of the
        // activity.
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));
        if (getIntent() != null && getIntent().getExtras() != null) {
            mDetailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
            Log.i(TAG, "mDetailId is " + mDetailId);
        }
        mMyHandler = new MyHandler();
        mReplyItemModelLists = new ArrayList<>();
        mReplyListAdapter = new ReplyListAdapter(this, mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);
        getInitData();
    }

    private void getInitData() {
        // The dialog opened here is closed by message 1004: directly on failure, or at the end of
        // the reply load that message 1002 starts on success.
        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);
        Log.i(TAG, "mDetailId is " + mDetailId);
        BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
        query.getObject(mDetailId, new QueryListener<PetDiaryLists>() {
            @Override
            public void done(PetDiaryLists currentItem, BmobException e) {
                if (e == null) {
                    miss_describe_tv.setText(currentItem.getMiss_pet_describe());
                    pet_name_tv.setText("名字：" + currentItem.getPet_name());
                    pet_age_tv.setText("年龄：" + currentItem.getPet_birhtday());
                    miss_time_tv.setText("丢失时间：" + currentItem.getMiss_pet_time());
                    connect_me_tv.setText("联系我：" + currentItem.getMiss_pet_connecter());
                    miss_address_tv.setText("丢失地点：" + currentItem.getMiss_pet_address());
                    String urls = currentItem.getPet_image_urls();
                    if (!TextUtils.isEmpty(urls)) {
                        // For example "a;b;" splits into [a, b], because trailing empty pieces are
                        // dropped, and "a;;b" keeps an empty middle entry, which OnBannerClick
                        // ignores.
                        mImagelist = Arrays.asList(urls.split(";"));
                        // A string made only of separators, such as ";", splits into an empty
                        // array, so this check can fail even though the string was non-empty.
                        if (mImagelist.size() > 0) {
                            List<String> images = new ArrayList<>();
                            List<String> titles = new ArrayList<>();
                            for (int i = 0; i < mImagelist.size(); i++) {
                                images.add(mImagelist.get(i));
                                // One empty title per image keeps the title list the same length
                                // as the image list.
                                titles.add("");
                            }
                            mMainBanner.setImages(images);
                            mMainBanner.setBannerTitles(titles);
                            mMainBanner.setImageLoader(new PicassoImageLoader());
                            mMainBanner.start();
                        }
                    }
                    if (Tools.isShowAd()) {
                        // nextInt(5) returns 0 to 4, so an interstitial is attempted on about one
                        // successful load in five.
                        if (new Random().nextInt(5) == 2) {
                            addInsertAd();
                        }
                    }
                    // Success chains into loading replies; the progress dialog stays up until that
                    // query finishes.
                    Message msg = new Message();
                    msg.arg1 = 1002;
                    mMyHandler.sendMessage(msg);
                } else {
                    Message msgH = new Message();
                    msgH.arg1 = 1004;
                    mMyHandler.sendMessage(msgH);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                this.finish();
                break;
            case R.id.send_button:
                gotoComment();
                break;
            case R.id.show_imageView:
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        if (mImagelist != null) {
            // The position indexes into mImagelist directly, because the carousel was filled from
            // it one-to-one in the same order.
            String imageUrl = mImagelist.get(position);
            if (!TextUtils.isEmpty(imageUrl)) {
                // The click toggles the popup: it closes the popup if it is showing, and otherwise
                // loads the tapped URL into the large image view and shows the popup.
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                } else {
                    Picasso.with(this).load(imageUrl).placeholder(getResources().getDrawable(R.drawable.app_ad_background)).into(mBigImageView);
                    mImagePopWindow.showAsDropDown(mParentView, 0, 0);
                }
            }
        }
    }

    private void gotoComment() {
        // Only a zero-length text is rejected, so whitespace-only comments are still saved.
        if (TextUtils.isEmpty(mCommentEditText.getText().toString())) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Message msg = new Message();
            msg.arg1 = 1003;
            mMyHandler.sendMessage(msg);
            CommentLists commentLists = new CommentLists();
            // The record id ties the comment to this record; getReplyLists filters on the same
            // detailId field.
            commentLists.setDetailId(mDetailId);
            commentLists.setComment_username(GlobalInfo.getUserName(this));
            commentLists.setCommentContent("" + mCommentEditText.getText().toString());
            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    // The dialog is hidden before the branch, so it closes on success and failure
                    // alike; on success getReplyLists opens it again for the reload.
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);
                    if (e == null) {
                        Toast.makeText(FindPetDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        getReplyLists();
                        mCommentEditText.setText("");
                    } else {
                        Toast.makeText(FindPetDetailActivity.this, "评论失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void getReplyLists() {
        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);
        BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
        // Comments belonging to this detail, newest first
        query.addWhereEqualTo("detailId", mDetailId);
        query.order("-createdAt");
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if (e == null) {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);
                    // The list is cleared before the refill, so repeated loads replace the thread
                    // instead of appending duplicates.
                    mReplyItemModelLists.clear();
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
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);
                    Toast.makeText(FindPetDetailActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Created in initData on the main thread, so handleMessage runs there and the query callbacks
     * reach the UI only by posting codes to it.
     */
    private class MyHandler extends Handler {

        // 1000: reload detail, 1002: load replies, 1003: show progress, 1004: hide progress
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    // Code 1000 restarts the whole chain: the detail load, then on success the
                    // reply load.
                    getInitData();
                    break;
                case 1002:
                    getReplyLists();
                    break;
                case 1003:
                    // Showing is skipped while the activity is finishing, so no dialog is opened
                    // for a closing window.
                    if (!isFinishing() && mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1004:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);
        // The swipe spinner stops at once; from here on the progress dialog shows the reload.
        mSwipeRefreshView.setRefreshing(false);
    }

    private void addInsertAd() {
        if (Tools.isShowInsertAd()) {
            // Each call, including each retry from onNoAD, builds a fresh interstitial.
            final InterstitialAD iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_INSERT_POSITION_ID");
            iad.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Log.i(TAG, "addInsertAd():: onADReceive");
                    // The ad is shown as soon as it arrives, with no further check.
                    iad.show();
                }

                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG, "addInsertAd():: onNoAD error is " + error.getErrorMsg());
                    // This handler shares mNoADRetries with the banner's onNoAD, so together they
                    // make at most three retries.
                    if (mNoADRetries++ < 3) addInsertAd();
                }
            });
            iad.loadAD();
        }
    }

    private void addAd() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_things);
        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POSITION_ID");
        // Auto-refresh with a close button; the banner's load requests are counted by the same
        // retry counter as the interstitial's.
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // A failed banner load is requested again straight away while retries are left.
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
        // The banner is placed in the ad_things container before loadAD runs.
        layout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the picture popup is open, back or home closes the popup and consumes the key,
        // leaving the activity open.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && mImagePopWindow != null && mImagePopWindow.isShowing()) {
            mImagePopWindow.setFocusable(false);
            mImagePopWindow.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup and the dialog are dismissed so that neither window outlives the activity that
        // owns it.
        if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
            mImagePopWindow.dismiss();
        }
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        if (mBannerView != null) {
            // The banner view is released only when addAd created it.
            mBannerView.destroy();
        }
        System.gc();
    }

}
