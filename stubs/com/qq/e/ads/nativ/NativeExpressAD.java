// Stand-in for the ad service's native template ads (com.qq.e.ads.nativ.NativeExpressAD):
// loadAD(n) always reports n blank ad views through onADLoaded, on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, no request is made and loadAD never reports onNoAD; the video option is only
 * kept, and the app and position ids are ignored.
 */
public class NativeExpressAD {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final ADSize mADSize;
    private final NativeExpressADListener mListener;
    private VideoOption mVideoOption = null;

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> adList);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onADOpenOverlay(NativeExpressADView adView);

        void onADCloseOverlay(NativeExpressADView adView);
    }

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId,
                           NativeExpressADListener listener) {
        mContext = context;
        mADSize = adSize;
        mListener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        mVideoOption = videoOption;
    }

    public void loadAD(final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> adList = new ArrayList<NativeExpressADView>();
                for (int i = 0; i < count; i++) {
                    adList.add(new NativeExpressADView(mContext, mADSize, mListener));
                }
                mListener.onADLoaded(adList);
            }
        });
    }
}
