/*
 * Vertical index bar that splits its height evenly among the labels, draws each centred in its
 * slot with the selected one in a highlight color, and maps touches to a slot, reporting it only
 * when it differs from the current selection.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表右侧的字母索引条，按下或滑过一个字母时回调它的位置
 */
public class SideIndexBar extends View {

    public interface ActionListener {
        void onSelectionPosition(int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mData = new ArrayList<>();
    /**
     * -1 means no label is highlighted.
     */
    private int mSelection = -1;
    private ActionListener mActionListener;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        invalidate();
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * 列表滚动时高亮当前分组的字母
     */
    public void setSelectionIndex(String tag) {
        // A tag not in the list gives -1, which clears the highlight.
        mSelection = mData.indexOf(tag);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty()) {
            return;
        }
        float itemHeight = (float) getHeight() / mData.size();
        for (int i = 0; i < mData.size(); i++) {
            mPaint.setColor(i == mSelection ? 0xFFFF3B5C : 0xFF666666);
            // Subtracting half of descent plus ascent shifts the baseline so the text sits
            // vertically centred in its slot.
            canvas.drawText(mData.get(i), getWidth() / 2f, itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty() || getHeight() == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Example: height 260 with 26 labels and y = 35 gives 35 / 260 * 26 = 3.5, so slot 3;
            // a finger above or below the bar is clamped to the first or last slot.
            int position = Math.max(0, Math.min(mData.size() - 1, (int) (event.getY() / getHeight() * mData.size())));
            if (position != mSelection) {
                mSelection = position;
                invalidate();
                if (mActionListener != null) {
                    mActionListener.onSelectionPosition(position);
                }
            }
        }
        // Returning true for each event claims the gesture so later MOVE events keep arriving;
        // ACTION_UP leaves the selection as it was.
        return true;
    }
}
