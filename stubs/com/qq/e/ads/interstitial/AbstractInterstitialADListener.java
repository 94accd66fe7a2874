// Stand-in for the ad service's interstitial listener
// (com.qq.e.ads.interstitial.AbstractInterstitialADListener).
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);
}
