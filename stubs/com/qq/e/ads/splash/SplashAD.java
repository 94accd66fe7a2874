// Stand-in of the ad SDK's launch (splash) ad: shows no real ad; on the main thread it reports the
// ad shown at once and dismissed after a short display time.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {

    /** How long the stand-in ad stays "on screen" before it is dismissed, in ms. */
    public static final long SHOW_TIME = 3000;

    public SplashAD(Activity activity, ViewGroup adContainer, String appId, String posId,
                    final SplashADListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        }, SHOW_TIME);
    }
}
