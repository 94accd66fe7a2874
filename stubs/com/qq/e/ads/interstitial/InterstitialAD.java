// Stand-in for the ad service's interstitial ad (com.qq.e.ads.interstitial.InterstitialAD):
// loadAD always reports one ad received, through the main looper; show() shows nothing.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AbstractInterstitialADListener mListener = null;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onADReceive();
                }
            }
        });
    }

    public void show() {
        // 占位插屏广告不显示任何内容
    }
}
