/*
 * Shows one published experience record, fetched from the Bmob backend by its object id, with that
 * record's comments listed below it, and lets the user post a comment, delete the record or pull
 * to refresh. onCreate builds the views first, then initData reads the id from the intent and
 * calls getInitData. On success getInitData posts message 1002, and MyHandler answers it by
 * calling getReplyLists, which rebuilds the shared mReplyItemModelLists in place and notifies the
 * adapter. Each network step is wrapped in handler messages 1003 and 1004, which show and dismiss
 * one loading dialog. Banner and interstitial ads load only when Tools allows it, and the two
 * share one retry counter.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//我发布的经验页面
public class MyReleaseExperienceActivity extends Activity implements View.OnClickListener
        , SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MyReleaseExperience";
    private ImageView mBackImageView = null;//返回的button
    private Dialog mDeleteDialog = null;//删除该条记录
    private TextView delete_tv = null;//删除该条记录的按钮
    /**
     * Object id of the shown record. It stays empty when the intent has no extras, and the record
     * lookup, the comment save and filter, and the delete all use it.
     */
    private String mDetailId = "";//该条记录的id
    private SwipeRefreshView mSwipeRefreshView = null;//布局
    private ListView mListView = null;
    private TextView release_time_tv;
    private TextView release_title_tv;
    private TextView experience_tv;
    private ReplyListAdapter mReplyListAdapter = null;
    /**
     * Backing list given to mReplyListAdapter. getReplyLists clears and refills this same
     * instance, so the adapter must keep pointing at it.
     */
    private ArrayList<ReplyItemModel> mReplyItemModelLists = null;
    /**
     * Maps the arg1 codes 1000, 1002, 1003 and 1004 to reloading the record, loading comments,
     * showing the loading dialog and dismissing it.
     */
    private MyHandler mMyHandler = null;
    private EditText mCommentEditText = null;//评论框
    private Button mCommentButton = null;//评论按钮
    private Dialog mLoadProgressDialog = null;//正在加载的弹出框
    /**
     * Header row holding the time, title and content text views. It is added to the list as a
     * non-selectable header.
     */
    private View mHeadView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_release_experience);

        // initView must run before initData, because initData sets the adapter on mListView and
        // the record callback writes into the header text views.
        initView();
        initData();

        if (Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        delete_tv = (TextView) findViewById(R.id.delete_item_tv);
        delete_tv.setOnClickListener(this);

        mCommentEditText = (EditText) findViewById(R.id.comment_edittext);
        mCommentButton = (Button) findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);

        mHeadView = LayoutInflater.from(MyReleaseExperienceActivity.this)
                .inflate(R.layout.activity_detail_experience_headview, null, false);
        release_time_tv = (TextView) mHeadView.findViewById(R.id.release_time_TextView);
        release_title_tv = (TextView) mHeadView.findViewById(R.id.title_TextView);
        experience_tv = (TextView) mHeadView.findViewById(R.id.experience_TextView);

        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.reply_SwipeRefreshView);
        //设置刷新色调
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme
                , android.R.color.holo_blue_bright
                , R.color.colorPrimaryDark
                , android.R.color.holo_orange_dark
                , android.R.color.holo_red_dark
                , android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        mSwipeRefreshView.setOnRefreshListener(this);

        mListView = (ListView) findViewById(R.id.reply_listView);
        // The header goes in here, before initData sets the adapter, because older ListView
        // releases require headers to be added before the adapter.
        mListView.addHeaderView(mHeadView, null, false);

    }

    private void initData() {
        // One loading dialog is created here and reused by every request, shown and hidden only
        // through the handler.
        mLoadProgressDialog = LoadProgress.createDialog(MyReleaseExperienceActivity.this, getString(R.string.harding_loading));

        if (getIntent() != null && getIntent().getExtras() != null) {
            // If the key is missing, the id falls back to the empty default and is passed to the
            // queries unchanged.
            mDetailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
            Log.i(TAG, "mDetailId is " + mDetailId);
        }

        // Created on the main thread with no explicit looper, so messages sent from backend
        // callbacks are handled on that thread.
        mMyHandler = new MyHandler();
        mReplyItemModelLists = new ArrayList<>();

        mReplyListAdapter = new ReplyListAdapter(this, mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);

        getInitData();
    }

    private void getInitData() {
        Message message = new Message();
        // Code 1003 makes handleMessage show the loading dialog, unless the activity is already
        // finishing.
        message.arg1 = 1003;
        mMyHandler.sendMessage(message);//启动浮动窗口

        Log.i(TAG, "mDetailId is " + mDetailId);
        BmobQuery<PetDiaryLists> bmobQuery = new BmobQuery<>();
        bmobQuery.getObject(mDetailId, new QueryListener<PetDiaryLists>() {
            @Override
            public void done(PetDiaryLists petDiaryLists, BmobException e) {
                // On success the header texts are filled and comments are fetched through 1002, so
                // the dialog stays up until getReplyLists closes it. On failure only the dialog is
                // closed, and the list keeps its previous comments.
                if (null == e) {
                    //将结果显示到页面中
                    release_time_tv.setText(petDiaryLists.getCreatedAt());
                    release_title_tv.setText(petDiaryLists.getRelease_title());
                    experience_tv.setText(petDiaryLists.getExperience_content());

                    if (Tools.isShowAd()) {
                        // nextInt(5) returns 0 to 4, so matching 2 tries an interstitial on about
                        // one successful load in five.
                        int random = new Random().nextInt(5);
                        if (random == 2) {
                            addInsertAd();
                        }
                    }

                    Message message = new Message();
                    message.arg1 = 1002;
                    mMyHandler.sendMessage(message);//获取留言
                } else {
                    Message mes = new Message();
                    mes.arg1 = 1004;
                    mMyHandler.sendMessage(mes);//关闭浮动窗口

                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                //点击了返回按钮
                finish();
                break;
            case R.id.send_button:
                gotoComment();
                break;
            // The first listener, paired with button_cancel, only closes the dialog. The second,
            // paired with button_sure, closes it and then deletes the record by id.
            case R.id.delete_item_tv:
                //点击了删除该项记录
                mDeleteDialog = MessageDialog.show(
                        this, "确定要删除该条记录吗？"
                        , new View.OnClickListener() {
                            public void onClick(View v) {
                                if (mDeleteDialog != null) {
                                    mDeleteDialog.dismiss();
                                }
                            }
                        }, R.string.button_cancel
                        , new View.OnClickListener() {
                            public void onClick(View v) {
                                if (mDeleteDialog != null) {
                                    mDeleteDialog.dismiss();
                                }

                                //按id删除该条记录
                                PetDiaryLists petDiaryLists = new PetDiaryLists();
                                petDiaryLists.setObjectId(mDetailId);
                                petDiaryLists.delete(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            Toast.makeText(MyReleaseExperienceActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                            // After a successful delete the screen closes, since
                                            // the record it shows no longer exists. On failure it
                                            // stays open with the error shown.
                                            finish();
                                        } else {
                                            Toast.makeText(MyReleaseExperienceActivity.this, "删除失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }, R.string.button_sure);
                break;
        }
    }

    private void gotoComment() {
        //发表评论
        if (TextUtils.isEmpty(mCommentEditText.getText().toString())) {
            //提示评论不能为空
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Message message = new Message();
            message.arg1 = 1003;
            mMyHandler.sendMessage(message);//启动浮动窗口

            CommentLists commentLists = new CommentLists();
            // Links the comment to the shown record through detailId, the same field getReplyLists
            // filters on.
            commentLists.setDetailId(mDetailId);
            commentLists.setComment_username(GlobalInfo.getUserName(this));
            commentLists.setCommentContent("" + mCommentEditText.getText().toString());
            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    // The dialog closes before the result is checked, so it goes away on both
                    // success and failure.
                    Message mes = new Message();
                    mes.arg1 = 1004;
                    mMyHandler.sendMessage(mes);//关闭浮动窗口

                    if (e == null) {
                        Toast.makeText(MyReleaseExperienceActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        //发表评论成功，刷新评论列表
                        getReplyLists();
                        mCommentEditText.setText("");
                    } else {
                        Toast.makeText(MyReleaseExperienceActivity.this, "评论失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void getReplyLists() {
        Message message = new Message();
        message.arg1 = 1003;
        mMyHandler.sendMessage(message);//启动浮动窗口

        BmobQuery<CommentLists> bmobQuery = new BmobQuery<>();
        // Only comments whose detailId equals the shown record's id are returned.
        bmobQuery.addWhereEqualTo("detailId", mDetailId);//查询该条记录的评论
        // The leading minus sorts by createdAt in descending order, so the newest comment is
        // first.
        bmobQuery.order("-createdAt");//排序
        bmobQuery.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if (null == e) {
                    Message mes = new Message();
                    mes.arg1 = 1004;
                    mMyHandler.sendMessage(mes);//关闭浮动窗口

                    //查询成功
                    //清空旧数据
                    mReplyItemModelLists.clear();
                    for (int i = 0; i < list.size(); i++) {
                        ReplyItemModel replyItemModel = new ReplyItemModel();
                        replyItemModel.setReply_id(list.get(i).getObjectId());
                        replyItemModel.setReply_username(list.get(i).getComment_username());
                        replyItemModel.setReply_message(list.get(i).getCommentContent());
                        replyItemModel.setReply_time(list.get(i).getCreatedAt());

                        mReplyItemModelLists.add(replyItemModel);
                    }
                    mReplyListAdapter.notifyDataSetChanged();
                } else {
                    Message mes = new Message();
                    mes.arg1 = 1004;
                    mMyHandler.sendMessage(mes);//关闭浮动窗口

                    //查询失败
                    Toast.makeText(MyReleaseExperienceActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Inner, non-static handler that calls the activity's methods and reads its fields directly.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                // 1000 reloads the record, and that reload then chains into a comment reload
                // through 1002.
                case 1000://刷新数据
                    getInitData();
                    break;
                case 1002://获取留言
                    getReplyLists();
                    break;
                case 1003://显示浮动窗口
                    // Skips showing the dialog when the activity is finishing, because a dialog
                    // needs a live window to attach to.
                    if (!isFinishing()) {
                        if (mLoadProgressDialog != null) {
                            mLoadProgressDialog.show();
                        }
                    }
                    break;
                case 1004://关闭浮动窗口
                    // The isShowing check makes repeated 1004 messages harmless. This matters
                    // because a record load followed by a comment load sends 1003 twice but only
                    // one 1004 takes effect.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The reload goes through the handler, and the pull spinner is stopped at once instead of
        // waiting for the data. The loading dialog shows progress from then on.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);

        mSwipeRefreshView.setRefreshing(false);
    }

    //插屏广告
    private void addInsertAd() {
        if (Tools.isShowInsertAd()) {
            final InterstitialAD iad = new InterstitialAD(this, "YOUR_AD_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
            iad.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Log.i(TAG, "addInsertAd():: onADReceive");
                    // The interstitial is shown as soon as it arrives; nothing else triggers
                    // display.
                    iad.show();
                }

                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG, "addInsertAd():: onNoAD error is " + error.getErrorMsg());
                    // Post-increment compares 0, 1 and 2 with 3, so at most three new requests
                    // follow, and the fourth failure stops. The counter is shared with the banner,
                    // so retries from both ads count toward the same three.
                    if (mNoADRetries++ < 3) addInsertAd();
                }
            });
            iad.loadAD();
        }
    }

    private BannerView mBannerView;
    /**
     * The counter is never reset, so the three-retry limit covers the whole life of the activity.
     */
    private int mNoADRetries = 0;  // 无广告后已重新请求的次数，最多3次

    //Banner广告位
    private void addAd() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_things);
        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
        //设置广告轮播时间，单位为s
        mBannerView.setRefresh(30);
        // Shows a close control on the banner, as the ad library provides.
        mBannerView.setShowClose(true);
        //设置广告监听器
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // A retry reloads the same banner view and uses up the shared counter, so banner
                // failures can leave no retries for the interstitial.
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
        // The banner is attached to the ad_things container before loadAD runs, so a received ad
        // has a place to appear.
        layout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window, for example
        // when the user leaves during a request.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        if (null != mBannerView) {
            // Releases the banner's resources. The interstitial is only held by a local variable
            // and has no cleanup here.
            mBannerView.destroy();
        }
        System.gc();
    }
}
