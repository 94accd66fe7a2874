// Replacement for the image carousel library's tap listener (com.youth.banner 1.x API, which
// no registry serves): told the position of the image shown when the banner is tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
