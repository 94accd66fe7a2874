/*
 * Shows one diary entry's detail with its comment list below, and lets the user post a new
 * comment. Startup fills the list header from a single-object query keyed by an id from the
 * launching intent; only after that query succeeds is the comment list fetched. Every step goes
 * through the MyHandler message codes: 1003 shows the progress dialog, 1004 hides it, 1002 loads
 * the comments and 1000 reloads the entry. When Tools allows ads, a banner is attached at startup
 * and an interstitial may appear after the entry loads; both share one no-fill retry counter.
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

import com.ixvevik.petdiary.app.R;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExperienceDetailActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ExperienceDetail";
    /* UI Object */
    private ImageView mBackImageView = null;

    /* Data Object */
    private String mDetailId = "";
    /**
     * Pull-to-refresh container; a pull reloads the entry and then its comments.
     */
    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;
    private ReplyListAdapter mReplyListAdapter = null;
    /**
     * Backing list shared by reference with mReplyListAdapter; it is cleared and refilled in
     * place, so the adapter sees changes after notifyDataSetChanged.
     */
    private ArrayList<ReplyItemModel> mReplyItemModelLists = null;
    private TextView release_time_tv;
    private TextView release_title_tv;
    private TextView experience_tv;

    /**
     * Created on the main thread in initData, so its messages run there; it must exist before
     * getInitData is first called.
     */
    private MyHandler mMyHandler = null;

    private EditText mCommentEditText = null;
    private Button mCommentButton = null;
    /**
     * Progress dialog created once in initData and reused by every 1003/1004 pair.
     */
    private Dialog mLoadProgressDialog = null;

    /* ListView HeadView */
    private View mHeadView = null;

    /* Add AD */
    private BannerView mBannerView = null;
    /**
     * Shared by the banner and interstitial listeners, so their no-fill retries draw on one
     * budget: values 0, 1 and 2 pass the check and each becomes one more, and the fourth no-fill
     * finds 3 and stops.
     */
    private int mNoADRetries = 0;  // new ad requests made after a no-ad callback, at most 3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_experience_detail);
        // Views must be found before initData, which binds the adapter to mListView and starts the
        // query that writes to the header TextViews.
        initView();
        initData();
        if (Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mCommentEditText = (EditText) findViewById(R.id.comment_edittext);
        mCommentButton = (Button) findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);

        /* headview init */
        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_detail_experience_headview, null, false);
        release_time_tv = (TextView) mHeadView.findViewById(R.id.release_time_TextView);
        release_title_tv = (TextView) mHeadView.findViewById(R.id.title_TextView);
        experience_tv = (TextView) mHeadView.findViewById(R.id.experience_TextView);

        mSwipeRefreshView = (SwipeRefreshView)findViewById(R.id.reply_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);

        mSwipeRefreshView.measure(0,0);
        mSwipeRefreshView.setOnRefreshListener(this);

        mListView = (ListView)findViewById(R.id.reply_listView);
        // Added as a non-selectable header, and before setAdapter in initData, which older
        // ListView versions require.
        mListView.addHeaderView(mHeadView, null, false);

    }

    private void initData() {
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));
        /* 获得从上一界面传递过来的detailId */
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // With no extras or no such key, mDetailId stays the empty string.
                mDetailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
                Log.i(TAG, "mDetailId is " + mDetailId);
            }
        }
        mMyHandler = new MyHandler();
        mReplyItemModelLists = new ArrayList<>();
        mReplyListAdapter = new ReplyListAdapter(this, mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);
        getInitData();
    }

    /**
     * Shows the dialog, loads the entry by mDetailId and, on success, fills the header and posts
     * 1002 so comments load next; on failure it posts 1004 to hide the dialog.
     */
    private void getInitData() {
        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);
        Log.i(TAG, "mDetailId is " + mDetailId);
        BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
        query.getObject(mDetailId, new QueryListener<PetDiaryLists>() {
            @Override
            public void done(PetDiaryLists currentItem, BmobException e) {
                if(e == null) {
                    /* 成功读取单条数据 */
                    release_time_tv.setText(currentItem.getCreatedAt());
                    release_title_tv.setText(currentItem.getRelease_title());
                    experience_tv.setText(currentItem.getExperience_content());

                    /* 根据概率展示插屏广告 */
                    if (Tools.isShowAd()) {
                        // nextInt(5) gives 0 to 4, so matching 2 shows an interstitial on about
                        // one load in five.
                        int number = new Random().nextInt(5);
                        if (number == 2) {
                            addInsertAd();
                        }
                    }

                    // Posted without a 1004 first: getReplyLists shows the dialog again and hides
                    // it when its own query ends.
                    Message msg = new Message();
                    msg.arg1 = 1002;
                    mMyHandler.sendMessage(msg);
                } else {
                    /* 网络连接失败或者内容获取失败 */
                    Message msgH = new Message();
                    msgH.arg1 = 1004;
                    mMyHandler.sendMessage(msgH);
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_imageView:
                /* 结束当前Activity */
                finish();
                break;
            case R.id.send_button:
                gotoComment();
                break;
        }
    }

    /**
     * Rejects empty text with a toast; otherwise saves a comment tied to this entry and the stored
     * user name, then reloads the list so the new comment appears.
     */
    private void gotoComment() {
        if (TextUtils.isEmpty(mCommentEditText.getText().toString())) {
            Toast.makeText(ExperienceDetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            /* show progress bar and comment in background */
            Message msg = new Message();
            msg.arg1 = 1003;
            mMyHandler.sendMessage(msg);
            /* comment now */
            CommentLists commentLists = new CommentLists();
            commentLists.setDetailId(mDetailId);
            commentLists.setComment_username(GlobalInfo.getUserName(ExperienceDetailActivity.this));
            commentLists.setCommentContent(mCommentEditText.getText().toString() + "");

            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    Message msg = new Message();
                    // Dismissed before the result is checked, so the dialog closes on success and
                    // on failure.
                    msg.arg1 = 1004;
                    mMyHandler.sendMessage(msg);
                    if (e == null) {
                        /* comment success */
                        Toast.makeText(ExperienceDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        /* 获得心得详情评论 */
                        getReplyLists();
                        // The input is cleared only after a successful save, so a failed comment
                        // keeps its text for another try.
                        mCommentEditText.setText("");
                    } else {
                        Toast.makeText(ExperienceDetailActivity.this, "评论失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Fetches every comment whose detailId matches this entry, newest first ("-createdAt"), and
     * rebuilds the list from them.
     */
    private void getReplyLists() {
        Message msg = new Message();
        msg.arg1 = 1003;
        mMyHandler.sendMessage(msg);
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
                    // Cleared before refilling, so repeat loads replace the list rather than
                    // append; an empty result leaves an empty list.
                    mReplyItemModelLists.clear();
                    for (int i = 0; i < list.size(); i ++) {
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
                    Toast.makeText(ExperienceDetailActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Queues a full reload (1000) and stops the spinner at once; the progress dialog then stands
     * in as the loading indicator.
     */
    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);
        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Checks isShowInsertAd again on every call, including no-fill retries, and creates a new
     * InterstitialAD object each time.
     */
    private void addInsertAd() {
        if(Tools.isShowInsertAd()) {
            final InterstitialAD iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
            AbstractInterstitialADListener adListener = new AbstractInterstitialADListener() {

                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG, "addInsertAd():: onNoAD error is " + error.getErrorMsg());
                    // With no fill, a new interstitial is requested while retries are left, and
                    // isShowInsertAd is checked again each time.
                    if (mNoADRetries++ < 3) addInsertAd();
                }

                @Override
                public void onADReceive() {
                    Log.i(TAG, "addInsertAd():: onADReceive");
                    // Shown as soon as it arrives, on top of the detail screen.
                    iad.show();
                }
            };
            iad.setADListener(adListener);
            iad.loadAD();
        }
    }

    /**
     * Builds a banner inside the ad_things layout and starts loading it; it is kept in a field so
     * onDestroy can release it.
     */
    private void addAd() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.ad_things);
        mBannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
        // 设置广告轮播时器为30s
        mBannerView.setRefresh(30);
        // 显示广告关闭按钮
        mBannerView.setShowClose(true);

        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD，eCode=" + error.getErrorCode());
                // With no fill, the same banner view is asked to load again while retries are left.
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
        // Attached to the layout before loadAD, so a received ad shows in place.
        container.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        if (mBannerView != null) {
            // Releases the banner's resources; it is null when ads were off at startup.
            mBannerView.destroy();
        }
        System.gc();
    }

    /**
     * Dispatches on arg1 rather than what; codes without a case (such as 1001) are ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    getInitData();
                    break;
                case 1002:
                    getReplyLists();
                    break;
                case 1003:
                    // Showing a dialog for an activity that is finishing can fail with a bad
                    // window token, so the show is skipped then.
                    if (!isFinishing()) {
                        /* show progress bar */
                        if (mLoadProgressDialog != null)
                            mLoadProgressDialog.show();
                    }
                    break;
                case 1004:
                    /* dismiss progress bar */
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing())
                        mLoadProgressDialog.dismiss();
                    break;
            }
        }
    }
}
