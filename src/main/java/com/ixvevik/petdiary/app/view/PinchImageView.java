/*
 * An ImageView whose picture can be pinch-zoomed. Touch events go to a ScaleGestureDetector. The
 * first scale gesture on a picture copies the current image matrix, remembers the scale type and
 * switches to MATRIX. Each later scale step multiplies that matrix around the fingers' focus
 * point, with the total kept between 1 and MAX_SCALE. Setting a new drawable restores the
 * remembered scale type, so the next picture shows as before and the next pinch starts again from
 * scale 1.
 */
package com.ixvevik.petdiary.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以用两根手指缩放的ImageView
 */
public class PinchImageView extends ImageView {

    //最大放大倍数
    private static final float MAX_SCALE = 4.0f;

    /**
     * Working matrix that each pinch step post-scales. It is meaningful only while mBaseScaleType
     * is non-null, that is, after the first pinch on the current picture.
     */
    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleGestureDetector;
    //当前相对原图的缩放倍数
    private float mScale = 1.0f;
    //开始缩放前的ScaleType，换图时恢复
    private ScaleType mBaseScaleType;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // With no drawable there is nothing to zoom; returning false makes the detector
                // ignore the rest of this gesture.
                if (getDrawable() == null) {
                    return false;
                }
                // Only the first pinch after a new picture switches modes; later pinches keep
                // building on mMatrix and mScale.
                if (mBaseScaleType == null) {
                    //从当前显示的样子开始缩放
                    mBaseScaleType = getScaleType();
                    // Copying the matrix that the old scale type produced keeps the picture where
                    // it was when the mode changes to MATRIX, and mScale is counted from that
                    // look.
                    mMatrix.set(getImageMatrix());
                    mScale = 1.0f;
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                //缩放倍数限制在1到MAX_SCALE之间
                if (mScale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / mScale;
                } else if (mScale * factor < 1.0f) {
                    factor = 1.0f / mScale;
                }
                mScale *= factor;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        //新的图片按原来的ScaleType显示
        if (mBaseScaleType != null) {
            setScaleType(mBaseScaleType);
            mBaseScaleType = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is not called, so this view detects no clicks or long clicks.
        // Returning true keeps the rest of each gesture coming here.
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }
}
