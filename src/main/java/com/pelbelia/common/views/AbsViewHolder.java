/*
 * Base for a block of views that inflates its layout into a parent and offers typed lookups within
 * that layout.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面上的一块视图：构造时把布局加到 parentView 里，宿主随后调用 init()
 */
public abstract class AbsViewHolder {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;

    public AbsViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        // getLayoutId runs inside the constructor, before subclass fields are set, so it must not
        // depend on them; attachToRoot is false because the next line adds the view.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        parentView.addView(mContentView);
    }

    public AbsViewHolder(Context context, ViewGroup parentView, Object... args) {
        this(context, parentView);
    }

    protected abstract int getLayoutId();

    public abstract void init();

    public View getContentView() {
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) mContentView.findViewById(id);
    }

    public void release() {
    }
}
