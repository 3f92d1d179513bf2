package com.pelbelia.common.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * 对话框
 */
public class DialogUitl {

    /**
     * 跳转其他应用前确认，例如"是否打开微信小程序"
     */
    public static void showJumpConfirmDialog(Context context, String appName, String action, Runnable onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage("是否打开" + appName + action)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> onConfirm.run())
                .show();
    }
}
