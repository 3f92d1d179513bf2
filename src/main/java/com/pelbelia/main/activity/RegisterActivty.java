/*
 * Registers an account by phone number, SMS code and password. main() binds the three input fields
 * and two buttons. The code button needs a non-empty phone and then asks the server for an image
 * captcha, which it shows in a dialog. The register button checks the three trimmed fields in
 * order and posts them to the server. The screen closes only when the server answers with code 0.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

/**
 * 手机号注册：手机号、短信验证码、密码
 */
public class RegisterActivty extends AbsActivity {

    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPass;

    /**
     * Starts this screen from any context; no extras are needed because every value is typed in by
     * the user.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, RegisterActivty.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void main() {
        mEditPhone = findViewById(R.id.edit_phone);
        mEditCode = findViewById(R.id.edit_code);
        mEditPass = findViewById(R.id.edit_pass);
        // Each click reads the current text again, so no field value is kept between clicks.
        findViewById(R.id.btn_get_code).setOnClickListener(v -> getCode());
        findViewById(R.id.btn_register).setOnClickListener(v -> register());
    }

    private void getCode() {
        String phone = mEditPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.login_input_phone);
            return;
        }
        MainHttpUtil.getCodeImage(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Nothing is shown when code is non-zero or info is empty, so a failed captcha
                // request gives the user no message.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    // Passes the captcha image, its id, the phone and a fixed "2" to the dialog;
                    // the lambda only shows a success toast when the dialog calls back.
                    DialogUitl.showCodeDialog(mContext, obj.getString("img"), obj.getString("id"), phone, "2",
                            (dialog, captcha) -> ToastUtil.show(R.string.login_send_success));
                }
            }
        });
    }

    private void register() {
        String phone = mEditPhone.getText().toString().trim();
        String code = mEditCode.getText().toString().trim();
        // The password is trimmed too, so leading and trailing spaces never reach the server.
        String pass = mEditPass.getText().toString().trim();
        // The first empty field, checked in the order phone, code, password, gets its toast and
        // stops the request.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.login_input_phone);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(R.string.login_input_code);
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.show("请输入密码");
            return;
        }
        MainHttpUtil.userReg(phone, code, pass, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The server message is shown for success and failure alike; only code 0 closes
                // the screen.
                ToastUtil.show(msg);
                if (code == 0) {
                    finish();
                }
            }
        });
    }
}
