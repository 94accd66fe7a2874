/*
 * Takes one photo from the camera preview, turns it upright, saves it and sends it to a dish,
 * animal or plant recognition call chosen by an integer extra, opening RecognResultActivity with
 * the JSON, image path and type when a result comes back. A background looper registers
 * SurfaceCallback, which opens and configures the camera once the surface exists and releases it
 * when it goes away. The capture button calls takePicture; MyPictureCallback rotates the frame
 * into mFinalrectBitmap and messages MyHandler, which saves it, shows the progress dialog and runs
 * recognition on a new thread. mTakePictureFlag and the button's enabled state block repeat
 * captures until a failure resets them; taps request focus on an area and the flash button toggles
 * torch mode.
 */
package com.ixvevik.petdiary.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.netWorkClass.AuthService;
import com.ixvevik.petdiary.app.tools.LoadProgress;
import com.ixvevik.petdiary.app.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TakePictureActivity extends Activity implements View.OnClickListener, Camera.AutoFocusCallback {

	private static final String TAG = "TakePictureActivity" ;
	private SurfaceView mSurfaceView = null ; 
	private SurfaceHolder mSurfaceHolder ;
	private Camera mCamera ;
	private Button mTakePictureButton ;
	/**
	 * Recognition kind read from the intent extra: 1, 2 and 3 select the dish, animal and plant
	 * calls; -1, the default, and any other value call nothing and fall into the failure path.
	 */
	private int mTakeType = -1 ; 
	/**
	 * Parameters built in surfaceCreated and reused by the flash toggle, so the flash only works
	 * after a configuration that completed.
	 */
	private Camera.Parameters mParameters = null ; 
	/**
	 * Set when a capture starts and cleared only when it or its recognition fails. It blocks a
	 * second takePicture while the first is still running.
	 */
	private boolean mTakePictureFlag = false ; 
	private ImageButton mFlashImageButton = null ; 
	/**
	 * Tracks whether torch mode was last set, choosing the next mode and the button icon.
	 */
	private boolean isFlashing = false ; //默认不开启
	private MyHandler mMyHandler = null ; 
	/**
	 * Rotated capture handed from MyPictureCallback to MyHandler, which passes it to
	 * Tools.GetTakePicturePath.
	 */
	private Bitmap mFinalrectBitmap = null ;
	private Dialog mLoadProgressDialog = null;
	
	@SuppressLint("ClickableViewAccessibility") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.activity_take_picture);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		initView() ;
		initData() ;
	}
	
	private void initView(){
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView) ;
		mTakePictureButton = (Button) findViewById(R.id.takepicture);
		mTakePictureButton.setOnClickListener(this);
		mFlashImageButton = (ImageButton) findViewById(R.id.flash_imageButton) ;
		mFlashImageButton.setOnClickListener(this);
		mFlashImageButton.setImageResource(R.mipmap.open_flash_icon);
	}
	
	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			mTakeType = getIntent().getExtras().getInt("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", -1) ;
			Log.i(TAG, "mTakeType is "+mTakeType) ;
		}
		
		//开启子线程初始化相机
		HandlerThread mTakePhotoThread = new HandlerThread("mmTakePhotoThread") ; 
		mTakePhotoThread.start() ;
		// The handler lives on the new thread's looper, so the holder setup in handleMessage runs
		// there; the message code sent below is never read.
		Handler mTakePhotoHandle = new Handler(mTakePhotoThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 获得句柄
				mSurfaceHolder = mSurfaceView.getHolder();
				// 设置类型
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				// 设置保持屏幕常亮
				mSurfaceHolder.setKeepScreenOn(true);
				// 添加回调
				mSurfaceHolder.addCallback(new SurfaceCallback());				
			}
		} ;
		mTakePhotoHandle.sendEmptyMessage(1) ;
		// The thread ends once that one message has been handled.
		mTakePhotoThread.quitSafely() ;
		
		// Created here on the main thread, so MyHandler's handleMessage, and with it
		// Tools.GetTakePicturePath, runs on the main thread.
		mMyHandler = new MyHandler() ; 
		mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));
	}
	
	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Failures while opening or configuring are only printed. If the error comes after
			// Camera.open, mCamera stays set, but mParameters is cleared so that the flash does not
			// send rejected parameters again.
			try {
				// 打开相机
				mCamera = Camera.open();
				// Camera.open() with no id opens the first back-facing camera and returns null
				// when there is none, in which case nothing is configured and capture stays
				// unavailable because mCamera is null.
				if (mCamera != null) {
					// 设置相机参数
					mParameters = mCamera.getParameters();
					// Keeps a supported size smaller than 720x1280 with a width above 168 and a height
					// above 300, width and height taken from the same entry. Example: 1920x1080,
					// 640x480 and 320x240 give 640x480. The camera's own size stays if none fits.
					int widthpicture = 720 ;
					int heightpicture = 1280 ;
					//选取较小的SupportedPictureSize用来进行图片压缩
					List<Camera.Size> mSupportedPictureSizes = mParameters.getSupportedPictureSizes() ;
					for (int i = 0; i < mSupportedPictureSizes.size(); i++) {
						Log.i(TAG, "support picture size is height:"+mSupportedPictureSizes.get(i).height+" width:"+mSupportedPictureSizes.get(i).width) ;
						if (mSupportedPictureSizes.get(i).width < widthpicture && mSupportedPictureSizes.get(i).width > 168
								&& mSupportedPictureSizes.get(i).height < heightpicture && mSupportedPictureSizes.get(i).height > 300 ) {
							widthpicture = mSupportedPictureSizes.get(i).width ; 
							heightpicture = mSupportedPictureSizes.get(i).height ; 
						}
					}
					// widthpicture drops below 720 only when some entry matched, so the size is
					// set only then.
					if (widthpicture < 720) {
						mParameters.setPictureSize(widthpicture , heightpicture);
					}
					// Keeps a larger supported size up to 1280x720 and above 640x360, width and height
					// taken from the same entry (the portrait-named variables hold them swapped).
					// Example: 640x480, 960x540 and 1280x720 give 1280x720. The camera's own size
					// stays if none fits.
					int mTempSupportedPreviewSizeswidth = 360 ;
					int mTempSupportedPreviewSizesheight = 640 ;
					List<Camera.Size> mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes() ;
					for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
						Log.i(TAG, "support preview size is height:"+mSupportedPreviewSizes.get(i).height+" width:"+mSupportedPreviewSizes.get(i).width) ;
						if( mSupportedPreviewSizes.get(i).height > mTempSupportedPreviewSizeswidth && mSupportedPreviewSizes.get(i).height <= 720
								&& mSupportedPreviewSizes.get(i).width > mTempSupportedPreviewSizesheight && mSupportedPreviewSizes.get(i).width <= 1280){
							mTempSupportedPreviewSizeswidth = mSupportedPreviewSizes.get(i).height ;
							mTempSupportedPreviewSizesheight = mSupportedPreviewSizes.get(i).width ;
						}
					}
					// setPreviewSize takes width before height, so the swapped variables are
					// passed back in the camera's order.
					if (mTempSupportedPreviewSizeswidth > 360) {
						mParameters.setPreviewSize(mTempSupportedPreviewSizesheight , mTempSupportedPreviewSizeswidth);
					}
					mParameters.setPictureFormat(ImageFormat.JPEG);
					mParameters.setJpegQuality(85);
					mParameters.setExposureCompensation(-1) ;
					mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO) ;
					
					// Parameters are applied before the surface is attached and the preview
					// started; an exception from any of these lands in the catch below.
					mCamera.setParameters(mParameters);
					mCamera.setPreviewDisplay(holder);
					//统一竖屏显示效果
					mCamera.setDisplayOrientation(getPreviewDegree()) ;
					mCamera.startPreview();	
				}
			} catch (Exception e) {
				e.printStackTrace() ; 
				mParameters = null ;
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing mCamera makes the capture button, flash toggle and tap-to-focus skip the
			// camera until the surface is created again.
			if (mCamera != null) {
				// 释放相机
				mCamera.release() ;
				mCamera = null ;
			}
		}	
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 保存图片
			final String imagePath = Tools.GetTakePicturePath(mFinalrectBitmap);
			Log.i(TAG, "imagePath is " + imagePath) ;
			switch (msg.arg1) { 
			case 1000:
				if (mLoadProgressDialog != null) {
					mLoadProgressDialog.show() ; 
				}
				new Thread(new Runnable() { 
					@Override 
					public void run() {
						// Each case runs its recognition call on this worker thread; on a non-null
						// result it opens RecognResultActivity with the JSON text, image path and
						// the same type number, then finishes this screen.
						switch (mTakeType) {
						case 1:
							//检测菜肴
							JSONObject mDetectDishRec = AuthService.getDetectDishResult(TakePictureActivity.this, imagePath);
							if (mDetectDishRec != null) {
								Intent intent = new Intent (TakePictureActivity.this , RecognResultActivity.class) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT", mDetectDishRec.toString()) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", imagePath) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 1) ;
								//打开识别后的结果界面
								startActivity(intent);
								TakePictureActivity.this.finish() ;
							}
							break;
						case 2:
							//检测动物
							JSONObject mDetectAnimalRes = AuthService.getDetectAnimalResult(TakePictureActivity.this, imagePath);
							if (mDetectAnimalRes != null) {
								Intent intent = new Intent (TakePictureActivity.this , RecognResultActivity.class) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT", mDetectAnimalRes.toString()) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", imagePath) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 2) ;
								//打开识别后的结果界面
								startActivity(intent);
								TakePictureActivity.this.finish() ;
							}
							break;
						case 3:
							//检测植物
							JSONObject mDetectPlantRec = AuthService.getDetectPlantResult(TakePictureActivity.this, imagePath);
							if (mDetectPlantRec != null) {
								Intent intent = new Intent (TakePictureActivity.this , RecognResultActivity.class) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT", mDetectPlantRec.toString()) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", imagePath) ;
								intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 3) ;
								//打开识别后的结果界面
								startActivity(intent);
								TakePictureActivity.this.finish() ;
							}
							break;
						default:
							break;
						}
						// Without a result no screen was opened: the dialog closes and the camera is
						// ready for another shot, as after a failed capture.
						if (!TakePictureActivity.this.isFinishing()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
										mLoadProgressDialog.dismiss() ;
									}
									if (mCamera != null) {
										mCamera.startPreview() ;
									}
									mTakePictureFlag = false ;
									mTakePictureButton.setEnabled(true);
									Toast.makeText(TakePictureActivity.this, "识别失败，请重试!", Toast.LENGTH_SHORT).show() ;
								}
							}) ;
						}
					}
				}).start() ;
				break; 
			} 
		}
		
	}
	
	private final class MyPictureCallback implements Camera.PictureCallback {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap mBitmap = null ;
			// A null byte array skips decoding and stopPreview and ends in the failure branch
			// below, like an undecodable image.
			if (data != null) {
		        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				//停止相机预览
		        mCamera.stopPreview();
			}
			if (mBitmap != null) {
				Matrix m = new Matrix() ; 
				// With the display at ROTATION_0 getPreviewDegree gives 90, so a 640x480 capture
				// comes out as a 480x640 portrait bitmap.
				m.postRotate(getPreviewDegree()) ; 
				int h = mBitmap.getHeight() ; 
				Log.i(TAG, "Bitmap.getHeight is "+h) ;
				int w = mBitmap.getWidth() ; 
				Log.i(TAG, "Bitmap.getWidth is "+w) ;
				mFinalrectBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, m, true) ;
				//图片拍照成功
				Message msg = new Message(); 
				// arg1 1000 is the only value MyHandler acts on to start recognition.
				msg.arg1 = 1000 ; 
				mMyHandler.sendMessage(msg) ;
			} else {
				// Resetting the flag and button here lets the user retry at once, since no
				// recognition thread was started.
				mTakePictureFlag = false ;
				mTakePictureButton.setEnabled(true);
				Toast.makeText(TakePictureActivity.this, "获取图片失败，请重试!", Toast.LENGTH_SHORT).show() ;
			}
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//拍摄照片
		case R.id.takepicture:
			// The button is disabled as well as flagged, and only the failure paths re-enable it;
			// on success the activity finishes instead.
			if (!mTakePictureFlag && mCamera != null) {
				mTakePictureFlag = true ;
				mTakePictureButton.setEnabled(false);
				// 进行拍照
				mCamera.takePicture(null, null, new MyPictureCallback());
			}
			break;
		//闪光灯打开和关闭
		case R.id.flash_imageButton:
			boolean isSupport = Tools.isSupportCameraLedFlash(getPackageManager()) ;
			// Flash needs the device feature, an open camera and parameters from a completed
			// configuration; if any is missing the tap does nothing.
			if (isSupport && mCamera != null && mParameters != null) {
				if (isFlashing) {//打开状态
					// Each tap flips between FLASH_MODE_TORCH, which keeps the light on during
					// preview, and FLASH_MODE_OFF, reapplying the whole cached parameter set.
					mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(mParameters);  
					isFlashing = false ; 
					mFlashImageButton.setImageResource(R.mipmap.open_flash_icon);
				} else {//关闭状态
					mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(mParameters); 
					isFlashing = true ; 
					mFlashImageButton.setImageResource(R.mipmap.close_flash_icon);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed is dismissed here; the camera
		// itself is released in surfaceDestroyed.
		if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
			mLoadProgressDialog.dismiss() ;
		}
	}
	

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Only logs the focus outcome; capture does not wait for it.
		if (success) {
			Log.i(TAG,"onAutoFocus():: focus success!");
		} else {
			Log.e(TAG,"onAutoFocus():: focus fail!");
		}

	}
	
	/**  
	* 自动聚焦  
	* @param pt  
	* @param autoFocusCB  
	*/  
	protected void onFocus(Point pt, Camera.AutoFocusCallback autoFocusCB) {  
	   // Starts autofocus at a tapped point. Cameras reporting no focus areas get a plain
	   // autoFocus; otherwise the current focus is cancelled and one weighted area is set 300
	   // units either side of the point, then clipped to the -1000 to 1000 range. Example: a tap
	   // at (540, 1200) gives left 240, top 900, right 840, bottom 1500, and bottom is clipped to
	   // 1000. A rejected setParameters is only printed and autoFocus still runs.
	   if (null != mCamera){  
	     Camera.Parameters parameters = mCamera.getParameters();  
	  
	     int maxNum = parameters.getMaxNumFocusAreas();  
	     if(maxNum<=0) {  
	       mCamera.autoFocus(autoFocusCB);  
	     } else {  
	       mCamera.cancelAutoFocus() ;  
	       List<Camera.Area> lstArea = new ArrayList<Camera.Area>();  
	       //中心点坐标  
	       int left = pt.x - 300;  
	       int top = pt.y - 300;  
	       int right = pt.x + 300;  
	       int bottom = pt.y + 300;  
	       left = left < -1000 ? -1000 : left;  
	       top = top < -1000 ? -1000 : top;  
	       right = right > 1000 ? 1000 : right;  
	       bottom = bottom > 1000 ? 1000 : bottom;  
	       Rect rc = new Rect(left, top, right, bottom) ;  
	       lstArea.add(new Camera.Area(rc, 100));  
	       parameters.setFocusAreas(lstArea);  
	       try {  
	         mCamera.setParameters(parameters);  
	       } catch (Exception e) {  
	         e.printStackTrace();  
	       }  
	       mCamera.autoFocus(autoFocusCB);  
	     }  
	   }  
	}  
	
	/** 
	 * 监听屏幕点击事件  
	 */  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP triggers focusing, so a tap focuses once on release; returning true
		// consumes every touch event that reaches the activity.
		switch (event.getAction()) {  
			case MotionEvent.ACTION_UP:  
				Point pt = new Point((int)event.getX(), (int)event.getY());  
				onFocus(pt, this);  
				break;  
		}  
		return true;  
	}
	
	//获取当前屏幕的旋转角,由于只有竖屏的camera参数，所以当横屏的时候，直接旋转90度就成竖屏了，与竖屏方向保持一致
	private int getPreviewDegree() {  
        // 获得手机的方向  
        int rotation = getWindowManager().getDefaultDisplay().getRotation();  
        // Maps display rotation to the clockwise degree the camera image needs: 0 gives 90, 90
        // gives 0, 180 gives 270 and 270 gives 180, so landscape at ROTATION_90 needs no turn.
        int degree = 0;  
        // 根据手机的方向计算相机预览画面应该选择的角度  
        switch (rotation) {  
        case Surface.ROTATION_0:  
            degree = 90;  
            break;  
        case Surface.ROTATION_90:  
            degree = 0;  
            break;  
        case Surface.ROTATION_180:  
            degree = 270;  
            break;  
        case Surface.ROTATION_270:  
            degree = 180;  
            break;  
        }  
        return degree;  
    }  
	   
}
