/*
 * Builds two dialogs. The captcha dialog decodes a base64 image, checks the typed code and
 * requests an SMS code through CommonHttpUtil.getSmsCode; it calls back with the captcha only when
 * the server returns code 0. The confirm dialog runs a Runnable when the positive button is
 * pressed.
 */
package com.pelbelia.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelbelia.common.R;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;

/**
 * 对话框
 */
public class DialogUitl {

    /**
     * Receives the dialog, which showCodeDialog has already dismissed, and the entered text.
     */
    public interface SimpleCallback {
        void onConfirmClick(Dialog dialog, String content);
    }

    /**
     * 输入图形验证码后发送短信验证码，发送成功后回调输入的图形验证码
     *
     * @param img  图形验证码图片的 base64
     * @param id   图形验证码 id
     * @param type 短信用途
     */
    public static void showCodeDialog(Context context, String img, String id, String phone, String type, SimpleCallback callback) {
        Dialog dialog = new Dialog(context, R.style.dialog2);
        View v = View.inflate(context, R.layout.dialog_code, null);
        dialog.setContentView(v);
        // Decodes everything after the first comma, so both a data URL and bare base64 work; with
        // no comma, indexOf gives -1 and decoding starts at index 0.
        byte[] bytes = Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT);
        ((ImageView) v.findViewById(R.id.iv_code)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        EditText editCode = v.findViewById(R.id.edit_code);
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> dialog.dismiss());
        v.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            String captcha = editCode.getText().toString().trim();
            // Empty or whitespace-only input stops here with a toast and keeps the dialog open.
            if (captcha.isEmpty()) {
                ToastUtil.show(R.string.login_input_captcha);
                return;
            }
            CommonHttpUtil.getSmsCode(phone, type, captcha, id, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // Dismissed on any server reply, so a rejected captcha closes the dialog and
                    // shows only the toast. A network failure reaches the empty onError and leaves
                    // the dialog open.
                    dialog.dismiss();
                    if (code == 0) {
                        callback.onConfirmClick(dialog, captcha);
                    } else {
                        ToastUtil.show(msg);
                    }
                }
            });
        });
        dialog.show();
    }

    /**
     * 跳转其他应用前确认，例如"是否打开微信小程序"
     */
    public static void showJumpConfirmDialog(Context context, String appName, String action, Runnable onConfirm) {
        // The message is "是否打开" followed by appName and action; Cancel only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage("是否打开" + appName + action)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> onConfirm.run())
                .show();
    }
}
