/*
 * Shows the signed-in user's own published diary posts in a pull-to-refresh list with load-more
 * paging, fetched from Bmob newest first, and opens a detail screen chosen by post type when a row
 * is tapped. Every fetch, whether from onResume, a pull or a load-more, goes through MyHandler as
 * a message, and the handler also shows and hides the shared progress dialog around the query.
 * Results are copied into mDiaryItemModelLists, the same list the adapter holds, so
 * notifyDataSetChanged is enough to redraw. When Tools.isShowAd() allows it, a native ad is loaded
 * as a list header and an interstitial may be shown after a load, while a fixed image banner opens
 * a web page taken from stored settings.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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

/**
 * Acts as its own listener for list taps, pull-to-refresh, load-more, native ad callbacks and
 * clicks, so all these callbacks share the fields below on one instance.
 */
public class MyReleaseRecordActivity extends Activity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.OnLoadMoreListener, NativeExpressAD.NativeExpressADListener, View.OnClickListener {

    private static final String TAG = "MyReleaseRecordActivity";

    private ImageView mBackImageView = null;

    private SwipeRefreshView mSwipeRefreshView = null;

    private ListView mListView = null;

    private DiscoveryListAdapter mDiscoveryListAdapter = null;

    /**
     * Backing list handed to the adapter in initData; it is changed in place and only assigned
     * there, since the adapter keeps this reference.
     */
    private ArrayList<DiaryItemModel> mDiaryItemModelLists = null;

    /**
     * Created in initData on the thread running onCreate, so its messages are handled there; arg1
     * codes 1000 to 1003 select refresh, load more, show dialog and hide dialog.
     */
    private MyHandler mMyHandler = null;

    private Dialog mLoadProgressDialog = null;

    /**
     * Number of pages of LIST_LOAD_NUMBER rows already shown; a load-more skips mCurrentPage times
     * that many rows, and a full reload sets it back to 1.
     */
    private int mCurrentPage = 1;

    private NativeExpressAD mNativeExpressAD = null;

    /**
     * New ad requests made after a no-ad callback, at most 3.
     */
    private int mNoADRetries = 0;

    /**
     * Latest batch delivered to onADLoaded; getAdView picks one view from it at random.
     */
    private List<NativeExpressADView> mNativeExpressADViewLists = new ArrayList<>();

    /**
     * The ad currently added as the list's header view, kept so it can be removed and destroyed
     * when a new batch arrives or the activity ends.
     */
    private NativeExpressADView mNativeExpressADView = null;

    /**
     * Page address opened by the image banner; while it is empty, tapping the banner does nothing.
     */
    private String mTuiAADurl = "";

    /**
     * Image source for the banner, loaded as a GIF; when empty, no image is loaded into the banner
     * here.
     */
    private String mTuiAADSucai = "";

    private ImageView mTuiAADImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_release_record);

        // initView must run first, because initData attaches the adapter to mListView and loads an
        // image into mTuiAADImageView.
        initView();
        initData();

        // No list query starts here; the first load happens in onResume, which always follows
        // onCreate.
        if (Tools.isShowAd())
            addAd();
    }

    private void initView(){

        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mSwipeRefreshView = (SwipeRefreshView)findViewById(R.id.record_SwipeRefreshView);
        //设置顶部刷新时，中间显示的颜色。
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme,android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        // Uses the same page size as the query limit in getInitData.
        mSwipeRefreshView.setItemCount(Constants.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0, 0);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadMoreListener(this);

        mListView = (ListView)findViewById(R.id.record_listView);
        mListView.setOnItemClickListener(this);

        mTuiAADImageView = (ImageView)findViewById(R.id.tuia_ad_imageview);
        mTuiAADImageView.setOnClickListener(this);
        // Raised above its siblings so the banner draws over the list.
        mTuiAADImageView.bringToFront();
    }

    private void initData(){

        // One dialog is reused for every load and is shown or hidden only through MyHandler
        // messages 1002 and 1003.
        mLoadProgressDialog = LoadProgress.createDialog(this,getString(R.string.loading));
        mMyHandler = new MyHandler();
        mDiaryItemModelLists = new ArrayList<>();
        mDiscoveryListAdapter = new DiscoveryListAdapter(this,mDiaryItemModelLists);
        mListView.setAdapter(mDiscoveryListAdapter);

        mTuiAADurl = GlobalInfo.getTuiAADurl(this);
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);

        mTuiAADSucai = GlobalInfo.getTuiAADSucai(this);
        Log.i(TAG,"mTuiAADSucai is " + mTuiAADSucai);
        if (!TextUtils.isEmpty(mTuiAADSucai))
            Glide.with(this)
                    .load(mTuiAADSucai)
                    .asGif()
                    .fitCenter()
                    .into(mTuiAADImageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page each time the screen comes back to the foreground, so the
        // list is refetched after returning from a detail screen and pages added by load-more are
        // dropped.
        getInitData(false);
    }

    /**
     * With isMore false the first page is fetched and replaces the list; with true the next page
     * is appended.
     */
    private void getInitData(final boolean isMore){

        // Shows the progress dialog before the query starts; message 1003 in the callback hides it
        // whether the query succeeds or fails.
        Message msg = new Message();
        msg.arg1 = 1002;
        mMyHandler.sendMessage(msg);

        BmobQuery<PetDiaryLists> query = new BmobQuery<PetDiaryLists>();
        query.order("-createdAt");
        // Only posts by the stored user name, with discovery_type 0 left out; onItemClick handles
        // types 1 to 3.
        query.addWhereEqualTo("user_name", GlobalInfo.getUserName(this));
        query.addWhereNotEqualTo("discovery_type",0);
        query.setLimit(Constants.LIST_LOAD_NUMBER);
        // Example with a page size of 10: after the first load mCurrentPage is 1, so load-more
        // skips 10 and gets rows 11 to 20, then the page becomes 2 and the next skip is 20.
        if (isMore)
            query.setSkip(mCurrentPage*Constants.LIST_LOAD_NUMBER);
        query.findObjects(new FindListener<PetDiaryLists>() {
            @Override
            public void done(List<PetDiaryLists> list, BmobException e) {

                Message msg = new Message();
                msg.arg1 = 1003;
                mMyHandler.sendMessage(msg);

                if (e == null){
                    // The list is cleared only after a successful reload, so a failed refresh
                    // keeps the rows already shown.
                    if (!isMore) {
                        mDiaryItemModelLists.clear();
                        mCurrentPage = 1;
                    }
                    // An empty result leaves mCurrentPage unchanged, so the next load-more asks
                    // for the same offset again.
                    if (list.size() > 0){
                        if (isMore)
                            mCurrentPage = mCurrentPage+1;
                        // Copies each Bmob row into a DiaryItemModel; the object id becomes the
                        // detail id passed on to the detail screens.
                        for (int i =0;i<list.size();i++){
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
                            model.setMiss_pet_address(list.get(i).getMiss_pet_address());
                            model.setMiss_pet_describe(list.get(i).getMiss_pet_describe());
                            model.setMiss_pet_time(list.get(i).getMiss_pet_time());
                            model.setRelease_experience_content(list.get(i).getExperience_content());
                            model.setWalk_dog_time(list.get(i).getWalk_dog_time());
                            model.setWalk_dog_address(list.get(i).getWalk_dog_address());
                            model.setWalk_dog_connecter(list.get(i).getWalk_dog_connecter());
                            mDiaryItemModelLists.add(model);
                        }

                        if(Tools.isShowAd()){
                            // nextInt(5) gives 0 to 4, so on about one load in five that returns
                            // rows an interstitial is requested.
                            int rand_num = new Random().nextInt(5);
                            if (rand_num == 2)
                                addInsertAd();
                        }
                    }
                    // Runs on every successful query, including an empty one, so a reload that
                    // finds nothing clears the shown list.
                    mDiscoveryListAdapter.notifyDataSetChanged();
                }else{
                    // Failures are only logged; the list and page counter stay as they were.
                    Log.e(TAG,"失败："+e.getMessage()+","+e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.tuia_ad_imageview:
                // Opens the web page only when an address is stored, passing it under this extra
                // key.
                if (!TextUtils.isEmpty(mTuiAADurl)){
                    Intent intent = new Intent(this, HtmlTuiAADActivity.class);
                    intent.putExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD",mTuiAADurl);
                    this.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        mMyHandler.sendMessage(msg);
        // The swipe spinner is stopped at once; load progress is shown by the dialog instead.
        mSwipeRefreshView.setRefreshing(false);

        if(Tools.isShowAd()){
            // A pull also asks for a new native ad batch, and onADLoaded then swaps the list
            // header.
            if (mNativeExpressAD != null)
                mNativeExpressAD.loadAD(3);
        }
    }

    @Override
    public void onLoadMore() {
        Message msg = new Message();
        msg.arg1 = 1001;
        mMyHandler.sendMessage(msg);
        // As in onRefresh, the loading footer stops at once and the append runs through message
        // 1001.
        mSwipeRefreshView.setLoading(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions count header rows, so the header count is subtracted to index the diary list;
        // e.g. with the ad header present, tapping the first diary row gives position 1 and index
        // 0.
        int headViewCount = mListView.getHeaderViewsCount();
        Log.i(TAG,"onItemClick():: headViewCount is "+headViewCount);
        if (!mDiaryItemModelLists.isEmpty()&&mDiaryItemModelLists.size()>(position-headViewCount)){
            Log.i(TAG,"onItemClick():: position is "+(position-headViewCount));
            DiaryItemModel item = mDiaryItemModelLists.get(position-headViewCount);
            if (item != null){
                // Each type opens its own detail screen with the post's object id; any other type
                // is ignored.
                switch (item.getDiscovery_type()){
                    case 1:
                        Intent intent1 = new Intent(this, MyReleaseExperienceActivity.class);
                        intent1.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID",item.getDetail_id());
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(this, MyReleaseFindPetActivity.class);
                        intent2.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID",item.getDetail_id());
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(this, MyWalkDogActivity.class);
                        intent3.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID",item.getDetail_id());
                        startActivity(intent3);
                        break;
                }
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes are ignored.
            switch (msg.arg1) {
                case 1000:
                    getInitData(false);
                    break;
                case 1001:
                    getInitData(true);
                    break;
                case 1002:
                    if (mLoadProgressDialog != null)
                        mLoadProgressDialog.show();
                    break;
                case 1003:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing())
                        mLoadProgressDialog.dismiss();
                    break;
            }
        }
    }

    private void addInsertAd(){

        // A further gate on top of Tools.isShowAd, which getInitData has already checked.
        if (Tools.isShowInsertAd()){
            final InterstitialAD iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_INSERT_POS_ID");
            iad.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Log.i(TAG, "addInsertAd():: onADReceive");
                    // The interstitial is shown as soon as it arrives, over this screen.
                    iad.show();
                }
                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG, "addInsertAd():: onNoAD error is " + error.getErrorMsg());
                    // Uses the same counter as the native ad's onNoAD, so the retries are shared
                    // between both ad kinds for the life of the activity; it is never reset.
                    if (mNoADRetries++ < 3) addInsertAd();
                }
            });
            iad.loadAD();
        }
    }

    private void addAd(){
        // The activity is both the context and the listener, so results arrive in onADLoaded and
        // onNoAD below.
        mNativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_GDT_APP_ID", "YOUR_GDT_NATIVE_POS_ID", this); // 这里的Context必须为Activity
        mNativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0) // WIFI环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        // First native ad request; later ones come from onRefresh and from onNoAD retries.
        mNativeExpressAD.loadAD(3);
    }

    private ADSize getMyADSize() {
        int w = -1 ;
        int h = -2 ;
        return new ADSize(w, h);
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
        // Post-increment lets the values 0, 1 and 2 pass, so at most three more loads follow
        // failures, counted together with addInsertAd's retries.
        if (mNoADRetries++ < 3) mNativeExpressAD.loadAD(3);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());

        // Replaces the previous batch, whose views getAdView already destroyed except the one
        // still shown, which getAdView destroys next.
        mNativeExpressADViewLists = adList;

        getAdView();
    }

    private void getAdView(){
        // An empty batch keeps the current header ad.
        if (mNativeExpressADViewLists.size() > 0){
            // The ad is the only header this code adds, so any header present is the previous ad,
            // and it is removed before being destroyed.
            if (mListView.getHeaderViewsCount() > 0){
                mListView.removeHeaderView(mNativeExpressADView);
            }

            if (mNativeExpressADView != null)
                mNativeExpressADView.destroy();

            Random rand = new Random();
            int i = rand.nextInt(mNativeExpressADViewLists.size());
            mNativeExpressADView = mNativeExpressADViewLists.get(i);
            // Rendered before being added as the header; the outcome only reaches the logging
            // callbacks below.
            mNativeExpressADView.render();

            // Added with no data and as not selectable, so it sits above the diary rows and shifts
            // their positions by one.
            mListView.addHeaderView(mNativeExpressADView,null,false);

            // The other ads of this load are never shown, so they are released at once.
            for (NativeExpressADView adView : mNativeExpressADViewLists)
                if (adView != mNativeExpressADView) adView.destroy();
        }
    }

    /**
     * This and the remaining ad callbacks only log and leave the list unchanged.
     */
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
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing before the window goes away avoids a
        // leaked-window error.
        if(mLoadProgressDialog != null&&mLoadProgressDialog.isShowing())
            mLoadProgressDialog.dismiss();

        // Only the shown ad needs releasing here; the rest of its batch was destroyed in
        // getAdView.
        if (mNativeExpressADView != null)
            mNativeExpressADView.destroy();

        // Only a hint to the VM; no cleanup depends on it.
        System.gc();
    }
}
