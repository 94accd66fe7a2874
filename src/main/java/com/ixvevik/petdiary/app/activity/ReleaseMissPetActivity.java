/*
 * Builds the screen for publishing a lost-pet notice: a description, the pet's name and age, the
 * time and place it went missing, a contact, and up to nine gallery photos. A one-shot Baidu
 * location fix fills the place field. Photos picked through RxGalleryFinal go into mMediaBeanList,
 * which the grid adapter shares; tapping a thumbnail opens it in a full-screen popup where it can
 * be deleted. Publishing posts arg1 codes to MyHandler: 1000 shows the progress dialog, and 1002
 * starts a worker thread that shrinks each photo, batch-uploads them with BmobFile and saves a
 * PetDiaryLists record. The save result returns as 1004 (toast and close) or 1005 (toast and
 * stay), with mToastTip carrying the text from the callback to the handler.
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

/**
 * desc   : 发布丢失宠物
 */
public class ReleaseMissPetActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, BDLocationListener{

    /**
     * Tag used for Log output from the upload worker.
     */
    private final static String TAG = "ReleaseMissPetActivity";
    private ImageView mBackImageView = null;//返回键

    private TextView mAddImageTextView = null;//添加照片

    /**
     * The same list instance is handed to ReleaseDiaryListAdapter, so every add or remove here
     * must be followed by notifyDataSetChanged for the grid to match.
     */
    private List<MediaBean> mMediaBeanList = null;//选择的图片
    private EditText mMissDescribeEditText = null;//内容描述

    private EditText mPetNameEditText = null;//宠物名称
    private EditText mPetAgeEditText = null;//宠物年龄

    private EditText mMissTimeEditText = null;//丢失时间
    private EditText mMissAddressEditText = null;//丢失地点

    private EditText mConnectMeEditText = null;//联系方式

    /**
     * Created once in initData, shown by handler code 1000 and dismissed by codes 1004/1005 or by
     * the back key.
     */
    private Dialog mLoadProgressDialog = null;
    private MyHandler mMyHandler = null;

    //图片放大
    private View mParentView = null;
    private PopupWindow mImagePopWindow = null;
    private ImageView mBigImageView = null;
    private Button mDeleteButton = null;
    /**
     * Set by onItemClick when a photo is enlarged and read by the delete button to know which list
     * entry to remove.
     */
    private int mCurrentSelectImagePosition = 0;

    private Button mReleaseButton = null;
    private GridView mImageGridView = null;
    private ReleaseDiaryListAdapter mReleaseDiaryListAdapter = null;

    private Dialog mQuitDialog = null;

    /**
     * Written only by onReceiveLocation; if no fix has arrived before publishing, both keep the
     * double default of 0.0.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Written by the upload or save callbacks just before they send 1004 or 1005, then read by the
     * handler to show the toast.
     */
    private String mToastTip = "";

    public LocationClient mLocationClient = null;
    /**
     * Address text of the last location fix, saved as the record's position apart from the
     * editable address field, which the user may overwrite.
     */
    private String mPosition = "";//位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which attaches the adapter to the grid found in
        // initView; initLocation comes last because its callback writes into the address field.
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise Android
        // rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_release_miss_pet);
        initView();
        initData();
        initLocation();
    }

    /**
     * Looks up the views and routes clicks to this activity, whose onClick dispatches on the view
     * id.
     */
    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mAddImageTextView = (TextView) findViewById(R.id.add_image_textView);
        mAddImageTextView.setOnClickListener(this);

        // The screen's own content view is used only as the anchor when showing the image popup.
        mParentView = findViewById(android.R.id.content);

        mMissDescribeEditText = (EditText) findViewById(R.id.misss_describte_editText);//走失内容
        mPetNameEditText = (EditText) findViewById(R.id.pet_name_editText);//宠物名字
        mPetAgeEditText = (EditText) findViewById(R.id.pet_age_editText);//宠物年龄
        mMissTimeEditText = (EditText) findViewById(R.id.misss_time_editText);
        mMissAddressEditText = (EditText) findViewById(R.id.miss_address_editText);
        mConnectMeEditText = (EditText) findViewById(R.id.connect_me_editText);

        mReleaseButton = (Button) findViewById(R.id.upload_server_button);
        mReleaseButton.setOnClickListener(this);

        mImageGridView = (GridView) findViewById(R.id.images_GridView);
        mImageGridView.setOnItemClickListener(this);
    }

    private void initData() {
        mMediaBeanList = new ArrayList<MediaBean>();
        // The adapter receives the empty list now and shows photos as they are appended later.
        mReleaseDiaryListAdapter = new ReleaseDiaryListAdapter(this, mMediaBeanList);
        mImageGridView.setAdapter(mReleaseDiaryListAdapter);
        mReleaseDiaryListAdapter.notifyDataSetChanged();

        // The enlarged-image layout is inflated without a parent because it becomes the content of
        // a PopupWindow, not part of the activity's hierarchy.
        View showImageView = LayoutInflater.from(this).inflate(
                R.layout.activity_show_release_image, null, false);

        // A tap anywhere on the popup's root, outside the image and the delete button, closes it.
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });

        mImagePopWindow = new PopupWindow(showImageView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The empty BitmapDrawable gives the popup a background, which PopupWindow relies on for
        // outside touches to dismiss it.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);

        mBigImageView = (ImageView) showImageView.findViewById(R.id.show_imageView);
        // Clicks on the big image and the delete button land in this activity's onClick, in the
        // show_imageView and delete_btn cases.
        mBigImageView.setOnClickListener(this);

        mDeleteButton = (Button) showImageView.findViewById(R.id.delete_btn);
        mDeleteButton.setOnClickListener(this);

        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_uploading));

        // Built on the main thread, so its messages are handled there; worker and network
        // callbacks post to it instead of touching views directly.
        mMyHandler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.add_image_textView:
                // The picker is limited to the free slots, so with 3 photos already chosen it
                // allows 6 more and the total never passes nine through this button.
                if (mMediaBeanList.size() >= 9)
                    Toast.makeText(ReleaseMissPetActivity.this, "每次只能上传9张照片哦",
                            Toast.LENGTH_SHORT).show();
                else
                    gotoTakePicture(9 - mMediaBeanList.size());
                break;
            case R.id.upload_server_button:

                // Fields are checked in screen order and the first empty one stops publishing with
                // its own toast; the photo count is checked only after all text fields pass.
                if (TextUtils.isEmpty(mMissDescribeEditText.getText().toString())) {
                    Toast.makeText(ReleaseMissPetActivity.this, "发布内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mPetNameEditText.getText().toString())) {
                    Toast.makeText(ReleaseMissPetActivity.this, "宠物名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mPetAgeEditText.getText().toString())) {
                    Toast.makeText(ReleaseMissPetActivity.this, "请输入一下宠物的年龄吧", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mMissTimeEditText.getText().toString())) {
                    Toast.makeText(ReleaseMissPetActivity.this, "丢失时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mMissAddressEditText.getText().toString())) {
                    Toast.makeText(ReleaseMissPetActivity.this, "丢失地点不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mConnectMeEditText.getText().toString())) {
                    Toast.makeText(ReleaseMissPetActivity.this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mMediaBeanList.size() < 1) {
                    Toast.makeText(ReleaseMissPetActivity.this, "请上传至少一张照片吧", Toast.LENGTH_SHORT).show();
                    return;
                }

                // All checks passed: at least one photo and six non-empty fields.
                upLoadDataToServer();
                break;
            case R.id.show_imageView:
                // Tapping the enlarged image closes the preview; setFocusable(false) is applied
                // before every dismiss in this file.
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                break;
            case R.id.delete_btn:
                // The popup is closed first so it no longer shows the image being removed.
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                // Removes the previewed photo only if its index is still in range; with four
                // photos and position 2, the third is dropped and the fourth shifts to index 2.
                if (mMediaBeanList != null && mMediaBeanList.size() > mCurrentSelectImagePosition) {
                    if (mMediaBeanList.get(mCurrentSelectImagePosition) != null) {
                        mMediaBeanList.remove(mCurrentSelectImagePosition);
                        mReleaseDiaryListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void upLoadDataToServer() {
        // Both messages go to the same main-thread queue and run in order, so the progress dialog
        // is shown before the upload thread starts.
        Message msg1000 = new Message();
        msg1000.arg1 = 1000;
        mMyHandler.sendMessage(msg1000);

        Message msg1002 = new Message();
        msg1002.arg1 = 1002;
        mMyHandler.sendMessage(msg1002);
    }

    /**
     * Opens a multi-select image gallery capped at num picks; the chosen MediaBeans are appended
     * to the shared list when the result event arrives.
     */
    private void gotoTakePicture(int num) {
        RxGalleryFinal
                .with(ReleaseMissPetActivity.this)
                .image()
                .multiple()
                .maxSize(num)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent baseResultEvent) throws Exception {
                        List<MediaBean> addData = baseResultEvent.getResult();
                        // An empty selection leaves the list and the grid unchanged.
                        if (addData.size() > 0) {
                            for (int i = 0; i < addData.size(); i++)
                                mMediaBeanList.add(addData.get(i));

                            mReleaseDiaryListAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                })
                .openGallery();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions and items without an original path are ignored, so the popup
        // never opens on an empty image.
        if (!mMediaBeanList.isEmpty() && mMediaBeanList.size() > position) {
            MediaBean item = mMediaBeanList.get(position);
            if (item == null || TextUtils.isEmpty(item.getOriginalPath()))
                return;

            // Acts as a toggle: a tap while the preview is open only closes it, and otherwise the
            // tapped photo is remembered and shown.
            if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                mImagePopWindow.setFocusable(false);
                mImagePopWindow.dismiss();

            } else {
                mCurrentSelectImagePosition = position;
                Picasso.with(ReleaseMissPetActivity.this)
                        .load("file://" + item.getOriginalPath())
                        .placeholder(getResources().getDrawable(R.drawable.icon_hashiqi_app_bg))
                        .fit().into(mBigImageView);

                // Anchored to the content view with zero offsets, the full-screen popup covers the
                // activity.
                mImagePopWindow.showAsDropDown(mParentView, 0, 0);
            }
        }
    }

    private void initLocation() {
        // Requests high accuracy with GPS allowed, bd09ll coordinates, and address and location
        // description data so getAddrStr returns text for the address field.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single location instead of periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        // The listener is registered before start so the first fix is delivered to
        // onReceiveLocation.
        mLocationClient.registerNotifyLocationListener(this);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each fix replaces the address field's text, including anything the user typed before it
        // arrived.
        mPosition = bdLocation.getAddrStr();
        mMissAddressEditText.setText(mPosition);
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closing happens one layer at a time: an open preview closes first, then a showing
        // progress dialog, and only then the quit confirmation appears; both keys are always
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                mImagePopWindow.setFocusable(false);
                mImagePopWindow.dismiss();
                return true;
            }
            if (mLoadProgressDialog != null) {
                if (mLoadProgressDialog.isShowing()) {
                    mLoadProgressDialog.dismiss();
                    return true;
                } else
                    isSureQuit();
            } else
                isSureQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void isSureQuit() {
        // Cancel only closes the confirmation, while confirm closes it and finishes the activity
        // without publishing.
        mQuitDialog = MessageDialog.show(ReleaseMissPetActivity.this, "要放弃发布吗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuitDialog != null)
                    mQuitDialog.dismiss();
            }
        }, R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuitDialog != null)
                    mQuitDialog.dismiss();
                finish();
            }
        }, R.string.button_sure);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later location callbacks from writing into this destroyed activity's
        // fields.
        if (mLocationClient != null)
            mLocationClient.unRegisterLocationListener(this);

        System.gc();
    }

    /**
     * Dispatches on arg1: 1000 shows progress, 1002 uploads, 1004 reports success and closes, 1005
     * reports failure and stays open.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    if (mLoadProgressDialog != null)
                        mLoadProgressDialog.show();
                    break;

                case 1002:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On the worker thread each original photo goes through
                            // Tools.getSmallBitmap, and the returned paths are kept in list order
                            // so uploaded urls match the photos.
                            final String[] filePaths = new String[mMediaBeanList.size()];

                            for (int i = 0; i < mMediaBeanList.size(); i++) {
                                String path = Tools.getSmallBitmap(mMediaBeanList.get(i).getOriginalPath());
                                Log.i(TAG, "path = is " + path);
                                filePaths[i] = path;
                            }

                            // Uploads every prepared file in one batch; success, error and
                            // progress arrive through the listener.
                            BmobFile.uploadBatch(filePaths, new UploadBatchListener() {
                                @Override
                                public void onSuccess(List<BmobFile> files, List<String> urls) {
                                    // The record is saved only when the url count equals the
                                    // number of paths; urls are joined with ';' and no trailing
                                    // separator, so three uploads give "a;b;c".
                                    if (urls.size() == filePaths.length) {
                                        StringBuffer sb = new StringBuffer();
                                        for (int j = 0; j < urls.size(); j++) {
                                            sb.append(urls.get(j));
                                            if (j < urls.size() - 1)
                                                sb.append(";");
                                        }

                                        PetDiaryLists resultObject = new PetDiaryLists();
                                        // The record is marked with discovery type 2 and made
                                        // public, and is tied to the user name stored in
                                        // GlobalInfo.
                                        resultObject.setDiscovery_type(2);
                                        resultObject.setPublic(true);
                                        resultObject.setUser_name(GlobalInfo.getUserName(ReleaseMissPetActivity.this));

                                        resultObject.setMiss_pet_describe(mMissDescribeEditText.getText().toString());
                                        resultObject.setPet_image_urls(sb.toString());

                                        // The editable address and the fix's own address are
                                        // stored separately, next to the fix's coordinates.
                                        resultObject.setMiss_pet_address(mMissAddressEditText.getText().toString());
                                        resultObject.setPosition(mPosition);
                                        resultObject.setLatitude(mLatitude);
                                        resultObject.setLongitude(mLongitude);

                                        resultObject.setPet_name(mPetNameEditText.getText().toString());
                                        // The age the user typed is stored through the
                                        // pet_birhtday setter.
                                        resultObject.setPet_birhtday(mPetAgeEditText.getText().toString());
                                        resultObject.setMiss_pet_connecter(mConnectMeEditText.getText().toString());
                                        resultObject.setMiss_pet_time(mMissTimeEditText.getText().toString());

                                        // The save result is not shown from the callback; it is
                                        // passed to the handler as 1004 or 1005 together with the
                                        // text in mToastTip.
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
                                    // Upload failures carry the status code and message into the
                                    // same failure path as a failed save.
                                    mToastTip = "错误码：" + statuscode + ",错误描述：" + errormsg;
                                    Message msg = new Message();
                                    msg.arg1 = 1005;
                                    mMyHandler.sendMessage(msg);
                                }

                                @Override
                                public void onProgress(int curIndex, int curPercent, int total,
                                                       int totalPercent) {

                                }
                            });
                        }
                    }).start();
                    break;
                case 1004:
                    // On success the dialog is closed, the tip is shown and the activity finishes.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing())
                        mLoadProgressDialog.dismiss();
                    Toast.makeText(ReleaseMissPetActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1005:
                    // On failure the activity stays open with all inputs and photos kept, so
                    // publishing can be tried again.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing())
                        mLoadProgressDialog.dismiss();
                    Toast.makeText(ReleaseMissPetActivity.this, mToastTip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
