/*
 * Base class for main-page view holders that must check a video before acting on it. It creates
 * one CheckVideoPresenter per holder on first use and hands it the video's id and data type. The
 * result comes back through the caller's callback.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.ViewGroup;

import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.presenter.CheckVideoPresenter;

public abstract class AbsVideoMainViewHolder extends AbsMainViewHolder {
    private CheckVideoPresenter mCheckVideoPresenter;

    public AbsVideoMainViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public AbsVideoMainViewHolder(Context context, ViewGroup parentView, Object... args) {
        super(context, parentView, args);
    }

    /**
     * videoBean must be non-null; the presenter is built lazily with mContext and then reused for
     * every later check by this holder.
     */
    protected void checkVideo(VideoBean videoBean, CommonCallback<Integer> callback) {
        if (mCheckVideoPresenter == null) {
            mCheckVideoPresenter = new CheckVideoPresenter(mContext);
        }
        mCheckVideoPresenter.checkVideo(videoBean.getId(), videoBean.getDataType(), callback);
    }
}
