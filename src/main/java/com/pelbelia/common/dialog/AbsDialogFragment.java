/*
 * Base dialog fragment that builds the dialog itself: it inflates getLayoutId with no parent,
 * creates a Dialog with getDialogStyle, applies canCancel to both back press and outside touch,
 * and then lets the subclass adjust the window.
 */
package com.pelbelia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 对话框基类：子类给出布局、样式、能否取消和窗口属性
 */
public abstract class AbsDialogFragment extends DialogFragment {

    protected Context mContext;
    protected View mRootView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mContext = requireActivity();
        // With no parent the root's own layout params are dropped, so size and gravity come from
        // setWindowAttributes instead.
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        Dialog dialog = new Dialog(mContext, getDialogStyle());
        dialog.setContentView(mRootView);
        dialog.setCancelable(canCancel());
        dialog.setCanceledOnTouchOutside(canCancel());
        setWindowAttributes(dialog.getWindow());
        return dialog;
    }

    protected abstract int getLayoutId();

    protected abstract int getDialogStyle();

    protected abstract boolean canCancel();

    protected abstract void setWindowAttributes(Window window);

    private long mLastClickTime;

    /**
     * 防止连续点击，两次点击间隔至少 500 毫秒
     */
    protected boolean canClick() {
        long now = System.currentTimeMillis();
        // Same 500 ms throttle as in RefreshAdapter, tracked per fragment.
        if (now - mLastClickTime < 500) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }

    /**
     * Looks only inside mRootView, which exists once onCreateDialog has run.
     */
    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }
}
