// Replacement of the image picker (cn.finalteam.rxgalleryfinal is not served by any registry).
// openGallery() takes the newest images, at most maxSize, from the device's pictures folder
// (Environment.DIRECTORY_PICTURES) and hands them to the subscriber on the main thread.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RxGalleryFinal {

    private static final String TAG = "RxGalleryFinal";
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private boolean mImage = false;
    private boolean mMultiple = false;
    private int mMaxSize = 1;
    private ImageLoaderType mImageLoaderType = null;
    private RxBusResultDisposable<ImageMultipleResultEvent> mSubscriber = null;

    private RxGalleryFinal() {
    }

    /** 图片来自设备的图片目录，不需要 context 的内容 */
    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal();
    }

    public RxGalleryFinal image() {
        mImage = true;
        return this;
    }

    public RxGalleryFinal multiple() {
        mMultiple = true;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        mMaxSize = maxSize;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        mImageLoaderType = imageLoaderType;
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        mSubscriber = subscriber;
        return this;
    }

    /**
     * 取图片目录里最新的图片（最多 maxSize 张，单选时 1 张），在主线程交给订阅者，再调用 onComplete
     */
    public void openGallery() {
        int limit = mMultiple ? mMaxSize : Math.min(mMaxSize, 1);
        final List<MediaBean> result = new ArrayList<>();
        // Only the top level of the public pictures folder is listed, and no picking screen is
        // shown. The real picker lets the user choose from the device's media store, so images in
        // subfolders or elsewhere are never offered here.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (mImage && files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (result.size() >= limit) {
                    break;
                }
                if (file.isFile() && isImage(file.getName())) {
                    MediaBean bean = new MediaBean();
                    bean.setOriginalPath(file.getAbsolutePath());
                    result.add(bean);
                }
            }
        }
        Log.i(TAG, "picked " + result.size() + " image(s) with " + mImageLoaderType);
        final RxBusResultDisposable<ImageMultipleResultEvent> subscriber = mSubscriber;
        if (subscriber == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                subscriber.onNext(new ImageMultipleResultEvent(result));
                subscriber.onComplete();
            }
        });
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
