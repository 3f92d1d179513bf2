/*
 * Draws letter group headers for a city list in a RecyclerView. Each row's group is the letter of
 * its ChooseCityBean in mDatas, offset by mHeaderViewCount so that leading header rows belong to
 * no group. getItemOffsets reserves a title-height gap above each group's first row, and onDraw
 * paints the letter into that gap. onDrawOver paints the first visible row's letter pinned at the
 * top and reports each change of that letter to the listener. mDatas must match the adapter's
 * rows, because positions are looked up in it directly.
 */
package com.pelbelia.main.utils.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.main.bean.ChooseCityBean;

import java.util.List;

/**
 * 城市列表的字母分组标题：每组第一行上方画出字母，列表顶部悬停当前组的字母
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    public interface ActionListener {
        void onTagChanged(String tag);
    }

    private final Paint mBgPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTitleHeight;
    private final int mPadding;
    private List<ChooseCityBean> mDatas;
    private int mHeaderViewCount;
    private ActionListener mActionListener;
    /**
     * Last letter reported to the listener, so onTagChanged fires only when the pinned letter
     * changes, not on every frame.
     */
    private String mCurrentTag;

    public SuspensionDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The 28dp title height and the 16dp text inset are converted to pixels; at density 3 the
        // title is 84px tall.
        mTitleHeight = (int) (28 * density);
        mPadding = (int) (16 * density);
        mBgPaint.setColor(0xFFF2F2F2);
        mTextPaint.setColor(0xFF969696);
        mTextPaint.setTextSize(13 * density);
    }

    public void setmDatas(List<ChooseCityBean> datas) {
        mDatas = datas;
    }

    /**
     * 列表前面不属于分组的行数
     */
    public void setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Maps an adapter position to its letter, or null for header rows, positions past the data,
     * NO_POSITION (-1) and an unset list. With 2 header rows, position 2 reads mDatas[0].
     */
    private String tagAt(int adapterPosition) {
        int i = adapterPosition - mHeaderViewCount;
        return mDatas == null || i < 0 || i >= mDatas.size() ? null : mDatas.get(i).getLetter();
    }

    /**
     * A row starts a group when it has a letter that differs from the row above. The first data
     * row always qualifies, because the row above it gives null.
     */
    private boolean isGroupStart(int adapterPosition) {
        String tag = tagAt(adapterPosition);
        return tag != null && !tag.equals(tagAt(adapterPosition - 1));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only group-starting rows get a top offset, and onDraw fills that space.
        outRect.set(0, isGroupStart(parent.getChildAdapterPosition(view)) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupStart(position)) {
                // The title fills the gap above the child, starting at the child's top minus the
                // title height.
                drawTitle(c, parent, child.getTop() - mTitleHeight, tagAt(position));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // Pins the letter of the first laid-out child. If that child is a header row it yields
        // null, and nothing is pinned or reported.
        String tag = tagAt(parent.getChildAdapterPosition(parent.getChildAt(0)));
        if (tag == null) {
            return;
        }
        drawTitle(c, parent, 0, tag);
        if (!tag.equals(mCurrentTag)) {
            mCurrentTag = tag;
            if (mActionListener != null) {
                mActionListener.onTagChanged(tag);
            }
        }
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, mBgPaint);
        // Centres the text vertically. Ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline below the title's middle.
        c.drawText(tag, mPadding, top + mTitleHeight / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
