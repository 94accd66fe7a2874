/*
 * Shows one pet diary record fetched from Bmob by the object id passed in the launching intent,
 * with its images in a header banner and its comments in a pull-to-refresh list below. Loading is
 * chained through MyHandler: getInitData fills the header and then posts a message that runs
 * getReplyLists, and both requests show and hide one shared progress dialog through the same
 * handler's codes. Posting a comment saves a CommentLists row tagged with the same id and then
 * reloads the comment list, while the delete action removes the record and closes the screen.
 * Tapping a banner image opens it in a full-screen popup that a tap, the back key or onDestroy
 * closes, and ads are added only when Tools allows them.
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
import cn.bmob.v3.listener.UpdateListener;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.adapter.PicassoImageLoader;
import com.ixvevik.petdiary.app.adapter.ReplyListAdapter;
import com.ixvevik.petdiary.app.bmob.CommentLists;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.Constants;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.dialog.MessageDialog;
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

/**
 * Registers itself as the click listener for the back, send, delete and enlarged-image views, as
 * the pull-to-refresh listener and as the banner click listener, so each of those callbacks routes
 * through the overrides below.
 */
public class MyDiaryDetailActivity extends Activity implements View.OnClickListener
        ,SwipeRefreshLayout.OnRefreshListener ,OnBannerListener {
    private static final String TAG = "MyDiaryDetail";

    private ImageView mBackImageView = null;

    private Dialog mDeleteDialog = null;

    private TextView delete_tv;

    /**
     * Object id of the displayed record, read from the intent in initData; it stays empty when the
     * extra is absent, and every Bmob query, comment and delete below uses it.
     */
    private String mDetailId = "";

    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;
    private ReplyListAdapter mReplyListAdapter = null;
    /**
     * Backing rows for the comment list; getReplyLists clears and refills this same instance, the
     * one handed to the adapter in initData.
     */
    private ArrayList<ReplyItemModel> mReplyItemModelLists = null;
    /**
     * Created in initData on the main thread, so its messages are handled there in posting order;
     * see MyHandler for the codes.
     */
    private MyHandler mMyHandler = null;

    private EditText mCommentEditText = null;
    private Button mCommentButton = null;

    /**
     * One progress dialog shared by every request; codes 1003 and 1004 show and hide it, so
     * overlapping requests all act on the same instance.
     */
    private Dialog mLoadProgressDialog = null;

    private View mParentView = null;
    private View mHeadView = null;
    private Banner mMainBanner = null;
    private TextView release_time_tv ;
    private TextView pet_name_tv ;
    private TextView pet_age_tv ;
    private TextView release_title_tv ;
    private TextView release_address_tv ;

    /**
     * Image URLs of the record in banner order, null until a load succeeds; OnBannerClick indexes
     * it with the banner position.
     */
    private List<String> mImagelist = null;
    /**
     * Full-screen popup for one enlarged image; it is built once in initView and reused for every
     * banner click.
     */
    private PopupWindow mImagePopWindow = null;

    private ImageView mBigImageView = null;

    private BannerView mBannerView = null;
    /**
     * The counter is shared by the banner and interstitial listeners, so no-ad retries from either
     * one use up the same limit, and it is never reset.
     */
    private int mNoADRetries = 0;  // new ad requests made after a no-ad callback, at most 3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_diary_detail);

        // initView must run first: initData sets the adapter and starts the query whose callback
        // writes into the views found here.
        initView();
        initData();

        if (Tools.isShowAd()){
            addAd();
        }
    }

    private void initView(){
        mParentView = findViewById(android.R.id.content);
        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        delete_tv = (TextView) findViewById(R.id.delete_item_tv);
        delete_tv.setOnClickListener(this);

        mCommentEditText = (EditText)findViewById(R.id.comment_edittext);
        mCommentButton = (Button)findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);

        // Inflated without a parent so it can be added as a list header; its child views are
        // looked up on it, not on the activity layout.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_detail_diary_headview, null, false);
        mMainBanner = (Banner)mHeadView.findViewById(R.id.images_banner);
        mMainBanner.setBannerStyle(4);
        mMainBanner.setIndicatorGravity(6);
        mMainBanner.isAutoPlay(true);
        // Banner pages advance automatically every 3000 ms.
        mMainBanner.setDelayTime(3000);
        mMainBanner.setOnBannerListener(this);

        release_time_tv = (TextView)mHeadView.findViewById(R.id.release_time_TextView);
        pet_name_tv = (TextView)mHeadView.findViewById(R.id.pet_name_TextView);
        pet_age_tv = (TextView)mHeadView.findViewById(R.id.pet_age_TextView);
        release_title_tv = (TextView)mHeadView.findViewById(R.id.title_TextView);
        release_address_tv = (TextView)mHeadView.findViewById(R.id.position_TextView);

        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.reply_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0, 0);
        mSwipeRefreshView.setOnRefreshListener(this);
        mListView = (ListView)findViewById(R.id.reply_listView);
        // Added before initData sets the adapter, which older Android versions require for header
        // views; false keeps the header from being selectable, and it takes list position 0.
        mListView.addHeaderView(mHeadView, null, false);

        View showImageView = LayoutInflater.from(this).inflate(R.layout.activity_show_picture,null,false);
        // A tap on the popup outside the image closes it; a tap on the image itself goes to
        // onClick, which does the same.
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mImagePopWindow != null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        mImagePopWindow = new PopupWindow(showImageView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT );

        // An empty background drawable lets older Android versions dismiss the popup on outside
        // touches; without it setOutsideTouchable has no effect there.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);
        mBigImageView = (ImageView)showImageView.findViewById(R.id.show_imageView);
        mBigImageView.setOnClickListener(this);
    }

    private void initData(){
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));
        // With no intent or no extras, mDetailId keeps its empty default.
        if (getIntent() != null && getIntent().getExtras() != null){
            mDetailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID","");
            Log.i(TAG, "mDetailId is " + mDetailId);
        }
        mMyHandler = new MyHandler();

        mReplyItemModelLists = new ArrayList<ReplyItemModel>();
        mReplyListAdapter = new ReplyListAdapter(MyDiaryDetailActivity.this,mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);

        getInitData();
    }

    /**
     * Fetches the record by mDetailId and fills the header; code 1000 also lands here on refresh.
     * Code 1003 shows the dialog first; on success it stays up until getReplyLists, started by
     * code 1002, hides it, and on failure code 1004 hides it directly.
     */
    private void getInitData(){
        Message msg = new Message();
        msg.arg1 = 1003;mMyHandler.sendMessage(msg);
        Log.i(TAG, "mDetailId is " + mDetailId);
        BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
        query.getObject(mDetailId, new QueryListener<PetDiaryLists>() {
            @Override
            public void done(PetDiaryLists currentItem, BmobException e) {
                if(e ==null){
                    // createdAt is shown as returned and is also parsed below to work out the age.
                    release_time_tv.setText(currentItem.getCreatedAt());
                    pet_name_tv.setText(currentItem.getPet_name());
                    // Only the leading yyyy-MM-dd part of createdAt is read, since
                    // DateFormat.parse(String) ignores trailing text, so the release time becomes
                    // local midnight of that day.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        long releaseT = sdf.parse(currentItem.getCreatedAt()).getTime();
                        // The birthday is stored as epoch milliseconds in decimal text; text that
                        // is not a number leaves the age blank.
                        long birthdayT = Long.valueOf(currentItem.getPet_birhtday());
                        // Whole days between birthday and release, truncated by integer division:
                        // a difference of 172,800,000 ms divided by 86,400,000 gives 2; that
                        // divisor still fits in an int.
                        int day = (int)((releaseT - birthdayT) / (1000 * 3600 * 24));
                        pet_age_tv.setText(day + "天");
                    } catch (ParseException | NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    release_title_tv.setText(currentItem.getRelease_title());
                    release_address_tv.setText(currentItem.getPosition());

                    // URLs are joined with semicolons; String.split drops trailing empty pieces,
                    // so "u1;u2;" gives two entries and ";" gives none, which the size check below
                    // catches.
                    String urls = currentItem.getPet_image_urls();
                    if (!TextUtils.isEmpty(urls)){
                        mImagelist = Arrays.asList(urls.split(";"));
                        if (mImagelist.size() > 0){
                            // Each URL gets an empty title so the title list lines up one to one
                            // with the image list.
                            List<String> images = new ArrayList<>();
                            List<String> titles = new ArrayList<>();
                            for (int i = 0 ; i < mImagelist.size() ; i++){
                                images.add(mImagelist.get(i));
                                titles.add("");
                            }

                            mMainBanner.setImages(images);
                            mMainBanner.setBannerTitles(titles);
                            mMainBanner.setImageLoader(new PicassoImageLoader());
                            mMainBanner.start();

                        }
                    }

                    // An interstitial is tried after about one load in five: nextInt(5) returns 0
                    // to 4 and only 2 qualifies; each refresh reruns this and rolls again.
                    if (Tools.isShowAd()) {
                        Random random = new Random();
                        //从0到指定值生成一个伪随机数,不包括指定值。也就是范围 0~指定值-1
                        int number = random.nextInt(5);
                        if (number == 2) {
                            addInsertAd();
                        }
                    }

                    // Code 1002 chains the comment load, which also hides the progress dialog when
                    // it finishes.
                    Message msg = new Message();
                    msg.arg1 = 1002;mMyHandler.sendMessage(msg);
                }else{
                    Message msgH = new Message();
                    // Failure only hides the dialog and logs; the header keeps whatever it showed
                    // before.
                    msgH.arg1 = 1004;mMyHandler.sendMessage(msgH);
                    Log.e(TAG,"失败："+e.getMessage()+","+e.getErrorCode());
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.send_button:
                gotoComment();
                break;
            case R.id.delete_item_tv:
                // Asks for confirmation first; the cancel button only closes the dialog, and the
                // confirm button closes it and then deletes.
                mDeleteDialog = MessageDialog.show(this,
                        "确定要删除该条记录吗？",
                        new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(mDeleteDialog != null){
                                    mDeleteDialog.dismiss();
                                }
                            }
                        }, R.string.button_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mDeleteDialog != null){
                                    mDeleteDialog.dismiss();
                                }

                                // A new PetDiaryLists carrying only the object id addresses the
                                // stored row for the delete.
                                PetDiaryLists  object = new PetDiaryLists();
                                object.setObjectId(mDetailId);
                                object.delete(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e==null){
                                            Toast.makeText(MyDiaryDetailActivity.this, "删除成功",Toast.LENGTH_SHORT).show();
                                            // On success the screen closes, since the record it
                                            // shows is gone; on failure it stays open and the
                                            // error appears in a toast.
                                            finish();
                                        }else{
                                            Toast.makeText(MyDiaryDetailActivity.this, "删除失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }, R.string.button_sure);
                break;
            // Tapping the enlarged image closes the popup, the same as tapping its surroundings.
            case R.id.show_imageView:
                if (mImagePopWindow != null && mImagePopWindow.isShowing()){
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
        if (mImagelist != null){
            String imageUrl = mImagelist.get(position);
            if (!TextUtils.isEmpty(imageUrl)){
                if (mImagePopWindow != null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }else {
                    // Picasso shows the placeholder until the image arrives; the popup opens at
                    // once rather than waiting for the load.
                    Picasso.with(MyDiaryDetailActivity.this).load(imageUrl)
                            .placeholder(getResources().getDrawable(R.drawable.app_ad_background)).into(mBigImageView);
                    // mParentView is the activity's content view. It serves only as the anchor for
                    // this full-screen popup.
                    mImagePopWindow.showAsDropDown(mParentView,0,0);
                }
            }
        }
    }

    /**
     * Only an empty string is rejected; text of only spaces passes the check and is saved as
     * typed.
     */
    private void gotoComment(){
        if(TextUtils.isEmpty(mCommentEditText.getText().toString())){
            Toast.makeText(MyDiaryDetailActivity.this,"评论不能为空",Toast.LENGTH_SHORT).show();
        }else{
            Message msg = new Message();
            msg.arg1 = 1003;mMyHandler.sendMessage(msg);
            // The comment is linked to the record by detailId, the field getReplyLists filters on,
            // and carries the current user name from GlobalInfo.
            CommentLists commentLists = new CommentLists();
            commentLists.setDetailId(mDetailId);
            commentLists.setComment_username(GlobalInfo.getUserName(MyDiaryDetailActivity.this));
            commentLists.setCommentContent("" + mCommentEditText.getText().toString());
            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    Message msg = new Message();
                    // The dialog is hidden before the result is checked, so it closes on both
                    // success and failure.
                    msg.arg1 = 1004;mMyHandler.sendMessage(msg);
                    if (e == null) {
                        Toast.makeText(MyDiaryDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();

                        // Reloading shows the dialog again and rebuilds the list from the server,
                        // so the new comment appears in server order instead of being appended
                        // locally.
                        getReplyLists();
                        mCommentEditText.setText("");
                    } else {
                        Toast.makeText(MyDiaryDetailActivity.this, "评论失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Loads every comment whose detailId equals mDetailId, newest first because of the minus sign
     * in the order field, and replaces the list contents with them.
     */
    private void getReplyLists(){
        Message msg = new Message();
        msg.arg1 = 1003;mMyHandler.sendMessage(msg);
        BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
        query.addWhereEqualTo("detailId", mDetailId);
        query.order("-createdAt");
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> object, BmobException e) {
                if (e == null) {
                    Message msg = new Message();
                    msg.arg1 = 1004;mMyHandler.sendMessage(msg);
                    // Clearing before refilling keeps repeated loads from duplicating rows.
                    mReplyItemModelLists.clear();
                    for (int i = 0; i < object.size(); i++) {
                        ReplyItemModel model = new ReplyItemModel();
                        model.setReply_id(object.get(i).getObjectId());
                        model.setReply_username(object.get(i).getComment_username());
                        model.setReply_message(object.get(i).getCommentContent());
                        model.setReply_time(object.get(i).getCreatedAt());
                        mReplyItemModelLists.add(model);
                    }
                    mReplyListAdapter.notifyDataSetChanged();
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1004;mMyHandler.sendMessage(msg);
                    Toast.makeText(MyDiaryDetailActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;mMyHandler.sendMessage(msg);
        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Dispatches on arg1: 1000 reloads the record, 1002 loads comments, 1003 shows the progress
     * dialog and 1004 hides it; other codes are ignored. Routing steps through it runs each one on
     * the main thread after messages posted earlier.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1000:
                    getInitData();
                    break;
                case 1002:
                    getReplyLists();
                    break;
                case 1003:
                    // The dialog is not shown once the activity is finishing, since a dialog needs
                    // the activity's live window.
                    if(!MyDiaryDetailActivity.this.isFinishing() && mLoadProgressDialog != null){
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1004:
                    // Dismissing only while showing makes extra 1004 messages harmless.
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing unless Tools.isShowInsertAd allows it; otherwise a fresh interstitial is
     * requested and shown as soon as it arrives.
     */
    private void addInsertAd(){
        if (Tools.isShowInsertAd()){
            final InterstitialAD iad = new InterstitialAD(this, "YOUR_AD_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
            iad.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Log.i(TAG,"addInsertAd():: onADReceive");
                    iad.show();
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.e(TAG,"addInsertAd():: onNoAD error is " + adError.getErrorMsg());
                    // With no ad, a new InterstitialAD is created and requested again while retries
                    // are left.
                    if (mNoADRetries++ < 3) addInsertAd();
                }
            });
            iad.loadAD();
        }
    }

    /**
     * Puts a banner ad view into the ad_things layout and requests its first ad; the view is kept
     * in mBannerView so onDestroy can destroy it.
     */
    private void addAd(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad_things);
        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG,"onNoAD，eCode=" + adError.getErrorCode());
                // With no banner ad, the same view requests again while retries are left.
                if (mNoADRetries++ < 3) mBannerView.loadAD();
            }

            @Override
            public void onADReceiv() {
                Log.i(TAG,"onADReceiv");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                Log.i(TAG,"onADExposure");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                Log.i(TAG,"onADClicked");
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
        boolean flag;
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && mImagePopWindow != null && mImagePopWindow.isShowing()) {
            mImagePopWindow.setFocusable(false);
            mImagePopWindow.dismiss();
            flag = true;
        }else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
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
}
