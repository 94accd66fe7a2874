// Stand-in for the ad service's banner size (com.qq.e.ads.banner.ADSize): the one size the
// app asks for.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
