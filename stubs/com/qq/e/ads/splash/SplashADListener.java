// Stand-in of the ad SDK's launch (splash) ad listener: the calls SplashActivity receives.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADPresent();

    void onADDismissed();

    void onNoAD(AdError error);
}
