/*
 * Lets the user compose a dog-walking post with a title, time, place, contact and up to nine
 * gallery photos, and publish it to Bmob. Picked photos go into mMediaBeanList, which the grid
 * shows; tapping a photo opens it full-screen in a popup where it can be deleted. Publishing runs
 * through MyHandler messages keyed on arg1: 1000 shows the progress dialog, and 1002 starts a
 * worker thread that shrinks and batch-uploads the photos and then saves a PetDiaryLists record.
 * The upload and save callbacks post 1004 on success, which closes the screen, or 1005 on failure,
 * which shows an error toast. A single Baidu location request started in onCreate fills mPosition,
 * the coordinates and the address field, and the saved record reads these values.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;
import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.adapter.ReleaseDiaryListAdapter;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;
import com.ixvevik.petdiary.app.dialog.MessageDialog;
import com.ixvevik.petdiary.app.tools.LoadProgress;
import com.ixvevik.petdiary.app.tools.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ReleaseWalkDogActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, BDLocationListener {

    private static final String TAG = "ReleaseWalkDogActivity";
    private ImageView mBackImageView = null;
    private TextView mAddImageTextView = null;
    /**
     * Photos picked so far, in grid order. The same list object is handed to the grid adapter in
     * initData, and each add or remove here is followed by notifyDataSetChanged so the grid
     * matches it.
     */
    private List<MediaBean> mMediaBeanList = null;
    private EditText mWalkTitleEditText = null;
    private EditText mWalkTimeEditText = null;
    private EditText mWalkAddressEditText = null;
    private EditText mConnectMeEditText = null;
    private Dialog mLoadProgressDialog = null;
    private MyHandler mMyHandler = null;
    private View mParentView = null;

    private PopupWindow mImagePopWindow = null;
    private ImageView mBigImageView = null;
    private Button mDeleteButton = null;
    /**
     * Index of the photo last opened in the popup. The delete button removes the entry at this
     * index, so it must be set before the popup is shown.
     */
    private int mCurrentSelectImagePosition = 0;
    private Button mReleaseButton = null;
    private GridView mImageGridView = null;
    private ReleaseDiaryListAdapter mReleaseDiaryListAdapter = null;
    private Dialog mQuitDialog = null;
    /**
     * Set by the upload and save callbacks just before they post 1004 or 1005, then shown as the
     * toast text when the handler processes that message.
     */
    private String mToastTip = "";

    public LocationClient mLocationClient = null;
    /**
     * The latitude, the longitude and mPosition below are filled only by onReceiveLocation. If the
     * user publishes before a location fix arrives, the record is saved with 0.0 coordinates and
     * the initial value of mPosition.
     */
    private double mLatitude;
    private double mLongitude;
    private String mPosition = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_release_walk_dog);
        // Order matters: initData uses the grid found by initView, and initLocation runs last
        // because onReceiveLocation writes into the address field.
        initView();
        initData();
        initLocation();
    }

    private void initView(){
        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mAddImageTextView = (TextView)findViewById(R.id.add_image_textView);
        mAddImageTextView.setOnClickListener(this);
        // The root content view, used only as the anchor that the photo popup is shown against.
        mParentView = findViewById(android.R.id.content);
        mWalkTitleEditText = (EditText)findViewById(R.id.release_title_editText);
        mWalkTimeEditText = (EditText)findViewById(R.id.walk_time_editText);
        mWalkAddressEditText = (EditText)findViewById(R.id.walk_address_editText);
        mConnectMeEditText = (EditText)findViewById(R.id.connect_me_editText);
        mReleaseButton = (Button)findViewById(R.id.upload_server_button);
        mReleaseButton.setOnClickListener(this);
        mImageGridView = (GridView)findViewById(R.id.images_GridView);
        mImageGridView.setOnItemClickListener(this);
    }

    private void initData(){
        mMediaBeanList = new ArrayList<MediaBean>();
        mReleaseDiaryListAdapter = new ReleaseDiaryListAdapter(this, mMediaBeanList);
        mImageGridView.setAdapter(mReleaseDiaryListAdapter);
        mReleaseDiaryListAdapter.notifyDataSetChanged();

        // Full-screen photo viewer. A tap anywhere on its background closes it, just like a tap on
        // the image itself.
        View showImageView = LayoutInflater.from(this).inflate(R.layout.activity_show_release_image, null, false);
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImagePopWindow!=null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        mImagePopWindow = new PopupWindow(showImageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // A background drawable is set so that touches outside the popup can dismiss it.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);
        mBigImageView = (ImageView)showImageView.findViewById(R.id.show_imageView);
        mBigImageView.setOnClickListener(this);
        mDeleteButton = (Button)showImageView.findViewById(R.id.delete_btn);
        mDeleteButton.setOnClickListener(this);
        // Created once here and only shown when message 1000 is handled; cases 1004 and 1005 and
        // the back key dismiss it.
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_uploading));
        mMyHandler = new MyHandler();
    }

    /**
     * Created in initData on the main thread, so handleMessage runs on the UI thread. Background
     * upload and save callbacks post here instead of touching views directly. Each case is chosen
     * by msg.arg1, not msg.what.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1000:
                    if (mLoadProgressDialog!=null){
                        mLoadProgressDialog.show();
                    }
                    break;

                case 1002:
                    // The upload runs on a new thread so that shrinking images and starting the
                    // batch upload do not block the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // filePaths has the same length and order as mMediaBeanList. Each
                            // entry is the path that Tools.getSmallBitmap returns for that photo's
                            // original path.
                            final String[] filePaths = new String[mMediaBeanList.size()];
                            for (int i=0; i<mMediaBeanList.size(); i++){
                                String path = Tools.getSmallBitmap(mMediaBeanList.get(i).getOriginalPath());
                                Log.i(TAG, "path = is " + path);
                                filePaths[i] = path;
                            }

                            BmobFile.uploadBatch(filePaths, new UploadBatchListener() {
                                @Override
                                public void onSuccess(List<BmobFile> files, List<String> urls) {
                                    // The record is built only when the number of returned URLs
                                    // equals the number of files sent. If the counts differ, no
                                    // message is posted from this callback.
                                    if (urls.size()==filePaths.length){
                                        StringBuffer sb = new StringBuffer();
                                        // The URLs are joined with ';' and no trailing separator.
                                        // For example, three URLs a, b and c give "a;b;c".
                                        for (int j=0; j<urls.size(); j++){
                                            sb.append(urls.get(j));
                                            if (j < (urls.size()-1)){
                                                sb.append(";");
                                            }
                                        }
                                        PetDiaryLists resultObject = new PetDiaryLists();
                                        /**发现类型：遛狗信息*/
                                        resultObject.setDiscovery_type(3);
                                        resultObject.setPublic(true);
                                        resultObject.setUser_name(GlobalInfo.getUserName(ReleaseWalkDogActivity.this));
                                        resultObject.setPet_image_urls(sb.toString());
                                        // The location values are whatever onReceiveLocation last
                                        // stored; this code does not wait for a fix.
                                        resultObject.setPosition(mPosition);
                                        resultObject.setLatitude(mLatitude);
                                        resultObject.setLongitude(mLongitude);
                                        resultObject.setRelease_title(mWalkTitleEditText.getText().toString());

                                        resultObject.setWalk_dog_time(mWalkTimeEditText.getText().toString());
                                        resultObject.setWalk_dog_address(mWalkAddressEditText.getText().toString());
                                        resultObject.setWalk_dog_connecter(mConnectMeEditText.getText().toString());
                                        // save is asynchronous. Its done callback decides the
                                        // outcome: a null exception posts 1004, and anything else
                                        // posts 1005 with the exception message in mToastTip.
                                        resultObject.save(new SaveListener<String>() {
                                            @Override
                                            public void done(String s, BmobException e) {
                                                if(e==null){
                                                    mToastTip = "发布成功";
                                                    Message msg3 = new Message();
                                                    msg3.arg1 = 1004;
                                                    mMyHandler.sendMessage(msg3);
                                                }else{
                                                    mToastTip = "发布失败：" + e.getMessage();
                                                    Message msg3 = new Message();
                                                    msg3.arg1 = 1005;
                                                    mMyHandler.sendMessage(msg3);
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int statuscode, String errormsg) {
                                    // If the batch upload fails, the record is not saved. The
                                    // status code and message are shown to the user through case
                                    // 1005.
                                    mToastTip = "错误码："+statuscode +",错误描述："+errormsg;
                                    Message msg3 = new Message();
                                    msg3.arg1 = 1005;
                                    mMyHandler.sendMessage(msg3);
                                }

                                @Override
                                public void onProgress(int curIndex, int curPercent, int total,int totalPercent) {
                                    //1、curIndex--表示当前第几个文件正在上传
                                    //2、curPercent--表示当前上传文件的进度值（百分比）
                                    //3、total--表示总的上传文件数
                                    //4、totalPercent--表示总的上传进度（百分比）
                                }
                            });
                        }
                    }).start();
                    break;

                // On success the dialog is dismissed, the success toast is shown and the screen
                // closes.
                case 1004:
                    if (mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ReleaseWalkDogActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // On failure the screen stays open with its input intact, so the user can press
                // publish again.
                case 1005:
                    if (mLoadProgressDialog!=null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ReleaseWalkDogActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_imageView:
                finish();
                break;

            case R.id.add_image_textView:
                // There is a total cap of nine photos. The gallery is opened with only the
                // remaining slots; for example, with 4 photos already picked, at most 5 more can
                // be chosen.
                if (mMediaBeanList.size()>=9){
                    Toast.makeText(this, "每次只能上传9张照片哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                gotoTakePicture(9-mMediaBeanList.size());
                break;

            case R.id.upload_server_button:
                // The fields are checked in screen order and the check stops at the first empty
                // one, so at most one toast is shown per press.
                if (TextUtils.isEmpty(mWalkTitleEditText.getText().toString())){
                    Toast.makeText(this, "宠物基本信息不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mWalkTimeEditText.getText().toString())){
                    Toast.makeText(this, "遛狗时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mWalkAddressEditText.getText().toString())){
                    Toast.makeText(this, "遛狗地点不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mConnectMeEditText.getText().toString())){
                    Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // At least one photo is required, because the saved record always carries image
                // URLs.
                if (mMediaBeanList.size()<1){
                    Toast.makeText(this, "请上传至少一张照片吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                upLoadDataToServer();
                break;

            case R.id.show_imageView:
                if (mImagePopWindow!=null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                break;

            case R.id.delete_btn:
                if (mImagePopWindow!=null && mImagePopWindow.isShowing()){
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                // Bounds and null checks keep a stale index from removing the wrong entry or
                // throwing. Removal shifts later photos down by one.
                if (mMediaBeanList!=null && mMediaBeanList.size()> mCurrentSelectImagePosition && mMediaBeanList.get(mCurrentSelectImagePosition)!=null){
                    mMediaBeanList.remove(mCurrentSelectImagePosition);
                    mReleaseDiaryListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Both messages go to the same handler in this order, so the progress dialog is shown before
     * the upload thread starts.
     */
    private void upLoadDataToServer(){
        Message msg1 = new Message();
        msg1.arg1 = 1000;
        mMyHandler.sendMessage(msg1);
        Message msg2 = new Message();
        msg2.arg1 = 1002;
        mMyHandler.sendMessage(msg2);
    }

    /**
     * Opens a multi-select image picker limited to num images. The selected images are appended to
     * the list in onEvent, after any already picked.
     */
    private void gotoTakePicture(final int num){
        RxGalleryFinal.with(this)
                .image()
                .multiple()
                .maxSize(num)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent baseResultEvent) throws Exception {
                        List<MediaBean> addData = baseResultEvent.getResult();
                        // An empty result leaves the list and the grid untouched.
                        if (addData.size()>0){
                            for (int i=0; i<addData.size(); i++){
                                mMediaBeanList.add(addData.get(i));
                            }
                            mReleaseDiaryListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                }).openGallery();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on positions that have no photo, or whose photo has no original path, are ignored.
        if (mMediaBeanList.isEmpty()){
            return;
        }
        if (mMediaBeanList.size()<=position){
            return;
        }
        final MediaBean currentImage = mMediaBeanList.get(position);
        if (currentImage == null){
            return;
        }
        if (TextUtils.isEmpty(currentImage.getOriginalPath())){
            return;
        }

        // If the popup is already showing, the tap closes it instead of opening another photo.
        if (mImagePopWindow!=null && mImagePopWindow.isShowing()){
            mImagePopWindow.setFocusable(false);
            mImagePopWindow.dismiss();
        }else {
            // The position is recorded before the popup shows, so the delete button targets this
            // photo.
            mCurrentSelectImagePosition = position;
            Picasso.with(this).load("file://"+currentImage.getOriginalPath())
                    .placeholder(getResources().getDrawable(R.drawable.icon_hashiqi_app_bg))
                    .fit()
                    .into(mBigImageView);
            // The popup is anchored at the content root with no offset, so it covers the screen
            // from the top of the content area.
            mImagePopWindow.showAsDropDown(mParentView, 0, 0);
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度模式
        // Coordinates come back in the bd09ll type, and onReceiveLocation stores them unchanged.
        option.setCoorType("bd09ll");
        option.setScanSpan(0); // 设置定位为单次请求模式
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true); // 位置描述
        option.setIsNeedLocationPoiList(true); // poi信息
        option.setIgnoreKillProcess(false); // 定位sdk内部是一个service，是否在stop的时候杀死此service
        option.SetIgnoreCacheException(false); // 收集crash信息
        option.setEnableSimulateGps(false); // 设置是否筛选模拟GPS

        // The listener is registered before start() so the first fix reaches onReceiveLocation.
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        mLocationClient.registerNotifyLocationListener(this);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(final BDLocation bdLocation) {
        // The location's address replaces whatever the user has typed in the address field.
        mPosition = bdLocation.getAddrStr();
        mWalkAddressEditText.setText(mPosition);
        mLatitude  = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are both intercepted and never passed to super. The order is: close the
        // photo popup first, then hide the progress dialog, and otherwise ask whether to abandon
        // the post.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (mImagePopWindow!=null && mImagePopWindow.isShowing()){
                mImagePopWindow.setFocusable(false);
                mImagePopWindow.dismiss();
                return true;
            }
            if (mLoadProgressDialog!=null){
                if (mLoadProgressDialog.isShowing()){
                    // This only hides the dialog. The upload thread and its callbacks keep running
                    // and still post 1004 or 1005.
                    mLoadProgressDialog.dismiss();
                    return true;
                }else {
                    isSureQuit();
                    return true;
                }
            }else {
                isSureQuit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 提示是否放弃发布的对话框
    private void isSureQuit() {
        // The first listener only closes the dialog. The second also finishes the Activity, which
        // discards the draft.
        mQuitDialog = MessageDialog.show(this,
                "要放弃发布吗",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQuitDialog != null) {
                            mQuitDialog.dismiss();
                        }
                    }
                }, R.string.button_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQuitDialog != null) {
                            mQuitDialog.dismiss();
                        }
                        finish();
                    }
                }, R.string.button_sure);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient!=null){
            // Unregistering stops location results from being delivered to this destroyed Activity
            // and its views.
            mLocationClient.unRegisterLocationListener(this);
        }
        System.gc();
    }
}
