/*
 * Full-width share dialog anchored at the bottom, whose buttons each dismiss it and pass a
 * platform key to the listener; buttons and keys come from two parallel arrays.
 */
package com.pelbelia.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pelbelia.common.R;

/**
 * 分享平台选择：微信、朋友圈、QQ、复制链接
 */
public class CommonShareDialogFragment extends AbsDialogFragment {

    public interface ActionListener {
        void onItemClick(String id);
    }

    private static final int[] IDS = {R.id.btn_share_wx, R.id.btn_share_pyq, R.id.btn_share_qq, R.id.btn_share_link};
    /**
     * Matched to IDS by index, so both arrays must keep the same length and order; the listener
     * receives these strings as they stand.
     */
    private static final String[] KEYS = {"wx", "wchat", "qq", "link"};

    private ActionListener mActionListener;

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent call inflates mRootView, which findViewById below needs.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        for (int i = 0; i < IDS.length; i++) {
            // Copied into an effectively final local so each lambda captures the key for its own
            // index.
            String key = KEYS[i];
            findViewById(IDS[i]).setOnClickListener((View v) -> {
                // Dismissed before the callback, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (mActionListener != null) {
                    mActionListener.onItemClick(key);
                }
            });
        }
        return dialog;
    }
}
