/*
 * Shows one dog-walking record, fetched with Bmob by the object id passed in the intent extras.
 * The record's title, time, place, contact and image carousel fill a header above a list of its
 * comments. Users can post a comment, delete the record, or tap a carousel image to view it in a
 * full-screen popup. Network callbacks talk to the UI through MyHandler messages keyed by arg1:
 * 1003 shows the progress dialog, 1004 hides it, 1002 loads the comments and 1000 reloads the
 * record. Ads are added only when Tools.isShowAd() allows them.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Handles its own clicks, pull-to-refresh and carousel clicks, so each listener set in initView
 * points back to this instance.
 */
public class MyWalkDogActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnBannerListener{
    private static final String TAG = "MyWalkDogActivity";

    private ImageView mBackImageView = null;
    private Dialog mDeleteDialog = null;
    /**
     * Object id of the record shown. It is used for the record query, for the detailId of new
     * comments and their lookup, and for deletion.
     */
    private String mDetailId = "";

    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;
    private ReplyListAdapter mReplyListAdapter = null;
    /**
     * This list is passed to the adapter when the adapter is built. getReplyLists clears and
     * refills this same list, then calls notifyDataSetChanged, rather than assigning a new list.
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
     * URLs split from the record, in the same order as the carousel pages, so OnBannerClick can
     * use the page position as an index. It stays null until a record with a non-empty URL string
     * loads.
     */
    private List<String> mImagelist = null;
    private PopupWindow mImagePopWindow = null;
    private ImageView mBigImageView = null;
    private TextView title_tv;//标题
    private TextView walk_time_tv;//遛狗时间
    private TextView walk_address_tv;//遛狗地点
    private TextView connect_me_tv;//联系人
    private TextView delete_tv;

    //广告
    private BannerView mBannerView = null;
    /**
     * One counter serves both the banner listener and the interstitial listener, so their retries
     * add up together. The check reads the value before incrementing it: counts 0, 1 and 2 retry,
     * and the fourth failure stops.
     */
    private int mNoADRetries = 0;//无广告后已重新请求的次数，最多3次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_walk_dog_detail);
        // initView must run first: initData sets the adapter on mListView, and getInitData writes
        // into the header TextViews that initView creates.
        initView();
        initData();

        if(Tools.isShowAd()){
            addAd();
        }
    }

    private void initView(){
        // Anchor view for the full-screen image popup in OnBannerClick.
        mParentView = findViewById(android.R.id.content);

        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        delete_tv = (TextView)findViewById(R.id.delete_item_tv);
        delete_tv.setOnClickListener(this);

        mCommentEditText = (EditText)findViewById(R.id.comment_edittext);
        mCommentButton = (Button)findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);

        // Inflated without a parent, then added to the list as a header that cannot be selected.
        mHeadView  = LayoutInflater.from(MyWalkDogActivity.this).inflate(R.layout.activity_detail_walkdog_headview, null, false);

        mMainBanner = (Banner)mHeadView.findViewById(R.id.images_banner);
        //设置banner样式
        mMainBanner.setBannerStyle(4);
        //设置指示器位置（当banner模式中有指示器时）
        mMainBanner.setIndicatorGravity(6);

        mMainBanner.isAutoPlay(true);
        //设置轮播时间
        mMainBanner.setDelayTime(3000);
        mMainBanner.setOnBannerListener(this);

        title_tv = (TextView)mHeadView.findViewById(R.id.title_TextView);
        walk_time_tv = (TextView)mHeadView.findViewById(R.id.walk_time_TextView);
        walk_address_tv = (TextView)mHeadView.findViewById(R.id.walk_address_TextView);
        connect_me_tv = (TextView)mHeadView.findViewById(R.id.connect_me_TextView);

        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.reply_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0, 0);
        mSwipeRefreshView.setOnRefreshListener(this);

        mListView = (ListView)findViewById(R.id.reply_listView);
        // The header is added here and the adapter is set later in initData, which keeps the
        // header-before-adapter order older ListView versions require.
        mListView.addHeaderView(mHeadView, null, false);

        View showImageView = LayoutInflater.from(MyWalkDogActivity.this).inflate(R.layout.activity_show_picture, null, false);
        // Tapping anywhere on the popup's root view closes it. This is the same dismiss step used
        // by the big-image click and the back key.
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mImagePopWindow != null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        // A non-null background drawable is set because older PopupWindow versions need one for
        // outside touches to dismiss the popup.
        mImagePopWindow = new PopupWindow(showImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);
        mBigImageView = (ImageView)showImageView.findViewById(R.id.show_imageView);
        // Clicks on the enlarged image reach the show_imageView case in onClick.
        mBigImageView.setOnClickListener(this);
    }

    private void initData(){
        mLoadProgressDialog = LoadProgress.createDialog(MyWalkDogActivity.this, getString(R.string.harding_loading));
        // Without extras, mDetailId keeps its initial value and getInitData still runs with it.
        if(getIntent() != null && getIntent().getExtras() != null){
            mDetailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
            Log.i(TAG, "mDetailId is "+mDetailId);
        }

        // Created on the main thread, so the Handler uses the main looper. Messages sent from Bmob
        // callbacks are therefore handled on the UI thread.
        mMyHandler = new MyHandler();

        mReplyItemModelLists = new ArrayList<ReplyItemModel>();
        mReplyListAdapter = new ReplyListAdapter(MyWalkDogActivity.this, mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);

        getInitData();
    }

    /**
     * Shows the progress dialog, then queries the record. On success it fills the header, starts
     * the carousel, may show an interstitial ad, and sends 1002. The comment fetch that 1002
     * starts is what finally hides the dialog. On failure only 1004 is sent.
     */
    private void getInitData(){
        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);

        Log.i(TAG, "mDetailId is "+mDetailId);
        BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
        //查询单条数据  调用getObject方法
        query.getObject(mDetailId, new QueryListener<PetDiaryLists>() {
            public void done(PetDiaryLists currentItem, BmobException e) {
                if (e == null) {
                    title_tv.setText(currentItem.getRelease_title());//标题
                    walk_time_tv.setText("遛狗时间："+currentItem.getWalk_dog_time());//遛狗时间
                    walk_address_tv.setText("遛狗地点："+currentItem.getWalk_dog_address());//遛狗地点
                    connect_me_tv.setText("联系我："+currentItem.getWalk_dog_connecter());//联系人

                    String urls = currentItem.getPet_image_urls();
                    if(!TextUtils.isEmpty(urls)){
                        // For example, "a.jpg;b.jpg" becomes two carousel pages.
                        mImagelist = Arrays.asList(urls.split(";"));
                        // A non-empty string can still split to nothing: ";" yields zero elements
                        // because trailing empty strings are dropped, and then the carousel is not
                        // started.
                        if(mImagelist.size() > 0){
                            List<String> images = new ArrayList<String>();
                            List<String> titles = new ArrayList<String>();

                            for(int i=0;i<mImagelist.size();i++){
                                images.add(mImagelist.get(i));
                                // One empty title per image keeps the titles list the same length
                                // as the images list.
                                titles.add("");
                            }

                            mMainBanner.setImages(images);
                            mMainBanner.setBannerTitles(titles);
                            //设置图片加载器
                            mMainBanner.setImageLoader(new PicassoImageLoader());
                            mMainBanner.start();
                        }
                    }

                    if(Tools.isShowAd()){
                        // nextInt(5) returns 0 to 4, so the interstitial ad is tried on about one
                        // in five successful loads.
                        if(new Random().nextInt(5) == 2){
                            addInsertAd();
                        }
                    }

                    // Hands off to getReplyLists through the handler instead of calling it
                    // directly. Its own 1004 closes the dialog opened at the start of getInitData.
                    Message msg = new Message();
                    msg.arg1 = 1002;
                    mMyHandler.sendMessage(msg);

                } else {
                    // On failure the dialog is closed and the header keeps whatever it showed
                    // before.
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
        switch (v.getId()){
            case R.id.go_back_imageView://返回
                finish();
                break;
            case R.id.send_button://提交评论内容
                gotoComment();
                break;
            case R.id.delete_item_tv:
                //删除
                mDeleteDialog = MessageDialog.show(MyWalkDogActivity.this, "确定要删除该条记录吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mDeleteDialog != null){
                            mDeleteDialog.dismiss();
                        }
                    }
                }, R.string.button_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mDeleteDialog != null) mDeleteDialog.dismiss();

                        // An object carrying only the id is enough to address the record for
                        // deletion.
                        PetDiaryLists object = new PetDiaryLists();
                        object.setObjectId(mDetailId);
                        object.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if(e==null){
                                    Toast.makeText(MyWalkDogActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    // The screen closes only after a successful delete; on failure
                                    // it stays open with an error toast.
                                    finish();
                                }else{
                                    Toast.makeText(MyWalkDogActivity.this, "删除失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }, R.string.button_sure);

                break;
            case R.id.show_imageView://点击关闭大图显示
                if(mImagePopWindow != null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        if(mImagelist != null){
            String imageUrl = mImagelist.get(position);
            if(!TextUtils.isEmpty(imageUrl)){

                if(mImagePopWindow != null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }else {
                    // The placeholder drawable shows until Picasso finishes loading the image into
                    // mBigImageView.
                    Picasso.with(MyWalkDogActivity.this)
                            .load(imageUrl)
                            .placeholder(getResources().getDrawable(R.drawable.app_ad_background))
                            .into(mBigImageView);

                    // Anchored to mParentView, the content view that holds the layout passed to
                    // setContentView.
                    mImagePopWindow.showAsDropDown(mParentView, 0, 0);
                }
            }
        }
    }

    /**
     * Blank input is rejected with a toast. Otherwise the dialog is shown and a CommentLists row
     * is saved with the record id, the stored user name and the text. The save callback hides the
     * dialog on both outcomes; on success it reloads the comments and clears the input.
     */
    private void gotoComment(){
        if(TextUtils.isEmpty(mCommentEditText.getText().toString())){
            Toast.makeText(MyWalkDogActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
        }else{

            Message msg = new Message();
            msg.arg1 = 1003;
            mMyHandler.sendMessage(msg);


            CommentLists commentLists = new CommentLists();
            commentLists.setDetailId(mDetailId);
            commentLists.setComment_username(GlobalInfo.getUserName(MyWalkDogActivity.this));
            commentLists.setCommentContent(""+mCommentEditText.getText().toString());
            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);

                    if (e == null) {
                        Toast.makeText(MyWalkDogActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        getReplyLists();
                        mCommentEditText.setText("");
                    } else {
                        Toast.makeText(MyWalkDogActivity.this, "评论失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the dialog and fetches every comment whose detailId matches the record. Both the
     * success and the failure branch send 1004 to hide it.
     */
    private void getReplyLists(){

        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);

        // The list is emptied when the result arrives, so the result replaces the old comments
        // instead of being appended. "-createdAt" puts the newest first.
        BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
        query.addWhereEqualTo("detailId", mDetailId);
        query.order("-createdAt");
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if (e == null) {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);

                    mReplyItemModelLists.clear();
                    // Each row is copied into a ReplyItemModel with its object id, user name,
                    // content and creation time.
                    for(int i=0;i<list.size();i++){
                        ReplyItemModel replyItemModel = new ReplyItemModel();
                        replyItemModel.setReply_id(list.get(i).getObjectId());
                        replyItemModel.setReply_username(list.get(i).getComment_username());
                        replyItemModel.setReply_message(list.get(i).getCommentContent());
                        replyItemModel.setReply_time(list.get(i).getCreatedAt());
                        mReplyItemModelLists.add(replyItemModel);
                    }
                    mReplyListAdapter.notifyDataSetChanged();
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);

                    Toast.makeText(MyWalkDogActivity.this, "获取失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);

        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Dispatches on arg1: 1000 reloads the record, 1002 loads the comments, 1003 shows the
     * progress dialog and 1004 hides it.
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
                    // Skipped once the activity is finishing, because the dialog needs a live
                    // window to attach to.
                    if(!isFinishing() && mLoadProgressDialog != null) mLoadProgressDialog.show();
                    break;

                case 1004:
                    // The dialog is dismissed only if it is showing, so extra 1004 messages, such
                    // as those from back-to-back loads, have no effect.
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) mLoadProgressDialog.dismiss();
                    break;
            }
        }
    }

    private void addInsertAd(){
        if(Tools.isShowInsertAd()){
            // A new InterstitialAD is built on every call. onNoAD calls this method again, so
            // requests repeat until one succeeds, the retries run out or Tools.isShowInsertAd()
            // returns false.
            final InterstitialAD iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_INTERSTITIAL_POS_ID");
            iad.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Log.i(TAG, "addInsertAd():: onADReceive");
                    // The interstitial is shown as soon as it arrives.
                    iad.show();
                }

                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG, "addInsertAd():: onNoAD error is "+error.getErrorMsg());
                    // Uses the counter shared with the banner, so earlier banner retries reduce
                    // the interstitial retries left.
                    if (mNoADRetries++ < 3) addInsertAd();
                }
            });

            iad.loadAD();
        }
    }

    /**
     * Puts a banner ad view into the ad_things layout and requests an ad. The view is kept in
     * mBannerView so onDestroy can release it.
     */
    private void addAd(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad_things);
        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // Re-requests on the same banner view after a no-ad callback while retries are
                // left.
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

        // The view is attached to the layout before the first ad request.
        layout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the popup open, back or home closes only the popup. Returning true consumes the
        // event, so back does not also finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && mImagePopWindow != null && mImagePopWindow.isShowing()) {
            mImagePopWindow.setFocusable(false);
            mImagePopWindow.dismiss();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The popup and the dialog are closed so neither remains attached to the window of a
        // destroyed activity.
        if(mImagePopWindow != null && mImagePopWindow.isShowing()){
            mImagePopWindow.dismiss();
        }

        if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) mLoadProgressDialog.dismiss();

        if(mBannerView != null){
            // Releases the banner created in addAd. It is null when ads were turned off in
            // onCreate.
            mBannerView.destroy();
        }

        // Only asks the VM for a collection; the VM decides whether to run one.
        System.gc();
    }
}
