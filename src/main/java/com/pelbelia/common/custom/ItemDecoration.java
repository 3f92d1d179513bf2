/*
 * Item decoration that reserves a strip on the right and bottom of every item, converting the dp
 * sizes to pixels once in the constructor, and in onDraw fills those strips with the paint color
 * unless drawing has been turned off.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：每项右边和下边留出间隔，可只留间隔不画线
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mDividerWidth;
    private final int mDividerHeight;
    private boolean mOnlySetItemOffsetsButNoDraw;

    /**
     * @param dividerWidth  右边间隔，dp
     * @param dividerHeight 下边间隔，dp
     */
    public ItemDecoration(Context context, int color, float dividerWidth, float dividerHeight) {
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(color);
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 2.75 gives
        // 3.25, so 3 px.
        mDividerWidth = (int) (dividerWidth * density + 0.5f);
        mDividerHeight = (int) (dividerHeight * density + 0.5f);
    }

    public void setOnlySetItemOffsetsButNoDraw(boolean onlySetItemOffsetsButNoDraw) {
        mOnlySetItemOffsetsButNoDraw = onlySetItemOffsetsButNoDraw;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The same offset applies to every item, including the last row and column.
        outRect.set(0, 0, mDividerWidth, mDividerHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mOnlySetItemOffsetsButNoDraw) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs past the bottom by the divider height, so the corner where the
            // two strips meet is filled as well.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + mDividerWidth, child.getBottom() + mDividerHeight, mPaint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mDividerHeight, mPaint);
        }
    }
}
