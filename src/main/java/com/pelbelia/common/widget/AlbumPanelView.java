/*
 * Handles vertical drags for a panel container that toggles between expanded and collapsed.
 * onInterceptTouchEvent measures the raw Y distance from the down point. Past a small slop it
 * starts tracking a drag. Past a larger threshold it calls onExpand for an upward drag while
 * collapsed, or onCollapse for a downward drag while expanded, and then intercepts. The view never
 * changes mExpanded itself, so the owner must call setExpanded after reacting to the listener. A
 * scroll target keeps downward drags that start inside it while it can still scroll up.
 */
package com.pelbelia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可上下拖动展开/收起的相册面板容器
 * - 收起态：上滑展开
 * - 展开态：下滑收起
 * - 展开态下触摸点在滚动目标区域（grid）内且 grid 未滚到顶时不拦截，到顶后才拦截收起
 */
public class AlbumPanelView extends LinearLayout {

    public interface OnGestureListener {
        void onExpand();
        void onCollapse();
    }

    /**
     * Both values are in dp and converted by dp(). On a density-2 screen the slop is 40 px and the
     * threshold is 80 px.
     */
    private static final int DRAG_SLOP = 20;
    private static final int DRAG_THRESHOLD = 40;

    private float mDownY;
    private boolean mDragging;
    private boolean mExpanded;
    private OnGestureListener mListener;
    private View mScrollTarget;

    public AlbumPanelView(Context context) {
        super(context);
    }

    public AlbumPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    public void setScrollTarget(View scrollTarget) {
        mScrollTarget = scrollTarget;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    private boolean isScrollAtTop() {
        // Having no scroll target counts as being at the top. canScrollVertically(-1) returns
        // false once the content cannot move further up.
        return mScrollTarget == null || !mScrollTarget.canScrollVertically(-1);
    }

    /** 触摸点是否在滚动目标区域（如 grid）内 */
    private boolean isTouchInScrollTarget(MotionEvent ev) {
        if (mScrollTarget == null || mScrollTarget.getVisibility() != VISIBLE) {
            return false;
        }
        // getRawX/getRawY are screen coordinates, so the target's bounds come from
        // getLocationOnScreen. All four edges count as inside.
        int[] loc = new int[2];
        mScrollTarget.getLocationOnScreen(loc);
        int px = (int) ev.getRawX();
        int py = (int) ev.getRawY();
        return px >= loc[0] && px <= loc[0] + mScrollTarget.getWidth()
                && py >= loc[1] && py <= loc[1] + mScrollTarget.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // dy is always measured from the down point, not from the previous move. Once set,
                // the dragging flag stays until a trigger fires or the gesture ends with UP or
                // CANCEL.
                if (!mDragging && Math.abs(ev.getRawY() - mDownY) > dp(DRAG_SLOP)) {
                    mDragging = true;
                }
                if (mDragging) {
                    float dy = ev.getRawY() - mDownY;
                    // An upward drag gives a negative dy. At density 3, expanding needs dy below
                    // -120 px. Clearing the flag stops the same stroke from triggering again.
                    if (!mExpanded && dy < -dp(DRAG_THRESHOLD)) {
                        mDragging = false;
                        if (mListener != null) mListener.onExpand();
                        return true;
                    }
                    if (mExpanded && dy > dp(DRAG_THRESHOLD)) {
                        // 触摸点在 grid 上且 grid 可滚动 → 让出给 grid 滚动
                        if (isTouchInScrollTarget(ev) && !isScrollAtTop()) {
                            // Returning false leaves this move to the scroll target. The check
                            // repeats on any later move that reaches here, so the panel collapses
                            // once the target can no longer scroll up.
                            return false;
                        }
                        mDragging = false;
                        if (mListener != null) mListener.onCollapse();
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return false;
        }
        return false;
    }

    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // The result is rounded to the nearest pixel, so 20 dp at density 2.625 gives 52.5, which
        // rounds to 53.
        return Math.round(value * density);
    }
}
