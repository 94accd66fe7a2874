/*
 * Shows one walk-the-dog post and its comments: onCreate builds a list whose header holds the
 * post's title, time, place, contact and an image carousel, then fetches the post from Bmob by the
 * id passed in the launching intent. Loading steps talk through MyHandler messages keyed by arg1:
 * 1003 shows the progress dialog, 1004 hides it, 1002 loads comments and 1000 reloads everything.
 * A successful post query is followed by a comment query, so the dialog stays up until the comment
 * result. Sending a comment saves it and then reloads the list; tapping a carousel image opens it
 * full screen in a popup, and ads are added when Tools allows.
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

/**
 * Acts as click listener for back, send and the large image, as pull-to-refresh listener and as
 * carousel click listener, so onClick has to tell its sources apart by view id.
 */
public class WalkDogDetailActivity extends Activity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,OnBannerListener {

    private static final String TAG = "WalkDogDetailActivity";

    private ImageView mBackImageView = null;
    /**
     * Bmob object id of the post; it stays empty when the intent carries no extras, and every
     * query then runs with that empty id.
     */
    private String mDetailId = "";

    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;
    private ReplyListAdapter mReplyListAdapter = null;
    /**
     * Backing list owned by mReplyListAdapter; it is cleared and refilled in place so the adapter
     * keeps the same instance, and notifyDataSetChanged must follow each refill.
     */
    private ArrayList<ReplyItemModel> mReplyItemModelLists = null;

    /**
     * Created in initData during onCreate, so it is bound to the main thread and every message it
     * gets, whichever thread sends it, is handled there.
     */
    private MyHandler mMyHandler = null;

    private EditText mCommentEditText = null;
    private Button mCommentButton = null;

    /**
     * One dialog shared by all loads; a single 1004 hides it no matter how many 1003 messages came
     * before.
     */
    private Dialog mLoadProgressDialog = null;

    private View mParentView = null;
    private View mHeadView = null;
    private Banner mMainBanner = null;
    /**
     * Image URLs of the post, null until a post with a non-empty url field loads; carousel
     * positions index into it.
     */
    private List<String> mImagelist = null;

    /**
     * Full-screen viewer for one carousel image, closed by a tap, by Back, or by a second carousel
     * tap.
     */
    private PopupWindow mImagePopWindow = null;
    private ImageView mBigImageView = null;

    private TextView title_tv ;
    private TextView walk_time_tv ;
    private TextView walk_address_tv ;
    private TextView connect_me_tv ;

    private BannerView mBannerView = null;
    private int mNoADRetries = 0;  // new ad requests made after a no-ad callback, at most 3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_walk_dog_detail);
        initView();
        initData();
        // The banner request starts only after initData has issued the post query.
        if(Tools.isShowAd()) addAd();
    }

    private void initView(){
        // Root content view, used only as the anchor that places the image popup.
        mParentView = findViewById(android.R.id.content);
        mBackImageView = (ImageView) this.findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mCommentEditText = (EditText)this.findViewById(R.id.comment_edittext);
        mCommentButton = (Button)this.findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);

        //设置headview部分
        mHeadView = LayoutInflater.from(this).
                inflate(R.layout.activity_detail_walkdog_headview, null, false);
        // Header views are looked up in mHeadView, not the activity, because the header is
        // inflated separately and lives inside the list.
        mMainBanner = (Banner)mHeadView.findViewById(R.id.images_banner);
        //设置样式
        mMainBanner.setBannerStyle(4);
        mMainBanner.setIndicatorGravity(6);
        //设置是否自动轮播
        mMainBanner.isAutoPlay(true);
        //设置轮播图片间隔时间
        mMainBanner.setDelayTime(3000);
        mMainBanner.setOnBannerListener(this);

        title_tv = (TextView) mHeadView.findViewById(R.id.title_TextView);
        walk_time_tv = (TextView) mHeadView.findViewById(R.id.walk_time_TextView);
        walk_address_tv = (TextView) mHeadView.findViewById(R.id.walk_address_TextView);
        connect_me_tv = (TextView)mHeadView.findViewById(R.id.connect_me_TextView);

        mSwipeRefreshView = (SwipeRefreshView)this.findViewById(R.id.reply_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0,0);
        mSwipeRefreshView.setOnRefreshListener(this);

        mListView = (ListView)this.findViewById(R.id.reply_listView);
        // Added as a non-selectable header before the adapter is set in initData, which older
        // ListView versions require; ListView positions of replies are shifted by one because of
        // it.
        mListView.addHeaderView(mHeadView,null,false);

        View showImageView = LayoutInflater.from(this).
                inflate(R.layout.activity_show_picture, null,false);
        // A tap on the popup's content closes it; the same logic sits in onClick for the image
        // itself, since the clickable ImageView takes its own taps.
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mImagePopWindow!=null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        mImagePopWindow = new PopupWindow(showImageView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so the popup handles outside touches and Back on older
        // platform versions.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);

        mBigImageView = (ImageView)showImageView.findViewById(R.id.show_imageView);
        mBigImageView.setOnClickListener(this);
    }

    private void initData(){
        // Built once here and reused by every later 1003 and 1004 message.
        mLoadProgressDialog = LoadProgress.createDialog(WalkDogDetailActivity.this,
                getString(R.string.harding_loading));
        // The key must match the one the launching screen puts in the extras; without it mDetailId
        // stays empty.
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            mDetailId = getIntent().getExtras().getString(
                    "PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID","");
            Log.i(TAG,"mDetailId is " + mDetailId);
        }

        mMyHandler = new MyHandler();
        mReplyItemModelLists = new ArrayList<>();
        // Set after initView added the header, so the header shows above the replies.
        mReplyListAdapter = new ReplyListAdapter(this,mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);
        getInitData();
    }

    /**
     * Loads the post header; on success it posts 1002 so the comment list loads next, and on
     * failure it only hides the dialog, leaving header and list as they were. Pull-to-refresh also
     * lands here through message 1000.
     */
    private void getInitData(){
        //先显示对话框
        Message msg = new Message();
        // 1003 shows the progress dialog; it goes through the handler so the show happens on the
        // main thread.
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);

        Log.i(TAG,"mDetailId is " + mDetailId);
        BmobQuery<PetDiaryLists> query = new BmobQuery<>();
        query.getObject(mDetailId, new QueryListener<PetDiaryLists>() {
            @Override
            public void done(PetDiaryLists currentItem, BmobException e) {
                if(e==null){
                    title_tv.setText(currentItem.getRelease_title());
                    walk_time_tv.setText("遛狗时间："+currentItem.getWalk_dog_time());
                    walk_address_tv.setText("遛狗地点："+currentItem.getWalk_dog_address());
                    connect_me_tv.setText("联系我："+currentItem.getWalk_dog_connecter());
                    // Image URLs are stored as one semicolon-joined string, e.g. "a.jpg;b.jpg"
                    // splits into two carousel pages; String.split drops trailing empty pieces, so
                    // "a.jpg;" gives one page, while "a;;b" keeps an empty middle entry.
                    String urls = currentItem.getPet_image_urls();
                    if(!TextUtils.isEmpty(urls)){
                        // Arrays.asList gives a fixed-size list, so mImagelist can be read but not
                        // grown or shrunk.
                        mImagelist = Arrays.asList(urls.split(";"));
                        if(mImagelist.size()>0){
                            //轮播图片及名称
                            List<String> images = new ArrayList<>();
                            List<String> titles = new ArrayList<>();
                            // One empty title per image keeps titles and images aligned by index.
                            for(int i = 0;i<mImagelist.size();i++){
                                images.add(mImagelist.get(i));
                                titles.add("");
                            }
                            mMainBanner.setImages(images);
                            mMainBanner.setBannerTitles(titles);
                            mMainBanner.setImageLoader(new PicassoImageLoader());
                            mMainBanner.start();
                        }
                    }

                    // nextInt(5) returns 0 to 4, so the interstitial is tried on about one
                    // successful load in five, and only when ads are enabled.
                    if(Tools.isShowAd() && new Random().nextInt(5) == 2){
                        addInsertAd();
                    }
                    // 1002 chains the comment query, which shows the dialog again and hides it on
                    // its own result; no 1004 is sent here, so the dialog stays up across both
                    // queries.
                    Message msg = new Message();
                    msg.arg1 = 1002;
                    mMyHandler.sendMessage(msg);

                }else {
                    // The only way this query hides the dialog on failure; header fields keep any
                    // earlier values.
                    Message msgH = new Message();
                    msgH.arg1 = 1004;
                    mMyHandler.sendMessage(msgH);
                    Log.e(TAG,"失败：" + e.getMessage()+","+e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.send_button:
                gotoComment();
                break;
            // The large image inside the popup closes the popup when tapped.
            case R.id.show_imageView:
                if(mImagePopWindow!=null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Position is used directly as an index into mImagelist, which holds the same URLs in the same
     * order as the carousel images set in getInitData.
     */
    @Override
    public void OnBannerClick(int position) {
        if(mImagelist!=null){
            String imageUrl = mImagelist.get(position);
            // Empty URLs, as produced by doubled separators, open nothing.
            if(!TextUtils.isEmpty(imageUrl)){
                if(mImagePopWindow!=null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }else{
                    // A tap while the popup shows only closes it; otherwise the image loads into
                    // mBigImageView with the ad background as placeholder, and the popup opens
                    // over the content view at offset 0,0.
                    Picasso.with(this).load(imageUrl)
                            .placeholder(getResources()
                                    .getDrawable(R.drawable.app_ad_background))
                            .into(mBigImageView);
                    mImagePopWindow.showAsDropDown(mParentView,0,0);
                }
            }
        }
    }

    private void gotoComment(){
        // Empty text is refused with a toast and nothing is sent; whitespace-only text counts as
        // non-empty and is saved.
        if(TextUtils.isEmpty(mCommentEditText.getText().toString())){
            Toast.makeText(this,"评论不能为空",Toast.LENGTH_SHORT).show();
        }else{
            //先显示对话框
            Message msg = new Message();
            msg.arg1 = 1003;
            mMyHandler.sendMessage(msg);
            CommentLists commentLists = new CommentLists();
            // The comment is linked to the post only by detailId, the same field getReplyLists
            // filters on.
            commentLists.setDetailId(mDetailId);
            commentLists.setComment_username(GlobalInfo.getUserName(this));
            commentLists.setCommentContent(""+mCommentEditText.getText().toString());
            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    // The dialog is hidden on both outcomes before the result is handled.
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);

                    if(e==null){
                        Toast.makeText(WalkDogDetailActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                        // The list is reloaded from the server rather than updated locally, so the
                        // new comment appears in server order with its creation time; the input is
                        // cleared only on success, so failed text stays for another try.
                        getReplyLists();
                        mCommentEditText.setText("");
                    }else{
                        Toast.makeText(WalkDogDetailActivity.this,
                                "评论失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 获取评论列表
     */
    private void getReplyLists(){

        //先显示对话框
        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);

        BmobQuery<CommentLists> query = new BmobQuery<>();
        // Only comments whose detailId equals this post's id, newest first by creation time.
        query.addWhereEqualTo("detailId",mDetailId);
        //按时间降序查询
        query.order("-createdAt");
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if(e==null){

                    // The dialog is hidden before the list is rebuilt; the failure branch hides it
                    // too.
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);

                    // Clearing then refilling replaces the whole list; an empty result leaves no
                    // rows.
                    mReplyItemModelLists.clear();
                    for(int i = 0;i<list.size();i++){
                        ReplyItemModel replyItemModel = new ReplyItemModel();
                        replyItemModel.setReply_id(list.get(i).getObjectId());
                        replyItemModel.setReply_username(list.get(i).getComment_username());
                        replyItemModel.setReply_message(list.get(i).getCommentContent());
                        replyItemModel.setReply_time(list.get(i).getCreatedAt());

                        mReplyItemModelLists.add(replyItemModel);
                    }
                    // Needed after changing the backing list, or the ListView keeps drawing stale
                    // rows.
                    mReplyListAdapter.notifyDataSetChanged();
                }else{
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);

                    Toast.makeText(WalkDogDetailActivity.this,
                            "获取失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts 1000 to reload post and comments, and stops the swipe spinner at once; progress is
     * shown by the dialog instead.
     */
    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);
        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Dispatches on arg1, not what; codes not listed are ignored.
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
                    // The isFinishing check keeps a late show from opening a dialog on a closing
                    // activity.
                    if(!isFinishing() && mLoadProgressDialog!=null){
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1004:
                    // Checked with isShowing so a 1004 with no dialog up does nothing.
                    if(mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Builds a new interstitial on each call and shows it as soon as it is received; returns at
     * once when Tools.isShowInsertAd is false.
     */
    private void addInsertAd(){
        if(!Tools.isShowInsertAd())
            return;
        // Each request has its own InterstitialAD instance, captured by the listener so
        // onADReceive shows the one that loaded.
        final InterstitialAD iad = new InterstitialAD(this,
                "YOUR_AD_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
        iad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.i(TAG,"addInsertAd():: onADReceive");
                iad.show();
            }

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG,"addInsertAd():: onNoAD error is " + error.getErrorMsg());
                // Every failure builds and loads a brand-new InterstitialAD until the retries run
                // out or isShowInsertAd returns false.
                if (mNoADRetries++ < 3) addInsertAd();
            }
        });
        iad.loadAD();
    }

    /**
     * Adds a banner into the ad_things layout and starts loading it; the view is kept in
     * mBannerView so onDestroy can release it.
     */
    private void addAd(){
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_things);
        mBannerView = new BannerView(this,
                ADSize.BANNER, "YOUR_AD_APP_ID",
                "YOUR_BANNER_POS_ID");
        // 设置广告轮播时间，单位为s
        mBannerView.setRefresh(30);
        // 是否显示关闭按钮
        mBannerView.setShowClose(true);
        // The retry counter is shared with addInsertAd and never reset, so banner and interstitial
        // failures draw from the same three retries.
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG,"onNoAD，eCode=" + error.getErrorCode());
                // Reloads the same banner after a failure while retries are left, with no delay.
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
        // The view is attached before loading starts, so the banner appears in place when an ad
        // arrives.
        layout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open image popup and returns true so the activity stays; any other key,
        // or Back with no popup, goes to default handling, where Back finishes the activity.
        if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && mImagePopWindow!=null && mImagePopWindow.isShowing()) {
            mImagePopWindow.setFocusable(false);
            mImagePopWindow.dismiss();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup and dialog here keeps their windows from outliving the activity;
        // the banner is destroyed to release its ad resources.
        if(mImagePopWindow!=null && mImagePopWindow.isShowing()){
            mImagePopWindow.dismiss();
        }
        if(mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()) mLoadProgressDialog.dismiss();
        if(mBannerView!=null) mBannerView.destroy();
        System.gc();
    }
}
