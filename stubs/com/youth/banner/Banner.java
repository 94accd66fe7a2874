// Replacement for the image carousel library's Banner view (com.youth.banner 1.x API, which no
// registry serves): shows its images one at a time through the given ImageLoader, with the
// title of the shown image at the bottom, moves to the next one every delay while auto-play is
// on, and tells the OnBannerListener the shown position on a tap.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library carousel, there is no indicator, no swiping and no page animation:
 * setBannerStyle and setIndicatorGravity do nothing, and a single image view is reused, so each
 * change just replaces the shown image.
 */
public class Banner extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImageView mImageView;
    private final TextView mTitleView;
    private List<?> mImages = new ArrayList<Object>();
    private List<String> mTitles = new ArrayList<String>();
    private ImageLoader mImageLoader = null;
    private OnBannerListener mListener = null;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mCurrent = 0;
    private boolean mStarted = false;

    // 自动轮播：显示下一张，再等一个间隔
    private final Runnable mNextTask = new Runnable() {
        @Override
        public void run() {
            if (mImages.size() > 1) {
                show((mCurrent + 1) % mImages.size());
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setVisibility(GONE);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mImages.isEmpty()) {
                    mListener.OnBannerClick(mCurrent);
                }
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        // 只有图片和标题，没有指示器样式
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        // 没有指示器
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        mImages = imageUrls;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = titles;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner start() {
        mStarted = true;
        mHandler.removeCallbacks(mNextTask);
        if (!mImages.isEmpty()) {
            show(0);
            if (mAutoPlay) {
                mHandler.postDelayed(mNextTask, mDelayTime);
            }
        }
        return this;
    }

    private void show(int position) {
        mCurrent = position;
        if (mImageLoader != null) {
            mImageLoader.displayImage(getContext(), mImages.get(position), mImageView);
        }
        String title = position < mTitles.size() ? mTitles.get(position) : null;
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarted && mAutoPlay && !mImages.isEmpty()) {
            mHandler.removeCallbacks(mNextTask);
            mHandler.postDelayed(mNextTask, mDelayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextTask);
        super.onDetachedFromWindow();
    }
}
