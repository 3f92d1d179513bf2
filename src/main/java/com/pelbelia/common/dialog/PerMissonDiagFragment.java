/*
 * Shows a title and an explanation text, passed in through setContent, in a dialog that cannot be
 * cancelled, spans the full width and sits at the top of the window. The texts are copied into the
 * views in onCreateDialog, so setContent must be called before the dialog is created.
 */
package com.pelbelia.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelbelia.common.R;

/**
 * 申请权限时在顶部说明用途
 */
public class PerMissonDiagFragment extends AbsDialogFragment {

    private String mTitle;
    private String mContent;

    /**
     * Only stores the strings; a call made after the dialog exists is not reflected until
     * onCreateDialog runs again.
     */
    public void setContent(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog;
    }

    @Override
    protected boolean canCancel() {
        // Reports to the base class that this dialog cannot be cancelled.
        return false;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width plus top gravity keeps the dialog as a strip across the top of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(mTitle);
        ((TextView) findViewById(R.id.content)).setText(mContent);
        return dialog;
    }
}
