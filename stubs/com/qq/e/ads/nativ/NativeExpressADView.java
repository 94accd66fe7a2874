// Stand-in for the ad service's native template ad view (com.qq.e.ads.nativ.NativeExpressADView):
// a plain grey block with the word 广告; render() reports onRenderSuccess on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike the library view, render() never reports onRenderFail, and no exposure, click or close
 * callback is ever sent.
 */
public class NativeExpressADView extends TextView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NativeExpressAD.NativeExpressADListener mListener;
    private boolean mDestroyed = false;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
        setText("广告");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        float density = context.getResources().getDisplayMetrics().density;
        // 高度为 -2 时随宽度适配，占位广告取 100dp
        int height = adSize.getHeight() > 0 ? adSize.getHeight() : 100;
        setMinHeight((int) (height * density));
        if (adSize.getWidth() > 0) {
            setMaxWidth((int) (adSize.getWidth() * density));
        }
    }

    public void render() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    mListener.onRenderSuccess(NativeExpressADView.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
