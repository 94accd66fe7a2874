/*
 * Custom view that draws a wheel of equal sectors and animates it on the main thread. luckyStart
 * records the target index and posts mFrameRunnable, after which nextFrame advances mStartAngle,
 * redraws and reposts itself every FRAME_TIME ms while mSpeed is non-zero. luckyEnd, which has an
 * effect only while the wheel turns, fixes mEndAngle, and nextFrame then slows the wheel and snaps
 * it onto that angle. onDraw draws every sector from the current mStartAngle.
 */
package com.ixvevik.petdiary.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.ixvevik.petdiary.app.R;

/**
 * 幸运转盘：扇区文字来自 R.array.lucky_pan_items，指针在正上方。
 * luckyStart(index) 让转盘转起来，luckyEnd() 让它减速并停在第 index 个扇区上。
 */
public class LuckyPanView extends View {
    private static final long FRAME_TIME = 16;       // 每帧间隔，毫秒
    private static final float MAX_SPEED = 30f;      // 转动时每帧转过的角度
    private static final float MIN_SPEED = 0.5f;     // 减速时每帧最少转过的角度
    private static final float POINTER_ANGLE = 270f; // 指针方向（正上方），与 Canvas.drawArc 的角度一致
    private static final int[] COLORS = {0xFFFFC300, 0xFFF17E01};

    private String[] mItems = null;
    /**
     * Angle of one sector, 360 divided by the item count; with six items each sector spans 60
     * degrees.
     */
    private float mSweepAngle = 0;

    private float mStartAngle = 0;     // 第 0 个扇区起始边的角度
    private float mSpeed = 0;          // 当前每帧转过的角度，0 表示停止
    private boolean isShouldEnd = false;
    private int mTargetIndex = 0;
    private float mEndAngle = 0;       // 减速结束时 mStartAngle 的值

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRange = new RectF();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            nextFrame();
        }
    };

    public LuckyPanView(Context context) {
        this(context, null);
    }

    public LuckyPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = context.getResources().getStringArray(R.array.lucky_pan_items);
        mSweepAngle = 360f / mItems.length;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 开始转动，之后调用 luckyEnd() 时停在第 index 个扇区
     */
    public void luckyStart(int index) {
        mTargetIndex = index;
        mSpeed = MAX_SPEED;
        isShouldEnd = false;
        // Removing pending frames first keeps a restart from running two frame chains at once,
        // which would double the turning speed.
        mHandler.removeCallbacks(mFrameRunnable);
        mHandler.post(mFrameRunnable);
    }

    /**
     * 开始减速：算出让目标扇区中线对准指针、且至少再转两圈的停止角度
     */
    public void luckyEnd() {
        // A call before luckyStart, or after the wheel has stopped, does nothing.
        if (mSpeed == 0) {
            return;
        }
        // The target sector's middle sits at mStartAngle + (index + 0.5) * sweep, so it meets the
        // pointer when mStartAngle equals this value; with six items and index 2, stop = 270 - 150
        // = 120.
        float stop = POINTER_ANGLE - (mTargetIndex + 0.5f) * mSweepAngle;
        // Java's % keeps the dividend's sign, so adding 360 and taking % again brings the gap into
        // 0 to 360: from mStartAngle 100 the gap is 20, and a raw gap of -50 becomes 310.
        float delta = ((stop - mStartAngle) % 360f + 360f) % 360f;
        // The 720 adds two full turns; continuing the example, mEndAngle = 100 + 720 + 20 = 840.
        mEndAngle = mStartAngle + 720f + delta;
        isShouldEnd = true;
    }

    private void nextFrame() {
        if (isShouldEnd) {
            float remaining = mEndAngle - mStartAngle;
            // The speed eases to 5% of the remaining angle but never rises above the current speed
            // or falls below MIN_SPEED: with 840 degrees left it stays 30, with 100 left it is 5,
            // and near the end 0.5 keeps the wheel from crawling indefinitely.
            mSpeed = Math.max(MIN_SPEED, Math.min(mSpeed, remaining * 0.05f));
            if (remaining <= mSpeed) {
                // The final step lands exactly on mEndAngle and only then wraps it: 840 becomes
                // 120, putting the target sector under the pointer.
                mStartAngle = mEndAngle % 360f;
                mSpeed = 0;
                isShouldEnd = false;
            } else {
                // While decelerating the angle is not wrapped, so mEndAngle - mStartAngle stays
                // the true remaining distance.
                mStartAngle += mSpeed;
            }
        } else {
            mStartAngle = (mStartAngle + mSpeed) % 360f;
        }
        invalidate();
        // Once mSpeed is 0 no frame is reposted, which ends the animation.
        if (mSpeed != 0) {
            mHandler.postDelayed(mFrameRunnable, FRAME_TIME);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wheel is the largest square that fits inside the padding, centred along the longer
        // axis.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mRange.set(left, top, left + size, top + size);
        float radius = size / 2;
        mTextPaint.setTextSize(radius / 8);
        for (int i = 0; i < mItems.length; i++) {
            float angle = mStartAngle + i * mSweepAngle;
            mArcPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(mRange, angle, mSweepAngle, true, mArcPaint);
            // 文字写在扇区中线上、半径的三分之二处
            double middle = Math.toRadians(angle + mSweepAngle / 2);
            // Text sits two thirds of the radius out along the sector's middle angle; drawArc
            // angles run clockwise on screen, which matches cos and sin with y growing downward.
            float x = mRange.centerX() + (float) (radius * 2 / 3 * Math.cos(middle));
            float y = mRange.centerY() + (float) (radius * 2 / 3 * Math.sin(middle));
            canvas.drawText(mItems[i], x, y, mTextPaint);
        }
        // 指针：正上方的小圆点
        mArcPaint.setColor(Color.RED);
        canvas.drawCircle(mRange.centerX(), mRange.top + radius / 10, radius / 20, mArcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending frames stops the animation loop once the view leaves the window.
        mHandler.removeCallbacks(mFrameRunnable);
    }
}
