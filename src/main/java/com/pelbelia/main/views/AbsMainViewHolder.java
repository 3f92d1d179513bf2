/*
 * Base for a main-page tab view. Subclasses override loadData and the resume and pause hooks, and
 * onDestroy passes to the inherited release. mFirstLoadData and the showed flag are left for the
 * caller to read and set. setStatusHeight sizes an optional status_bar view to the system status
 * bar height.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.main.R;

/**
 * 主页的一个 tab：第一次显示时由主页调用 loadData，并转发页面的生命周期
 */
public abstract class AbsMainViewHolder extends AbsViewHolder {

    public boolean mFirstLoadData = true;
    private boolean mShowed;

    public AbsMainViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public AbsMainViewHolder(Context context, ViewGroup parentView, Object... args) {
        super(context, parentView, args);
    }

    /**
     * 顶部状态栏占位的高度设为状态栏高度
     */
    protected void setStatusHeight() {
        View statusBar = findViewById(R.id.status_bar);
        // Looks up the platform status bar dimen by name. A zero id, or a layout without
        // status_bar, leaves the height unchanged.
        int resId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBar != null && resId > 0) {
            statusBar.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(resId);
        }
    }

    public void loadData() {
    }

    public void setShowed(boolean showed) {
        mShowed = showed;
    }

    public boolean isShowed() {
        return mShowed;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        release();
    }
}
