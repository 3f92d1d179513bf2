/*
 * Password login screen that shows an image captcha, requires a terms checkbox, sends account,
 * password and captcha, and on success saves the session and closes itself. main wires the views
 * and calls refreshCode, which stores captcha_id for loginPass to send with the credentials. A
 * login response goes to onLoginSuccess, which on success saves uid and token and then chains
 * getBaseInfo and checkYoung. Only after checkYoung succeeds does it post LoginSuccessEvent and
 * close both this screen and LoginTypeActivty. A failed login shows the server message and fetches
 * a new captcha.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.UmengUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;

public class LoginPassActivty extends AbsActivity {
    private ImageView ivCode;
    private String currentCode;
    EditText mEditPhone;
    EditText edit_pass;
    EditText edit_code;
    /**
     * Starts as "phone"; loginPass overwrites it with "phonePass" before the request, and
     * onLoginSuccess passes it to UmengUtil.userLogin.
     */
    private String mLoginType = "phone";
    private Drawable mCheckedDrawable;
    private Drawable mUnCheckedDrawable;
    private ImageView mLoginCheckBox;
    /**
     * False at start, so loginPass refuses to send anything until the user has tapped the
     * agreement checkbox at least once.
     */
    private boolean mChecked;

    /**
     * Set to the running instance in main, so other code can reach this screen through a static
     * field.
     */
    public static LoginPassActivty passActivty;
    /**
     * Empty until the first captcha response arrives; each refreshCode replaces it, and loginPass
     * sends whatever value it holds at that moment.
     */
    private String captcha_id = "";

    /**
     * Starts the screen with no extras; main needs no intent data.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, LoginPassActivty.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_pass;
    }

    ImageView ivShowPass;

    @Override
    protected void main() {
        super.main();
        passActivty = this;
        changeStatusBarWhite(false);
        edit_code = findViewById(R.id.edit_code);
        ivCode = findViewById(R.id.iv_code);

        ivShowPass = findViewById(R.id.ivShowPass);
        mEditPhone = findViewById(R.id.edit_phone);
        edit_pass = findViewById(R.id.edit_pass);
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });
        // Switches the password field between plain and masked text and swaps the eye icon to
        // match mShowPass.
        ivShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowPass = !mShowPass;
                ivShowPass.setImageResource(mShowPass ? R.mipmap.icon_login_y2 : R.mipmap.icon_login_y1);
                if (mShowPass) {
                    edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation method is
                // changed.
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });
        findViewById(R.id.tvRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivty.forward(mContext);
            }
        });
        findViewById(R.id.tvLostPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bundled password-recovery web page, passing the current token from
                // CommonAppConfig as a query parameter.
                WebViewActivity.forwardNoArgs(mContext, "file:///android_asset/webapp/index.html#/otherpages/login/find/find?from=outside&token=" + CommonAppConfig.getInstance().getToken());
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPass();
            }
        });
        // Sets up the checkbox and links first, then requests a captcha right away so captcha_id
        // is normally filled before the user can press login.
        getDataTip();
        refreshCode();
    }

    boolean mShowPass;

    /**
     * Wires the agreement checkbox toggle and turns each title found in the tip text into a link
     * that opens that title's page.
     */
    private void getDataTip() {
        mCheckedDrawable = ContextCompat.getDrawable(mContext, R.mipmap.bg_login_check_1);
        mUnCheckedDrawable = ContextCompat.getDrawable(mContext, R.mipmap.bg_login_check_0);
        mLoginCheckBox = findViewById(R.id.btn_login_check);
        mLoginCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChecked = !mChecked;
                mLoginCheckBox.setImageDrawable(mChecked ? mCheckedDrawable : mUnCheckedDrawable);
            }
        });
        // Each entry pairs a title, which must appear word for word in the tip, with the URL that
        // its link opens.
        JSONObject objPrivacy = new JSONObject();
        JSONObject objRegister = new JSONObject();
        String strTitle = "隐私政策";
        String strUrl = "https://app.site.example/web/pages/login/register/register-unipop?type=privacy";
        objPrivacy.put("title", strTitle);
        objPrivacy.put("url", strUrl);
        strTitle = "服务协议";
        strUrl = "https://app.site.example/web/pages/login/register/register-unipop?type=register";
        objRegister.put("title", strTitle);
        objRegister.put("url", strUrl);
        JSONArray array = new JSONArray();
        array.add(objPrivacy);
        array.add(objRegister);
        TextView tv = findViewById(R.id.login_tip);
        String tip = "我已阅读并同意《隐私政策》和《服务协议》";
        SpannableString spannableString = new SpannableString(tip);
        if (tv != null) {
            for (int i = 0, size = array.size(); i < size; i++) {
                JSONObject obj = array.getJSONObject(i);
                String title = obj.getString("title");
                // In the tip, the privacy title starts at index 8 and the service title at 15;
                // each has 4 characters, so the spans cover 8–12 and 15–19.
                int indexTip = tip.indexOf(title);
                // If a title is not found in the tip, no span is added and the text stays plain.
                if (indexTip >= 0) {
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mContext, R.color.globals));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // obj is a separate variable for each loop pass, so each span opens
                            // its own URL.
                            WebViewActivity.forwardNoArgs(mContext, obj.getString("url"));
                        }
                    }, indexTip, indexTip + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tv.setText(spannableString);
            // ClickableSpan only reacts to taps when the TextView uses LinkMovementMethod.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // A highlight color of 0 is transparent, so no background box is shown when a link is
            // pressed.
            tv.setHighlightColor(0);
        }

    }

    private void refreshCode() {
        MainHttpUtil.getCodeImage(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only a code of 0 with at least one info entry is used. captcha_id is updated
                // even if the image then fails to decode, and msg is logged in every case.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    captcha_id = obj.getString("id");
                    Bitmap bitmap = base64ToBitmap(obj.getString("img"));
                    if (bitmap != null) {
                        ivCode.setImageBitmap(bitmap);
                    }
                }
                L.e("LoginPassActivty", msg);
            }
        });
    }

    /**
     * Drops everything up to the first comma, decodes the rest as Base64 and builds a bitmap. Any
     * exception, including a null argument, makes it return null, and undecodable bytes can also
     * give null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            // drop a data-URI prefix such as "data:image/png;base64,"
            if (base64Data.contains(",")) {
                base64Data = base64Data.substring(base64Data.indexOf(",") + 1);
            }
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks run in order: agreement, then account, then password. Each failure shows a toast,
     * focuses the field where one applies, and stops. The captcha code is trimmed but not checked,
     * so it may be sent empty.
     */
    private void loginPass() {
        if (!mChecked) {
            ToastUtil.show(R.string.login_check_tip);
            return;
        }
        String strPhone = mEditPhone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.show("请输入账号");
            mEditPhone.requestFocus();
            return;
        }
        String strPass = edit_pass.getText().toString().trim();
        if (TextUtils.isEmpty(strPass)) {
            ToastUtil.show("请输入密码");
            edit_pass.requestFocus();
            return;
        }
        String strCode = edit_code.getText().toString().trim();

        mLoginType = "phonePass";
        MainHttpUtil.userPwdLogin(strPhone, strPass, strCode, captcha_id, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                onLoginSuccess(code, msg, info);
            }
        });

    }

    /**
     * Handles both outcomes of the login request. Anything other than code 0 with data shows msg
     * and calls refreshCode, so the next attempt gets a new captcha image and id.
     */
    private void onLoginSuccess(int code, String msg, String[] info) {
        if (code == 0 && info.length > 0) {
            JSONObject obj = JSON.parseObject(info[0]);
            String uid = obj.getString("uid");
            String token = obj.getString("token");
            // getIntValue gives 0 when "isreg" is missing, so isReg is true only when the value is
            // exactly 1.
            boolean isReg = obj.getIntValue("isreg")==1;
            // Only logs whether uid and token are both present; the flow continues even when one
            // is empty.
            Log.e("LoginPassActivty", "checkUidAndToken: "+(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)));
            String txImUserSign = obj.getString("usersign");
            SpUtil.getInstance().setStringValue("txImUserSign", txImUserSign);
            // The session is saved here, before the follow-up requests, so it stays saved even if
            // checkYoung later fails.
            CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
            UmengUtil.userLogin(mLoginType, uid);
            getBaseUserInfo(uid, isReg);
        } else {
            ToastUtil.show(msg);
            refreshCode();
        }
    }

    /**
     * 登录成功后，在这里执行的操作
     */
    private void getBaseUserInfo(final String uid, final boolean isReg) {
        // Runs base-info loading, then the teenager-mode check. The event is posted and the
        // screens are closed only inside the checkYoung success branch; on failure the user sees
        // msg and stays on this screen.
        MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                MainHttpUtil.checkYoung(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0 && info.length > 0) {
                            JSONObject obj = JSON.parseObject(info[0]);
                            // Stores the server's "isstate" value as the teenager mode; it becomes
                            // 0 when the field is missing.
                            CommonAppConfig.getInstance().setTeenagerMode(obj.getIntValue("isstate"));
                            EventBus.getDefault().post(new LoginSuccessEvent(uid, isReg));
                            // Closes the login-type screen through its static reference first,
                            // then this screen, so the user returns past both.
                            LoginTypeActivty.typeActivty.finish();
                            finish();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
            }
        });
    }
}
