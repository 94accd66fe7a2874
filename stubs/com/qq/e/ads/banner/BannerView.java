// Stand-in for the ad service's banner (com.qq.e.ads.banner.BannerView): a plain grey strip
// with the word 广告. loadAD always reports one ad received, through the main looper.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike the library banner, no ad is fetched and nothing rotates: setRefresh and setShowClose do
 * nothing, and loadAD never reports onNoAD.
 */
public class BannerView extends TextView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener mListener = null;
    private boolean mDestroyed = false;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setText("广告");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
    }

    public void setRefresh(int seconds) {
        // 占位广告不轮换
    }

    public void setShowClose(boolean show) {
        // 占位广告没有关闭按钮
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onADReceiv();
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
