/*
 * Shows one lost-pet record that the user posted, loaded from Bmob by the ID passed in the intent
 * extras, and lets the user browse its photos, add comments and delete it. initData builds the
 * list and adapter, then getInitData fetches the record and fills the list header. On success it
 * sends a handler message that loads the comments, so the comments always load after the record.
 * All progress-dialog show and hide requests and reloads go through MyHandler codes 1000 to 1004.
 * Ads are optional and share one retry counter.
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
 * Acts as the click listener for its own views, the pull-to-refresh listener, and the carousel
 * click listener, so each callback below is dispatched by view ID or by carousel position.
 */
public class MyReleaseFindPetActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnBannerListener{
    private static final String TAG = "MyReleaseFindPet";//TAG
    private ImageView mBackImageView = null;//回退
    private Dialog mDeleteDialog = null;//删除
    /**
     * Filled from the intent in initData. It is used both as the Bmob object ID of the record and
     * as the detailId filter for its comments.
     */
    private String mDetailId = "";//详情信息ID
    private SwipeRefreshView mSwipeRefreshView = null;//刷新
    private ListView mListView = null;//列表
    private ReplyListAdapter mReplyListAdapter = null;//适配器
    /**
     * Owned by mReplyListAdapter, which is built on this same list instance, so the list is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<ReplyItemModel> mReplyItemModelLists = null;//回复列表集合
    private MyHandler mMyHandler = null;//handle
    private EditText mCommentEditText = null;//评论编辑
    private Button mCommentButton = null;//评论
    private Dialog mLoadProgressDialog = null;//加载对话框
    private View mParentView = null;
    //头部布局
    private View mHeadView = null;//头部
    private Banner mMainBanner = null;
    /**
     * Holds the URL list split from the record's image string. It stays null until a record with
     * images loads, and OnBannerClick relies on that null to ignore clicks.
     */
    private List<String> mImagelist = null;
    private PopupWindow mImagePopWindow = null;//image pop
    private ImageView mBigImageView = null;//大图
    private TextView miss_describe_tv, pet_name_tv, pet_age_tv, miss_time_tv, connect_me_tv, miss_address_tv;//描述
    private TextView delete_tv;//删除
    private BannerView mBannerView = null;
    /**
     * Both the interstitial and the banner increment this single counter, so together they retry
     * at most three times, not three times each.
     */
    private int mNoADRetries = 0;//无广告后已重新请求的次数，最多3次
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_release_find_pet);
        // initView must run before initData: it creates the list and attaches its header, and
        // initData then sets the adapter on that list.
        initView();
        initData();
        //底部广告
        if(Tools.isShowAd()){
            addAd();
        }
    }

    /**
     *function:init vaiable
     */
    private void initView(){
        //获取父view
        mParentView = findViewById(android.R.id.content);
        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        delete_tv = (TextView)findViewById(R.id.delete_item_tv);
        delete_tv.setOnClickListener(this);
        mCommentEditText = (EditText)findViewById(R.id.comment_edittext);
        mCommentButton = (Button)findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);
        //头部视图
        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_detail_findpet_headview,null,false);
        mMainBanner = (Banner)mHeadView.findViewById(R.id.images_banner);
        mMainBanner.setBannerStyle(4);
        mMainBanner.setIndicatorGravity(6);
        mMainBanner.isAutoPlay(true);
        mMainBanner.setDelayTime(3000);
        mMainBanner.setOnBannerListener(this);
        //描述
        miss_describe_tv = (TextView)mHeadView.findViewById(R.id.miss_describe_TextView);
        //宠物名
        pet_name_tv = (TextView)mHeadView.findViewById(R.id.pet_name_TextView);
        //宠物年龄
        pet_age_tv = (TextView)mHeadView.findViewById(R.id.pet_age_TextView);
        //miss时间
        miss_time_tv = (TextView)mHeadView.findViewById(R.id.miss_time_TextView);
        //联系我
        connect_me_tv = (TextView)mHeadView.findViewById(R.id.connect_me_TextView);
        //丢失地点
        miss_address_tv = (TextView)mHeadView.findViewById(R.id.miss_address_TextView);
        //刷新
        mSwipeRefreshView = (SwipeRefreshView)findViewById(R.id.reply_SwipeRefreshView);
        //刷新设置颜色
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme,android.R.color.holo_blue_bright,R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,android.R.color.holo_red_dark,android.R.color.holo_purple
        );
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0,0);
        mSwipeRefreshView.setOnRefreshListener(this);
        mListView = (ListView)findViewById(R.id.reply_listView);
        // Passing false makes the header unselectable. It is added here, before initData calls
        // setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeadView,null,false);

        //显示大图
        View showImageView = LayoutInflater.from(this).inflate(R.layout.activity_show_picture, null,false);
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mImagePopWindow != null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);//取消焦点获取
                    mImagePopWindow.dismiss();//隐藏pop
                }
            }
        });
        // A full-screen popup holding one large image. A tap on its root view or on the image
        // closes it.
        mImagePopWindow = new PopupWindow(showImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background is what lets the outside-touch setting and the back key close the
        // popup on older platform versions.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);
        mBigImageView = (ImageView)showImageView.findViewById(R.id.show_imageView);
        mBigImageView.setOnClickListener(this);
    }


    /**
     * function:init data
     */
    private void initData(){
        mLoadProgressDialog = LoadProgress.createDialog(this,getString(R.string.harding_loading));
        // If the activity was started without extras, mDetailId keeps its default.
        if(getIntent() != null && getIntent().getExtras() != null){
            //获取bundle
            mDetailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID","");
            Log.i(TAG,"mDetailId is " + mDetailId);
        }
        // Created on the main thread during onCreate, so its messages run on the UI thread and can
        // touch views and the dialog.
        mMyHandler = new MyHandler();
        mReplyItemModelLists = new ArrayList<ReplyItemModel>();
        mReplyListAdapter = new ReplyListAdapter(this,mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);
        // Kicks off the record fetch. The comments load only after that fetch succeeds.
        getInitData();
    }

    /**
     * 获取init data
     */
    private void getInitData(){
        //显示 load
        Message msg = new Message();
        // Code 1003 shows the loading dialog. For the record query it is dismissed by the 1004
        // sent from the error branch, or by getReplyLists after a success.
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);
        Log.i(TAG,"mDetailId is " + mDetailId);
        //详情根据ID获取数据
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
                    if(!TextUtils.isEmpty(urls)){
                        // split drops trailing empty strings. For example, "a;b;" gives [a, b],
                        // and ";" alone gives an empty array, which the size check below skips.
                        // Arrays.asList returns a fixed-size view over that array.
                        mImagelist = Arrays.asList(urls.split(";"));
                        if(mImagelist.size() >0){
                            List<String> images = new ArrayList<String>();
                            List<String> titles = new ArrayList<String>();
                            for(int i =0 ; i < mImagelist.size(); i++) {
                                images.add(mImagelist.get(i));
                                // Adds one empty title per image, so the title list is the same
                                // length as the image list.
                                titles.add("");
                            }
                            mMainBanner.setImages(images);
                            mMainBanner.setBannerTitles(titles);
                            mMainBanner.setImageLoader(new PicassoImageLoader());
                            mMainBanner.start();//start play
                        }
                    }
                    if(Tools.isShowAd()){
                        // nextInt(5) returns 0 to 4, so the interstitial is tried on about one
                        // successful load in five.
                        if (new Random().nextInt(5) == 2) {
                            addInsertAd();
                        }
                    }

                    Message msg = new Message();
                    // Code 1002 starts the comment query. That query re-sends 1003 and later
                    // dismisses the dialog with 1004, so the dialog stays up until both steps
                    // finish.
                    msg.arg1 = 1002;
                    mMyHandler.sendMessage(msg);
                } else {
                    Message msgH = new Message();
                    msgH.arg1 = 1004;
                    mMyHandler.sendMessage(msgH);
                    Log.e(TAG,"失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }


    /**
     * on click listener
     * @param v v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.send_button:
                gotoComment();
                break;
            case R.id.delete_item_tv:
                // Two-button confirmation: the first listener only closes the dialog, and the
                // second closes it and then deletes the record.
                mDeleteDialog = MessageDialog.show(this, "确定要删除该条记录吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mDeleteDialog != null){
                            mDeleteDialog.dismiss();
                        }
                    }
                },R.string.button_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除记录
                        if(mDeleteDialog != null){
                            mDeleteDialog.dismiss();
                        }
                        PetDiaryLists object = new PetDiaryLists();
                        // A new object with only its ID set is enough for Bmob to delete the
                        // stored row with that ID.
                        object.setObjectId(mDetailId);
                        object.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if(e==null){
                                    Toast.makeText(MyReleaseFindPetActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                    // Closes the screen once the record is gone, since nothing is
                                    // left to show.
                                    MyReleaseFindPetActivity.this.finish();
                                }else{
                                    Toast.makeText(MyReleaseFindPetActivity.this,"删除失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, R.string.button_sure);
                break;
            // The large image inside the popup uses this class as its click listener, so a tap on
            // it closes the popup just like a tap on the popup root.
            case R.id.show_imageView:
                if(mImagePopWindow != null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);//取消焦点获取
                    mImagePopWindow.dismiss();//隐藏pop
                }
                break;
        }
    }


    @Override
    public void OnBannerClick(int position) {
        //click position
        if(mImagelist != null){
            // position indexes mImagelist, which holds the same URLs in the same order that were
            // given to the carousel.
            String imageUrl = mImagelist.get(position);
            if(!TextUtils.isEmpty(imageUrl)){
                // The click toggles the popup: it hides the popup if shown, and otherwise loads
                // the tapped image and shows it.
                if(mImagePopWindow != null && mImagePopWindow.isShowing()){
                    //picture pop
                    mImagePopWindow.setFocusable(false);//取消焦点获取
                    mImagePopWindow.dismiss();//隐藏pop
                }else{
                    //显示大图
                    Picasso.with(this).load(imageUrl).placeholder(getResources().getDrawable(R.drawable.app_ad_background)).into(mBigImageView);
                    // Anchored to the content root with zero offsets, so the full-screen popup
                    // covers the activity.
                    mImagePopWindow.showAsDropDown(mParentView, 0, 0);
                }
            }
        }
    }

    /**
     * function 评论事件
     */
    private void gotoComment(){
        // The check is done on the raw text, so a comment made only of spaces is still sent.
        if(TextUtils.isEmpty(mCommentEditText.getText().toString())){
            Toast.makeText(this,"评论不能为空",Toast.LENGTH_SHORT).show();
        }else{
            //open dialog
            Message msg = new Message();
            msg.arg1 = 1003;
            mMyHandler.sendMessage(msg);
            CommentLists commentLists = new CommentLists();
            commentLists.setDetailId(mDetailId);
            // The comment is tied to this record through detailId. The username comes from the
            // locally stored global info.
            commentLists.setComment_username(GlobalInfo.getUserName(this));
            commentLists.setCommentContent("" + mCommentEditText.getText().toString());
            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    // Dismisses the dialog before either branch, so it closes whether the save
                    // worked or failed.
                    mMyHandler.sendMessage(msg);
                    if(e == null){
                        Toast.makeText(MyReleaseFindPetActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                        // Reloading from the server shows the new comment in its sorted place,
                        // rather than appending it locally.
                        getReplyLists();
                        mCommentEditText.setText("");
                    }else{
                        Toast.makeText(MyReleaseFindPetActivity.this,"评论失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //获取评论列表
    private void getReplyLists(){
        //open dialog
        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);
        BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
        // Fetches only the comments whose detailId matches this record. The order key's leading
        // minus sorts them newest first.
        query.addWhereEqualTo("detailId", mDetailId);
        query.order("-createdAt");
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if(e == null){
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);
                    //clear data
                    mReplyItemModelLists.clear();
                    for(int i =0; i < list.size(); i++){
                        ReplyItemModel model = new ReplyItemModel();
                        model.setReply_id(list.get(i).getObjectId());
                        model.setReply_username(list.get(i).getComment_username());
                        model.setReply_message(list.get(i).getCommentContent());
                        // getCreatedAt supplies the server-side creation time that is shown for
                        // each reply.
                        model.setReply_time(list.get(i).getCreatedAt());
                        mReplyItemModelLists.add(model);
                    }
                    mReplyListAdapter.notifyDataSetChanged();
                }else{
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);
                    Toast.makeText(MyReleaseFindPetActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //on refresh
    @Override
    public void onRefresh() {
        //reload data
        Message msg = new Message();
        // The reload runs through code 1000, which fetches the record again and, on success, the
        // comments too.
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);
        //stop refreshing
        mSwipeRefreshView.setRefreshing(false);
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1000 reloads the record, 1002 loads the comments, 1003 shows the loading
            // dialog and 1004 hides it. Any other value is ignored.
            switch (msg.arg1){
                case 1000:
                    getInitData();
                    break;
                case 1002:
                    getReplyLists();
                    break;
                case 1003:
                    // Skips showing the dialog while the activity is finishing, since a dialog
                    // cannot be shown on a window that is going away.
                    if(!isFinishing() && mLoadProgressDialog != null){
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1004:
                    // The isShowing check makes repeated 1004 messages harmless.
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * 插点广告
     */
    private void addInsertAd() {
        //判断是否需要显示广告
        if( Tools.isShowInsertAd() == false){
            // A second switch, separate from Tools.isShowAd, which the caller has already checked.
            return;
        }
        final InterstitialAD iad = new InterstitialAD(this, "YOUR_AD_APP_ID", "YOUR_INSERT_POS_ID");
        iad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.i(TAG, "addInsertAd():: onADReceive");
                // Shown only once the ad has been received, because showing before loading has
                // nothing to display.
                iad.show();
            }

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "addInsertAd():: onNoAD error is " + error.getErrorMsg());
                // Each retry calls this method again, which builds a new InterstitialAD and
                // re-checks isShowInsertAd. It stops once the shared counter reaches 3.
                if (mNoADRetries++ < 3) addInsertAd();
            }
        });
        iad.loadAD();
    }

    /**
     * 添加下面广告
     */
    private void addAd() {
        // The banner is added into the existing ad_things layout in the activity's own layout.
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.ad_things);
        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
        //刷新间隔30s
        mBannerView.setRefresh(30);
        //设置可以关闭
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG,"onNoAD，eCode=" + error.getErrorCode());
                // A failed load starts another load on the same banner view while retries are left.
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
        // The view is attached before loadAD is called, so the banner already has its place when
        // the ad arrives.
        parent.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the large image is showing, Back or Home closes it and returning true consumes the
        // key. Otherwise the key goes to the default handling, so Back closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && (mImagePopWindow != null && mImagePopWindow.isShowing())) {
            mImagePopWindow.setFocusable(false);//取消焦点获取
            mImagePopWindow.dismiss();//隐藏pop
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup and the dialog so that neither stays attached to the window of a
        // destroyed activity.
        if(mImagePopWindow != null && mImagePopWindow.isShowing()){
            mImagePopWindow.dismiss();
        }
        if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
            mLoadProgressDialog.dismiss();
        }
        if(mBannerView != null){
            // Releases the banner's resources and stops its 30-second refresh cycle.
            mBannerView.destroy();
        }
        System.gc();
    }
}
