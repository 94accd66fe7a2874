/*
 * Lets the user compose a pet diary post from text, up to nine images, a public or private flag
 * and the device location, then publish it to Bmob. The image list comes from the launching
 * intent, grows through a multi-select gallery picker and shrinks through a full-screen preview
 * popup with a delete button. The grid adapter shows that list. Publishing queues two messages on
 * a main-thread handler: one shows a progress dialog and one starts a worker thread that
 * compresses every image, batch-uploads the files, joins the returned URLs and saves a
 * PetDiaryLists record. The upload and save callbacks store a toast text and post a success or
 * failure code back to the handler. A single location request started in onCreate fills the
 * position fields that the record later copies.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.List;

/**
 * Acts as its own click, grid-item and location listener, so every button, the preview popup views
 * and the location client all call back into this one instance, which keeps the upload state in
 * its fields.
 */
@SuppressWarnings("ALL")
public class ReleaseDiaryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,BDLocationListener {

    private static final String TAG = "ReleaseDiaryActivity";

    private ImageView mBackImageView = null;
    private TextView mAddImageTextView = null;
    /**
     * Shared image list. It is set only from the intent extras, the gallery picker appends to it,
     * delete removes from it, and the upload thread reads it to build the file paths.
     */
    private List<MediaBean> mMediaBeanList = null;
    /**
     * Pet details passed in by the caller and copied unchanged into the saved record. Each
     * defaults to "" when its extra is absent.
     */
    private String mPetName = "";
    private String mPetBirthday = "";
    private String mPetHeadUrl = "";
    /**
     * Built once in initData. Message 1000 shows it, messages 1004 and 1005 dismiss it, and the
     * back key can also dismiss it.
     */
    private Dialog mLoadProgressDialog = null;
    /**
     * Created in initData on the main thread, so handleMessage runs there even when the upload
     * callbacks send from other threads.
     */
    private MyHandler mMyHandler = null;
    private View mParentView = null;
    private PopupWindow mImagePopWindow = null;
    private ImageView mBigImageView = null;
    private Button mDeleteButton = null;
    /**
     * Index of the image opened in the preview. It is set by onItemClick and read by the delete
     * button to choose which list entry to remove.
     */
    private int mCurrentSelectImagePosition = 0;

    private EditText mReleaseTextEditText = null;
    private Button mReleaseButton = null;
    private GridView mImageGridView = null;
    private ReleaseDiaryListAdapter mReleaseDiaryListAdapter = null;
    private ImageButton mSwitchImageButton = null;
    /**
     * Starts true, and initView sets the matching open icon. Each tap on the switch button flips
     * it, and the saved record stores its value at upload time.
     */
    private boolean isPublicRelease = true;

    private Dialog mQuitDialog = null;
    /**
     * Written by the upload or save callback just before it sends 1004 or 1005. The handler then
     * reads it for the toast.
     */
    private String mToastTip = "";
    // 定位客户端
    public LocationClient mLocationClient = null;
    /**
     * These three fields hold their defaults ("" and 0) until onReceiveLocation runs. A post saved
     * before a location arrives carries those defaults.
     */
    private String mPosition = "";  // 位置详情
    private double mLatitude = 0;   // 纬度
    private double mLongitude = 0;  // 经度


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_release_diary);
        // The order matters: initData attaches the adapter to the grid that initView looks up, and
        // it registers listeners on popup views.
        initView();
        initData();
        initLocation();
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mAddImageTextView = (TextView) findViewById(R.id.add_image_textView);
        mAddImageTextView.setOnClickListener(this);
        mParentView = findViewById(android.R.id.content);
        mReleaseTextEditText = (EditText) findViewById(R.id.release_text_editText);
        mReleaseButton = (Button) findViewById(R.id.upload_server_button);
        mReleaseButton.setOnClickListener(this);
        mImageGridView = (GridView) findViewById(R.id.images_GridView);
        mImageGridView.setOnItemClickListener(this);
        mSwitchImageButton = (ImageButton) findViewById(R.id.switch_mode_imageButton);
        mSwitchImageButton.setOnClickListener(this);
        if (isPublicRelease) {
            mSwitchImageButton.setBackgroundResource(R.drawable.icon_open);
        }
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        if (null != getIntent() && null != getIntent().getExtras()) {
            // The caller passes the image list under this key. The adapter receives
            // mMediaBeanList, and each later change to that list is followed by
            // notifyDataSetChanged so the grid redraws.
            mMediaBeanList = (List<MediaBean>) getIntent().getExtras().get("PREFERENCES_GLOBAL_RELEASE_DIARY_IMAGES_URL");
            mReleaseDiaryListAdapter = new ReleaseDiaryListAdapter(this, mMediaBeanList);
            mImageGridView.setAdapter(mReleaseDiaryListAdapter);
            mReleaseDiaryListAdapter.notifyDataSetChanged();
            mPetName = getIntent().getExtras().getString("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_NAME", "");
            mPetBirthday = getIntent().getExtras().getString("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_BIRTHDAY", "");
            mPetHeadUrl = getIntent().getExtras().getString("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_HEAD_IMAGE_URL", "");
        }

        // Inflates the full-screen preview layout. A tap on its background closes the popup, the
        // same way a tap on the big image does in onClick.
        View showImageView = LayoutInflater.from(this).inflate(R.layout.activity_show_release_image, null, false);
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        mImagePopWindow = new PopupWindow(showImageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Giving the popup a background drawable, together with setOutsideTouchable, lets touches
        // outside it dismiss it.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);
        mBigImageView = (ImageView) showImageView.findViewById(R.id.show_imageView);
        mBigImageView.setOnClickListener(this);
        mDeleteButton = (Button) showImageView.findViewById(R.id.delete_btn);
        mDeleteButton.setOnClickListener(this);

        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_uploading));
        mMyHandler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.add_image_textView:
                // The nine-image cap covers the whole post. For example, with 6 images already
                // chosen the picker opens with a maximum of 3, and with 9 it only shows a toast.
                if (mMediaBeanList.size() >= 9) {
                    Toast.makeText(this, "每次只能上传9张照片哦", Toast.LENGTH_SHORT).show();
                } else {
                    gotoTakePicture(9-mMediaBeanList.size());
                }
                break;
            case R.id.switch_mode_imageButton:
                if (isPublicRelease) {
                    mSwitchImageButton.setBackgroundResource(R.drawable.icon_close);
                    isPublicRelease = false;
                } else {
                    mSwitchImageButton.setBackgroundResource(R.drawable.icon_open);
                    isPublicRelease = true;
                }
                break;
            case R.id.upload_server_button:
                // The checks run in a fixed order: login, then non-empty text, then at least one
                // image. A user who is not logged in goes to LoginActivity and nothing is
                // uploaded.
                if (!TextUtils.isEmpty(GlobalInfo.getUserName(this))) {
                    if(TextUtils.isEmpty(mReleaseTextEditText.getText().toString())) {
                        Toast.makeText(this, "发布文本内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (mMediaBeanList.size() < 1) {
                            Toast.makeText(this, "上传图片不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            upLoadDataToServer();
                        }
                    }
                } else {
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentGoToLogin);
                }
                break;
            case R.id.show_imageView:
                if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                break;
            // Closes the preview first, then removes the entry at mCurrentSelectImagePosition
            // after a bounds and null check. For example, in a list of 3 with position 2, the last
            // image is removed and the grid refreshes.
            case R.id.delete_btn:
                if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                if (null != mMediaBeanList && mMediaBeanList.size() > mCurrentSelectImagePosition) {
                    if (null != mMediaBeanList.get(mCurrentSelectImagePosition)) {
                        mMediaBeanList.remove(mCurrentSelectImagePosition);
                        mReleaseDiaryListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both messages go to the same handler without delay, so 1000 (show the progress dialog) is
     * handled before 1002 (start the upload thread).
     */
    private void upLoadDataToServer() {

        Message msg1000 = new Message();
        msg1000.arg1 = 1000;
        mMyHandler.sendMessage(msg1000);

        Message msg1002 = new Message();
        msg1002.arg1 = 1002;
        mMyHandler.sendMessage(msg1002);
    }

    /**
     * Opens a multi-select gallery limited to num images. The selected items are appended to
     * mMediaBeanList in the order they are returned. An empty result leaves the list and the grid
     * unchanged.
     */
    private void gotoTakePicture(int num) {
        RxGalleryFinal.with(this).image().multiple().maxSize(num)
                .imageLoader(ImageLoaderType.GLIDE).subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent baseResultEvent) throws Exception {
                        List<MediaBean> addData = baseResultEvent.getResult();
                        if (addData.size() > 0) {
                            for (int i = 0; i < addData.size(); i++) {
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
        // Ignores taps on positions outside the current list and on items that have no original
        // path.
        if (!mMediaBeanList.isEmpty() && mMediaBeanList.size() > position) {
            MediaBean item = mMediaBeanList.get(position);
            if (null != item && !TextUtils.isEmpty(item.getOriginalPath())) {
                // While the preview is open, a tap on the grid only closes it. Otherwise the
                // tapped image is remembered for delete and shown.
                if (null != mImagePopWindow && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                } else {
                    mCurrentSelectImagePosition = position;
                    Picasso.with(this).load("file://" + item.getOriginalPath())
                            .placeholder(getResources().getDrawable(R.drawable.icon_hashiqi_app_bg))
                            .fit()
                            .into(mBigImageView);
                    // Anchors the full-screen popup at the activity's content root with no offset,
                    // so it covers the screen.
                    mImagePopWindow.showAsDropDown(mParentView, 0, 0);
                }
            }
        }
    }

    /**
     * 定位初始化
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // 可选，设置定位模式
        // LocationMode.Hight_Accuracy：高精度；
        // LocationMode. Battery_Saving：低功耗；
        // LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 可选，设置返回经纬度坐标类型
        // gcj02：国测局坐标；
        // bd09ll：百度经纬度坐标；
        // bd09：百度墨卡托坐标；
        option.setCoorType("bd09ll");
        // 可选，设置发起定位请求的间隔，单位ms
        // 设置为0则代表单次定位，即仅定位一次
        option.setScanSpan(0);
        // 可选，设置是否需要地址信息
        option.setIsNeedAddress(true);
        // 可选，设置是否使用gps
        option.setOpenGps(true);
        // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);
        // 可选，设置是否需要位置语义化结果
        option.setIsNeedLocationDescribe(true);
        // 可选，设置是否需要POI结果
        option.setIsNeedLocationPoiList(true);
        // 可选，设置是否在stop的时候杀死定位服务进程
        option.setIgnoreKillProcess(false);
        // 可选，设置是否收集Crash信息
        option.SetIgnoreCacheException(false);
        // 可选，设置是否允许模拟GPS结果
        option.setEnableSimulateGps(false);
        // 需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        // 声明LocationClient类
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        mLocationClient.registerNotifyLocationListener(this);
        // With a scan span of 0 this asks for one fix, which is delivered to onReceiveLocation
        // because this activity is the registered listener.
        mLocationClient.start();
    }

    /********************************************
     * LocationListener
     ********************************************/
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each callback overwrites all three fields. The upload thread reads whatever values are
        // present when it builds the record.
        mPosition = bdLocation.getAddrStr();
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are handled in layers: an open preview closes first, then a showing
        // progress dialog, and only then the quit confirmation. Returning true stops the default
        // back action from finishing the activity directly.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent .KEYCODE_HOME ){
            if(null != mImagePopWindow && mImagePopWindow.isShowing()) {
                mImagePopWindow.setFocusable(false);
                mImagePopWindow.dismiss();
                return true;
            } else {
                if (null != mLoadProgressDialog) {
                    if (mLoadProgressDialog.isShowing()) {
                        // Dismissing the progress dialog does not stop the upload thread. Its
                        // result message still arrives later as 1004 or 1005.
                        mLoadProgressDialog.dismiss();
                        return true;
                    } else {
                        isSureQuit();
                    }
                } else {
                    isSureQuit();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a confirmation whose cancel button only closes the dialog and whose confirm button
     * closes it and finishes the activity.
     */
    private void isSureQuit() {
        mQuitDialog = MessageDialog.show(this, "要放弃发布吗"
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mQuitDialog) {
                            mQuitDialog.dismiss();
                        }
                    }
                }, R.string.button_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mQuitDialog) {
                            mQuitDialog.dismiss();
                        }
                        finish();
                    }
                }, R.string.button_sure);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the location client so no further location callbacks
        // reach it after destruction.
        if (null != mLocationClient) {
            mLocationClient.unRegisterLocationListener(this);
        }
        System.gc();
    }

    /************************************************************************
     * Handler
     ************************************************************************/
    private class MyHandler extends Handler {

        /**
         * Dispatches on arg1 rather than on what. The codes are 1000 to show progress, 1002 to
         * start the upload, 1004 for success and 1005 for failure.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    if (null != mLoadProgressDialog) {
                        mLoadProgressDialog.show();
                    }
                    break;
                // The upload runs on a new thread because compressing every image and making the
                // batch request would otherwise block the main thread.
                case 1002:
                // 上传到服务器在我的表里面

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Builds one path per list entry, at the same index.
                            // Tools.getSmallBitmap takes the original path and returns the path
                            // that is uploaded instead.
                            final String[] filePaths = new String[mMediaBeanList.size()];
                            for(int i=0; i < mMediaBeanList.size(); i++) {
                                String path = Tools.getSmallBitmap(mMediaBeanList.get(i).getOriginalPath());
                                Log.i(TAG, "path = is " + path);
                                filePaths[i] = path;
                            }
                            // Uploads all compressed files in one batch. Only the success and
                            // error callbacks act, and progress updates are ignored.
                            BmobFile.uploadBatch(filePaths, new UploadBatchListener() {
                                @Override
                                public void onSuccess(List<BmobFile> files, List<String> urls) {
                                    // The record is saved only when the number of returned URLs
                                    // equals the number of paths. For example, with 3 paths, calls
                                    // carrying 1 or 2 URLs do nothing and a call carrying 3
                                    // proceeds.
                                    if (urls.size() == filePaths.length) {
                                        // Joins the URLs with ";" and no trailing separator. For
                                        // example, URLs a, b and c become "a;b;c".
                                        StringBuffer sb = new StringBuffer();
                                        for (int j = 0; j < urls.size(); j++) {
                                            sb.append(urls.get(j));
                                            if (j < urls.size() -1) {
                                                sb.append(";");
                                            }
                                        }
                                        // Fills the record from the URLs, the current text, the
                                        // visibility flag, the location fields and the pet details
                                        // taken from the intent. The discovery type is fixed at 0.
                                        PetDiaryLists resultObject = new PetDiaryLists();
                                        resultObject.setDiscovery_type(0);
                                        resultObject.setUser_name(GlobalInfo.getUserName(ReleaseDiaryActivity.this));
                                        resultObject.setRelease_title(mReleaseTextEditText.getText().toString());
                                        resultObject.setPet_image_urls(sb.toString());
                                        resultObject.setPublic(isPublicRelease);
                                        resultObject.setPosition(mPosition);
                                        resultObject.setLatitude(mLatitude);
                                        resultObject.setLongitude(mLongitude);
                                        resultObject.setPet_name(mPetName);
                                        resultObject.setPet_birhtday(mPetBirthday);
                                        resultObject.setPet_head_image_url(mPetHeadUrl);
                                        // The save result goes back to the handler: a null
                                        // exception sends 1004 with a success text, and anything
                                        // else sends 1005 with the exception message.
                                        resultObject.save(new SaveListener<String>() {
                                            @Override
                                            public void done(String s, BmobException e) {
                                                if (e == null) {
                                                    mToastTip = "发布成功";
                                                    Message msg = new Message();
                                                    msg.arg1 = 1004;
                                                    mMyHandler.sendMessage(msg);
                                                } else {
                                                    mToastTip = "发布失败：" + e.getMessage();
                                                    Message msg = new Message();
                                                    msg.arg1 = 1005;
                                                    mMyHandler.sendMessage(msg);
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int statuscode, String errormsg) {
                                    // A failed batch upload skips the save and reports the status
                                    // code and description through message 1005.
                                    mToastTip = "错误码：" + statuscode + ",错误描述：" + errormsg;
                                    Message msg = new Message();
                                    msg.arg1 = 1005;
                                    mMyHandler.sendMessage(msg);
                                }

                                @Override
                                public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {

                                }
                            });
                        }
                    }).start();

                    break;
                // On success the dialog is closed, the toast is shown and the activity finishes.
                case 1004:
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ReleaseDiaryActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // On failure the dialog is closed and the error toast is shown, but the activity
                // stays open with its text and images so the user can publish again.
                case 1005:
                    if (null != mLoadProgressDialog && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    Toast.makeText(ReleaseDiaryActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
