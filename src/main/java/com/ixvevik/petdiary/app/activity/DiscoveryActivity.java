/*
 * Shows a paged, pull-to-refresh list of public diary posts read through a Bmob query, opens the
 * matching detail screen on a tap, and mixes in ads. Refresh and load-more gestures post codes to
 * a Handler, which calls getInitData. getInitData shows a progress dialog and queries one page.
 * Its callback dismisses the dialog, then rebuilds or extends the shared row list that the adapter
 * displays. mCurrentPage links the two paths: a successful refresh resets it and each non-empty
 * load-more advances it. A native ad batch is loaded at start and on each refresh, and one view
 * from it becomes the list header, so tap positions are shifted by the header count.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.adapter.DiscoveryListAdapter;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.Constants;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.model.DiaryItemModel;
import com.ixvevik.petdiary.app.tools.LoadProgress;
import com.ixvevik.petdiary.app.tools.Tools;
import com.ixvevik.petdiary.app.view.SwipeRefreshView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DiscoveryActivity extends Activity implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshView.OnLoadMoreListener, NativeExpressAD.NativeExpressADListener, View.OnClickListener {
    private static final String TAG = "DiscoveryActivity";
    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;
    private DiscoveryListAdapter mDiscoveryListAdapter = null;
    /**
     * Shared with the adapter, which is built on this same list object, so the list is cleared and
     * filled in place and must not be reassigned.
     */
    private ArrayList<DiaryItemModel> mDiaryItemModelLists = null;

    /**
     * Created in initData with the default constructor, so it is bound to the thread running
     * onCreate; every dialog change and every query start goes through it.
     */
    private MyHandler mMyHandler = null;

    private Dialog mLoadProgressDialog = null;

    /**
     * Number of pages currently in the list: 1 after a successful refresh, and 1 more after each
     * load-more that returns rows.
     */
    private int mCurrentPage = 1;

    private NativeExpressAD mNativeExpressAD = null;
    /**
     * Latest batch handed over by onADLoaded; getAdView picks one view from it and destroys the
     * rest.
     */
    private List<NativeExpressADView> mNativeExpressADViewLists = new ArrayList<>();
    /**
     * The ad view now shown as the list header. It is kept so that the next batch can remove and
     * destroy it, and so that onDestroy can destroy it.
     */
    private NativeExpressADView mNativeExpressADView = null;

    /**
     * Page address opened in HtmlTuiAADActivity when the image view is tapped; an empty value
     * makes the tap do nothing.
     */
    private String mTuiAADurl = "";
    /**
     * Image address loaded as a GIF into the image view; when empty, nothing is loaded.
     */
    private String mTuiAADSucai = "";
    private ImageView mTuiAADImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(R.layout.activity_discovery);

        // Views are looked up first because initData attaches the adapter to mListView and loads
        // the image into mTuiAADImageView.
        initView();
        initData();

        if (Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView(){
        mSwipeRefreshView = (SwipeRefreshView) this.findViewById(R.id.discovery_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright, R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        // This is the same page size as the one passed to setLimit in getInitData.
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0,0);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadMoreListener(this);
        mListView = (ListView) this.findViewById(R.id.discovery_listView);
        mListView.setOnItemClickListener(this);
        mTuiAADImageView = (ImageView)this.findViewById(R.id.tuia_ad_imageview);
        mTuiAADImageView.setOnClickListener(this);
        // Keeps the ad image drawn above its sibling views in the same parent.
        mTuiAADImageView.bringToFront();
    }

    private void initData(){
        mLoadProgressDialog = LoadProgress.createDialog(DiscoveryActivity.this, getString(R.string.loading));

        mMyHandler = new MyHandler();

        mDiaryItemModelLists = new ArrayList<DiaryItemModel>();
        mDiscoveryListAdapter = new DiscoveryListAdapter(DiscoveryActivity.this,mDiaryItemModelLists);
        mListView.setAdapter(mDiscoveryListAdapter);

        // Starts the first page as a refresh: the list is empty and mCurrentPage is still 1.
        getInitData(false);

        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);
        mTuiAADSucai = GlobalInfo.getTuiAADSucai(this);
        Log.i(TAG, "mTuiAADSucai is " + mTuiAADSucai);
        if (!TextUtils.isEmpty(mTuiAADSucai)){
            Glide.with(this).load(mTuiAADSucai).asGif().fitCenter().into(mTuiAADImageView);
        }
    }

    /**
     * Rows come in pages of 20, newest first, public posts only. A refresh (isMore false) replaces
     * the old rows when its result arrives; on an error they stay.
     */
    private void getInitData(final boolean isMore){
        // Code 1002 shows the progress dialog via the handler. The matching 1003 is posted first
        // thing in the query callback, on success and on error alike.
        Message msg = new Message();
        msg.arg1 = 1002;
        mMyHandler.sendMessage(msg);

        BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
        query.order("-createdAt");
        query.addWhereEqualTo("isPublic", true);
        query.setLimit(Constants.LIST_LOAD_NUMBER);
        if (isMore){
            // Skips the pages already shown: with mCurrentPage 1 the query skips one page and
            // fetches the second, and after that load mCurrentPage is 2, so the next load-more
            // skips two pages.
            query.setSkip(Constants.LIST_LOAD_NUMBER * mCurrentPage);
        }
        query.findObjects(new FindListener<PetDiaryLists>() {
            @Override
            public void done(List<PetDiaryLists> list, BmobException e) {
                Message msg = new Message();
                msg.arg1 = 1003;
                mMyHandler.sendMessage(msg);

                if (e == null){
                    // The old rows are cleared only here, inside the success branch, so a failed
                    // refresh leaves them in place.
                    if (!isMore) {
                        mDiaryItemModelLists.clear();
                        mCurrentPage = 1;
                    }
                    // An empty result adds nothing and leaves mCurrentPage as it was, so the next
                    // load-more asks for the same skip again; after a refresh an empty result
                    // still leaves the list cleared.
                    if (list.size() > 0){
                        if (isMore){
                            mCurrentPage ++;
                        }
                        // Copies every server field into a model, including the fields used only
                        // by the lost-pet, experience and walk-dog types, so that the adapter and
                        // the click handler can read the type from the model.
                        for (int i = 0; i < list.size(); i ++){
                            DiaryItemModel model = new DiaryItemModel();
                            model.setDiscovery_type(list.get(i).getDiscovery_type());
                            model.setUser_name(list.get(i).getUser_name());
                            model.setDetail_id(list.get(i).getObjectId());
                            model.setPet_name(list.get(i).getPet_name());
                            model.setPet_head_image_url(list.get(i).getPet_head_image_url());
                            model.setPet_birhtday(list.get(i).getPet_birhtday());
                            model.setRelease_title(list.get(i).getRelease_title());
                            model.setPet_image_urls(list.get(i).getPet_image_urls());
                            model.setPosition(list.get(i).getPosition());
                            model.setRelease_time(list.get(i).getCreatedAt());
                            model.setPublic(list.get(i).isPublic());

                            // miss_pet
                            model.setMiss_pet_address(list.get(i).getMiss_pet_address());
                            model.setMiss_pet_describe(list.get(i).getMiss_pet_describe());
                            model.setMiss_pet_time(list.get(i).getMiss_pet_time());

                            // experience
                            model.setRelease_experience_content(list.get(i).getExperience_content());
                            // walk_dog
                            model.setWalk_dog_time(list.get(i).getWalk_dog_time());
                            model.setWalk_dog_address(list.get(i).getWalk_dog_address());
                            model.setWalk_dog_connecter(list.get(i).getWalk_dog_connecter());

                            mDiaryItemModelLists.add(model);
                        }

                        if (Tools.isShowAd()) {
                            Random rand = new Random();
                            // nextInt(5) returns 0 to 4, so an interstitial is tried on about one
                            // in five successful non-empty loads.
                            if ((rand.nextInt(5)) == 2) {
                                addInsertAd();
                            }
                        }
                    }
                    // Runs after every successful query, including empty ones, so a cleared list
                    // is redrawn too.
                    mDiscoveryListAdapter.notifyDataSetChanged();
                }
                else{
                    Log.e(TAG, "失败："+ e.getMessage() +","+e.getErrorCode());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tuia_ad_imageview:
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent intent = new Intent(DiscoveryActivity.this, HtmlTuiAADActivity.class);
                    intent.putExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD", mTuiAADurl);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        // The reload is queued through the handler as code 1000, which calls getInitData(false) on
        // the handler's thread.
        mMyHandler.sendMessage(msg);

        // The swipe spinner is stopped at once; the progress dialog shown by getInitData stands in
        // for it while the query runs.
        mSwipeRefreshView.setRefreshing(false);

        if (Tools.isShowAd() && mNativeExpressAD != null){
            // A new batch of 3 ads is requested on each refresh, and onADLoaded swaps the header
            // view.
            mNativeExpressAD.loadAD(3);
        }
    }

    @Override
    public void onLoadMore() {
        Message msg = new Message();
        msg.arg1 = 1001;
        // Code 1001 queues getInitData(true), and the loading footer is closed straight away, as
        // in onRefresh.
        mMyHandler.sendMessage(msg);

        mSwipeRefreshView.setLoading(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions count the ad header view, so the header count is subtracted to index the row
        // list. With one header, position 3 maps to row 2; the header itself cannot be clicked, as
        // it was added as not selectable.
        int headViewCount = mListView.getHeaderViewsCount();
        Log.i(TAG, "onItemClick():: headViewCount is " + headViewCount);
        // Guards against an index past the end of the row list, for example while a refresh has
        // just cleared it.
        if (!mDiaryItemModelLists.isEmpty() && (position - headViewCount) < mDiaryItemModelLists.size()) {
            Log.i(TAG, "onItemClick():: position is " + (position - headViewCount));
            DiaryItemModel item = mDiaryItemModelLists.get(position - headViewCount);
            if (item != null) {
                // The post type read from the server picks the detail screen. Each screen gets the
                // post's object id under the same extra key, and an unknown type opens nothing.
                switch (item.getDiscovery_type()) {
                    case 0: // 日记
                        Intent intent0 = new Intent(DiscoveryActivity.this, DiaryDetailActivity.class);
                        intent0.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", item.getDetail_id());
                        startActivity(intent0);
                        break;
                    case 1: // 经验
                        Intent intent1 = new Intent(DiscoveryActivity.this, ExperienceDetailActivity.class);
                        intent1.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", item.getDetail_id());
                        startActivity(intent1);
                        break;
                    case 2: // 寻宠
                        Intent intent2 = new Intent(DiscoveryActivity.this, FindPetDetailActivity.class);
                        intent2.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", item.getDetail_id());
                        startActivity(intent2);
                        break;
                    case 3: // 遛狗
                        Intent intent3 = new Intent(DiscoveryActivity.this, WalkDogDetailActivity.class);
                        intent3.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", item.getDetail_id());
                        startActivity(intent3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dispatches on arg1 rather than on what: 1000 and 1001 start a refresh or a load-more, and
     * 1002 and 1003 show or hide the loading dialog.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:// 刷新
                    getInitData(false);
                    break;
                case 1001:// 加载更多
                    getInitData(true);
                    break;
                case 1002:// 加载进度显示
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1003:// 加载进度消失
                    // Checks isShowing so that a 1003 without a shown dialog does nothing.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Activity onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so that it does not stay attached to the window of an activity that
        // is going away.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }

        // Only the header ad view is destroyed here; getAdView has already destroyed the other
        // views of its batch.
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }

        System.gc();
    }

    /**
     * 插屏广告
     */
    private void addInsertAd(){
        // Nothing is requested unless this second switch is on, so the caller's random draw only
        // gives a chance of an interstitial.
        if (Tools.isShowInsertAd()) {
            final InterstitialAD iad = new InterstitialAD(DiscoveryActivity.this, "YOUR_GDT_APP_ID", "YOUR_INSERT_AD_POS_ID");
            iad.setADListener(new AbstractInterstitialADListener() {

                @Override
                public void onADReceive() {
                    Log.i(TAG, "addInsertAd():: onADReceive");
                    // The ad is shown as soon as it arrives; iad is final so that the listener can
                    // reach it.
                    iad.show();
                }

                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG, "addInsertAd():: onNoAD error is " + error.getErrorMsg());

                    // When no ad is available, a new InterstitialAD is built and requested again
                    // through this same method.
                    addInsertAd();

                }
            });
            iad.loadAD();
        }
    }

    /**
     * 原生模板广告
     */
    private void addAd(){
        // This activity is the listener, so results arrive in onADLoaded or onNoAD below.
        mNativeExpressAD = new NativeExpressAD(this, getMyADSize(),
                "YOUR_GDT_APP_ID",
                "YOUR_NATIVE_AD_POS_ID", this);
        mNativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true) // 静音播放
                .build());
        mNativeExpressAD.loadAD(3);
    }

    // 宽度 -1 表示广告宽度充满容器，高度 -2 表示高度随宽度自动适配
    private ADSize getMyADSize() {
        //宽度是 - 1，说明广告会填充满屏幕的展示宽度
        int w = -1;
        // 广告的高度是 - 2，广告会根据宽度的设置自动对宽高比进行匹配。
        int h = -2;
        return new ADSize(w, h);
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));
        // A failed request immediately asks for another batch of 3.
        mNativeExpressAD.loadAD(3);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());

        // The field is replaced by the new batch; views of the previous batch were already
        // destroyed, apart from the header view, which getAdView handles next.
        mNativeExpressADViewLists = adList;

        getAdView();
    }

    private void getAdView(){
        if (mNativeExpressADViewLists.size() > 0) {
            // The previous header is taken off the list before it is destroyed, so the list never
            // holds a destroyed view.
            if (mListView.getHeaderViewsCount() > 0) {
                mListView.removeHeaderView(mNativeExpressADView);
            }
            if (mNativeExpressADView != null) {
                mNativeExpressADView.destroy();
            }

            Random rand = new Random();
            // Picks one view of the batch at random; for a batch of 3, i is 0, 1 or 2.
            int i = rand.nextInt(mNativeExpressADViewLists.size());
            mNativeExpressADView = mNativeExpressADViewLists.get(i);
            // The views of the batch that are not shown are destroyed now.
            for (NativeExpressADView adView : mNativeExpressADViewLists) {
                if (adView != mNativeExpressADView) {
                    adView.destroy();
                }
            }
            mNativeExpressADView.render(); // 必须调用 render
            // Added as a header that is not selectable, which is why onItemClick subtracts the
            // header count.
            mListView.addHeaderView(mNativeExpressADView, null, false);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    private long exitTime = 0;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                || keyCode == KeyEvent.KEYCODE_HOME) {
            // First press shows the toast and records the time; a second press within 2000 ms
            // finishes. Pressing at 1000 ms and again at 2500 ms finishes, while a second press at
            // 3200 ms only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling never runs for these
            // two keys.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }
}
