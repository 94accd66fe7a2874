// Stand-in for the ad service's native ad size (com.qq.e.ads.nativ.ADSize): width and height,
// -1 for the container's width and -2 for a height that follows the width.
package com.qq.e.ads.nativ;

public class ADSize {
    private final int mWidth;
    private final int mHeight;

    public ADSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
