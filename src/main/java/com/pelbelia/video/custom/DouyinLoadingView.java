/*
 * Loading indicator that draws two filled dots side by side whose scales pulse in opposite
 * directions. startAnimation runs two endless ObjectAnimators on the "redScale" and "cyanScale"
 * properties. These reach setRedScale and setCyanScale by name, and each setter redraws the view.
 * onDraw scales each dot about its own center. stopAnimation cancels the animators, resets the
 * scales and hides the view, and it also runs when the view is detached.
 */
package com.pelbelia.video.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 抖音风格 loading 效果，红 + 蓝两个小球交替一呼一吸循环。
 * 红球放大时蓝球缩小，反之亦然，动画相位差半周期。
 */
public class DouyinLoadingView extends View {

    private static final int COLOR_RED = 0xFFFF3B5C;   // 抖音粉红
    private static final int COLOR_CYAN = 0xFF00E5FF;  // 抖音青蓝

    private static final long TOTAL_CYCLE_MS = 800;  // 一次呼吸时长
    private static final float DOT_RADIUS_DP = 8f;
    private static final float DOT_GAP_DP = 6f;      // 两球间距

    private final Paint mPaintRed = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCyan = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, taken from dp times the display density in init.
     */
    private float mDotRadiusPx;
    private float mDotGapPx;
    /**
     * Blocks a second animator set from starting until stopAnimation clears it.
     */
    private boolean mAnimating = false;

    /**
     * These starting scales match the animators' first values, so the pulse begins without a jump.
     */
    private float mRedScale = 1f;
    private float mCyanScale = 0.55f;

    private AnimatorSet mAnimatorSet;

    public DouyinLoadingView(Context context) {
        super(context);
        init(context);
    }

    public DouyinLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DouyinLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mDotRadiusPx = DOT_RADIUS_DP * density;
        mDotGapPx = DOT_GAP_DP * density;

        mPaintRed.setColor(COLOR_RED);
        mPaintRed.setStyle(Paint.Style.FILL);
        mPaintCyan.setColor(COLOR_CYAN);
        mPaintCyan.setStyle(Paint.Style.FILL);

        // 测量期望尺寸：两球 + 间距 + 预留
        float expectW = mDotRadiusPx * 2 + mDotGapPx + mDotRadiusPx * 2 + mDotRadiusPx * 1.2f;
        float expectH = mDotRadiusPx * 2.4f;
        setMeasuredDimension((int) expectW, (int) expectH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float expectW = mDotRadiusPx * 2 + mDotGapPx + mDotRadiusPx * 2 + mDotRadiusPx * 1.2f;
        float expectH = mDotRadiusPx * 2.4f;
        // resolveSize keeps the preferred size unless the parent's spec is exact, or is at-most
        // and smaller.
        int w = resolveSize((int) expectW, widthMeasureSpec);
        int h = resolveSize((int) expectH, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    public void startAnimation() {
        // Repeated calls are ignored while running, so only one animator set exists at a time.
        if (mAnimating) return;
        mAnimating = true;
        setVisibility(VISIBLE);
        startPulseAnimation();
    }

    private void startPulseAnimation() {
        // 红球：1.0 → 0.55 → 1.0（呼吸）
        ObjectAnimator redAnim = ObjectAnimator.ofFloat(this, "redScale", 1.0f, 0.55f, 1.0f);
        // 蓝球反向：0.55 → 1.0 → 0.55（呼吸，相位差半周期）
        ObjectAnimator cyanAnim = ObjectAnimator.ofFloat(this, "cyanScale", 0.55f, 1.0f, 0.55f);

        redAnim.setDuration(TOTAL_CYCLE_MS);
        redAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        redAnim.setRepeatCount(ObjectAnimator.INFINITE);
        redAnim.setRepeatMode(ObjectAnimator.RESTART);

        cyanAnim.setDuration(TOTAL_CYCLE_MS);
        cyanAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        cyanAnim.setRepeatCount(ObjectAnimator.INFINITE);
        cyanAnim.setRepeatMode(ObjectAnimator.RESTART);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(redAnim, cyanAnim);
        mAnimatorSet.start();
    }

    public void setRedScale(float scale) {
        mRedScale = scale;
        invalidate();
    }

    public void setCyanScale(float scale) {
        mCyanScale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each center sits one radius plus half the gap from the middle; with width 95, radius 16
        // and gap 12, red is at 25.5 and cyan at 69.5.
        float redCenterX = getWidth() / 2f - mDotGapPx / 2f - mDotRadiusPx;
        float cyanCenterX = getWidth() / 2f + mDotGapPx / 2f + mDotRadiusPx;
        float cy = getHeight() / 2f;

        // 绘制红球
        canvas.save();
        // Scaling about the dot's own center shrinks it in place; at 0.55 a 16 px radius draws as
        // 8.8 px.
        canvas.scale(mRedScale, mRedScale, redCenterX, cy);
        canvas.drawCircle(redCenterX, cy, mDotRadiusPx, mPaintRed);
        canvas.restore();

        // 绘制蓝球
        canvas.save();
        canvas.scale(mCyanScale, mCyanScale, cyanCenterX, cy);
        canvas.drawCircle(cyanCenterX, cy, mDotRadiusPx, mPaintCyan);
        canvas.restore();
    }

    public void stopAnimation() {
        mAnimating = false;
        if (mAnimatorSet != null) {
            // Cancelling stops both endless animators, and clearing the field lets startAnimation
            // build a fresh set.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mRedScale = 1f;
        mCyanScale = 0.55f;
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the endless animators would keep running and calling the setters after the
        // view leaves the window.
        stopAnimation();
    }
}
