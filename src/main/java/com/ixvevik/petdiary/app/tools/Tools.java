/*
 * Static helpers: two ad switches that both return true, JPEG saving into a PetDiary folder on
 * external storage, a downscaler that saves a smaller copy of an image file, and Base64 conversion
 * of bitmaps. GetTakePicturePath and getSmallBitmap both write through saveJpeg, which returns
 * null on failure.
 */
package com.ixvevik.petdiary.app.tools;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the screens: the ad switches, picture files and Base64 images.
 */
public class Tools {

    private static final String TAG = "Tools";
    //上传前压缩图片的最大边长
    private static final int SMALL_IMAGE_SIZE = 800;

    //是否显示广告
    public static boolean isShowAd() {
        return true;
    }

    //是否显示插屏广告
    public static boolean isShowInsertAd() {
        return true;
    }

    //保存拍摄的图片，返回文件路径
    public static String GetTakePicturePath(Bitmap bitmap) {
        // The file name carries the current time in milliseconds, so each call writes a new file
        // unless two calls land in the same millisecond.
        return saveJpeg(bitmap, "take_picture_" + System.currentTimeMillis() + ".jpg");
    }

    //生成压缩后的图片，返回它的路径
    public static String getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles until the longer side fits: a 3000x2000 image goes 1, 2, 4,
        // since 3000/4 = 750 is at most 800, and decodes to about 750x500. If the file cannot be
        // decoded, the bounds are -1 and the size stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > SMALL_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // When decoding fails the original path is returned, just as when saving the small
            // copy fails.
            return path;
        }
        // For an input named a.jpg the copy is named small_a.jpg.jpg.
        String smallPath = saveJpeg(bitmap, "small_" + new File(path).getName() + ".jpg");
        return smallPath == null ? path : smallPath;
    }

    //设备是否有闪光灯
    public static boolean isSupportCameraLedFlash(PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect; DEFAULT encoding inserts
        // line breaks, which the DEFAULT decode in base64ToBitmap accepts.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Null or empty text gives null; decodeByteArray also returns null when the bytes are not
        // an image, while malformed Base64 makes Base64.decode throw IllegalArgumentException.
        if (base64 == null || base64.length() == 0) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String saveJpeg(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "PetDiary");
        // The mkdirs result is ignored; if the folder cannot be created, FileOutputStream throws
        // and the method returns null.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "save picture failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
    }
}
