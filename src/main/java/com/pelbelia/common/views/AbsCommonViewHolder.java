/*
 * Base for view holders whose host calls loadData when shown; loadData does nothing by default,
 * and onDestroy calls release.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 可加载数据的视图块，宿主在显示时调用 loadData，销毁时调用 onDestroy
 */
public abstract class AbsCommonViewHolder extends AbsViewHolder {

    public AbsCommonViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public void loadData() {
    }

    public void onDestroy() {
        release();
    }
}
