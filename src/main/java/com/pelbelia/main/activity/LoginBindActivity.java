/*
 * Binds a phone number to a third-party login account and then finishes the login. The user
 * requests an SMS code by passing an image captcha dialog, which starts a 60-second countdown on
 * the code button through a Handler. Submitting sends the phone, code, captcha and the intent's
 * openid to the bind request. On success the uid and token are stored. Accounts of type "1" may go
 * through store attribution, driven by a source_member deep-link value, and then a pay-password
 * prompt. Every successful path fetches base info and teenager-mode state, posts a
 * LoginSuccessEvent and finishes both this activity and the login-type activity, with mUid, mIsReg
 * and mLogType carrying the bind result between these asynchronous steps.
 */
package com.pelbelia.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.UmengUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.SelectStoreAdapter;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginBindActivity extends AbsActivity {

    /**
     * Countdown length in seconds; one tick per second takes the button from "59s" down to "1s"
     * before it is re-enabled.
     */
    private static final int TOTAL = 60;
    EditText mEditPhone;
    private EditText mEditCode;
    private TextView mBtnCode;
    private HttpCallback mGetCodeCallback;
    /**
     * Seconds left in the current countdown; reset to TOTAL when it reaches zero so the next
     * request starts from the full length again.
     */
    private int mCount = TOTAL;
    private String mGetCodeAgain;
    private Handler mHandler;
    private boolean mHasGetCode;
    /**
     * Overwritten in loginBind from the "mLoginType" intent extra before it is used for the bind
     * request and for UmengUtil.userLogin.
     */
    private String mLoginType = "phone";
    /**
     * The "type" field of the bind response; getBaseUserInfo reads it to decide whether the
     * pay-password prompt is shown.
     */
    private String mLogType;
    /**
     * Replaced by the captcha typed into the image dialog, and sent along with the bind request.
     */
    private String mCaptcha = "phone";
    /**
     * Set together with mIsReg from the bind response so that the store-attribution callbacks can
     * hand both on to getBaseUserInfo.
     */
    private String mUid;
    private boolean mIsReg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind;
    }


    @Override
    protected void main() {
        super.main();
        mEditPhone = findViewById(R.id.edit_phone);
        mEditCode = findViewById(R.id.edit_code);
        mBtnCode = findViewById(R.id.btn_get_code);
        mGetCodeAgain = WordUtil.getString(R.string.login_get_code_again);

        // Each message is one countdown tick. The first tick is sent right after the captcha is
        // confirmed and takes 60 to 59, showing "59s" and queuing the next tick 1000 ms later;
        // when the count reaches 0 the retry text returns and the button is enabled again.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mCount--;
                if (mCount > 0) {
                    mBtnCode.setText(mCount + "s");
                    // mHandler is set to null in onDestroy, so this check ends the chain of
                    // delayed ticks once the activity is gone.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    mBtnCode.setText(mGetCodeAgain);
                    mCount = TOTAL;
                    if (mBtnCode != null) {
                        mBtnCode.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * Dispatches button clicks by view id; any other id does nothing.
     */
    public void loginClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {//登陆
            loginBind();
        } else if (id == R.id.btn_get_code) {
            getLoginCode();
        }
    }

    /**
     * Needs a non-empty phone first. The countdown, the disabled button and mHasGetCode only
     * change once the captcha dialog is confirmed, not when the captcha request returns.
     */
    private void getLoginCode() {
        String phone = mEditPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.login_input_phone);
            mEditPhone.requestFocus();
            return;
        }
        mEditCode.requestFocus();

        MainHttpUtil.getCodeImage(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code or empty info opens no dialog; in that case the message is only
                // logged below.
                if (code == 0 && info.length > 0) {
                    JSONObject codedata = JSON.parseObject(info[0]);

                    // The dialog gets the captcha image and id from the response together with the
                    // typed phone; the fourth argument is passed as the literal "1".
                    DialogUitl.showCodeDialog(mContext, codedata.getString("img"), codedata.getString("id"), phone, "1", new DialogUitl.SimpleCallback() {
                        @Override
                        public void onConfirmClick(Dialog dialog, String captcha) {
                            mCaptcha = captcha;
                            mEditCode.requestFocus();
                            // The button stays disabled until the handler's final tick enables it,
                            // which blocks repeated requests during the countdown.
                            mBtnCode.setEnabled(false);
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                            }
                            // When the server message contains that substring, the message itself
                            // is shown in place of the generic "sent" text.
                            if (!TextUtils.isEmpty(msg) && msg.contains("123456")) {
                                ToastUtil.show(msg);
                            } else {
                                ToastUtil.show(R.string.login_send_success);
                            }
                            mHasGetCode = true;
                        }
                    });

                }

                L.e("LoginBind", msg);
            }
        });
    }

    /**
     * Checks the phone, then captcha confirmation, then the code, stopping at the first failure
     * with a toast and a focus change.
     */
    private void loginBind(){
        String phone = mEditPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.login_input_phone);
            mEditPhone.requestFocus();
            return;
        }
        // mHasGetCode becomes true only after the captcha dialog is confirmed. This also
        // guarantees that mCaptcha holds the entered captcha rather than its initial value.
        if (!mHasGetCode) {
            ToastUtil.show(R.string.login_get_code_please);
            return;
        }
        String code = mEditCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(R.string.login_input_code);
            mEditCode.requestFocus();
            return;
        }
        // The login type is read at submit time; "wx" is sent as "2" and any other value as "1".
        mLoginType = getIntent().getStringExtra("mLoginType");

        MainHttpUtil.bindMobile(phone, code, getIntent().getStringExtra("openid"), mLoginType.equals("wx")?"2":"1", mCaptcha,new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                onLoginSuccess(code, msg, info);
            }
        });
    }

    /**
     * Only code 0 with at least one info entry proceeds; otherwise the server message is shown and
     * nothing is stored.
     */
    private void onLoginSuccess(int code, String msg, String[] info) {
        if (code == 0 && info.length > 0) {
            JSONObject obj = JSON.parseObject(info[0]);
            String uid = obj.getString("uid");
            String token = obj.getString("token");
            // isreg equal to 1 gives true; a missing field or any other number gives false.
            boolean isReg = obj.getIntValue("isreg") == 1;
            String type = obj.getString("type");
                Log.e("LoginBind", "checkUidAndToken: " + (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)));
            mUid = uid;
            mIsReg = isReg;
            mLogType = type;

            // Stores the IM user signature from the response before the login info is saved.
            SpUtil.getInstance().setStringValue("txImUserSign", obj.getString("usersign"));
            CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
            UmengUtil.userLogin(mLoginType, uid);

            // Only type "1" accounts are attributed to a store, and only when a source_member
            // value is present in the deep-link bundle; every branch eventually reaches
            // getBaseUserInfo.
            if ("1".equals(type)) {
                String source_member = CommonAppConfig.getInstance().getDeepLinkBundle().getString("source_member");

                if (!TextUtils.isEmpty(source_member)) {
                    Log.d("LoginBind", "检测到source_member: " + source_member + "，正在获取归属店铺...");
                    loadBelongShopList(source_member);
                } else {
                    // 直接设置支付密码
                    getBaseUserInfo(uid, isReg);
                }
            } else {
                getBaseUserInfo(uid, isReg);
            }
        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * Removes source_member first so that the same stored value does not start attribution again
     * on a later login.
     */
    private void getBaseUserInfo(String uid, boolean isReg) {
        CommonAppConfig.getInstance().getDeepLinkBundle().remove("source_member");
        // Type "1" routes through the pay-password dialog, whose buttons run the base-info steps;
        // every other type runs them directly.
        if ("1".equals(mLogType)) {
            // 设置支付密码...
            showSetPayPasswordDialog(uid, isReg);
        } else {
            // Base info is fetched first and the teenager-mode check runs inside its callback;
            // only a successful check posts the event and finishes both activities. The bean is
            // not read here.
            MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
                @Override
                public void callback(UserBean bean) {
                    MainHttpUtil.checkYoung(new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {
                            if (code == 0 && info.length > 0) {
                                JSONObject istudent = JSON.parseObject(info[0]);

                                CommonAppConfig.getInstance().setTeenagerMode(istudent.getIntValue("isstate"));

                                EventBus.getDefault().post(new LoginSuccessEvent(uid, isReg));
                                // Closes the login-type activity through its static reference
                                // before closing this one.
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

    // 设置支付密码...
    private void showSetPayPasswordDialog(String uid, boolean isReg) {
        // Both buttons dismiss the dialog and run the same base-info and teenager-mode chain; only
        // the confirm button also opens the pay-password web page.
        Dialog dialog = new Dialog(mContext, R.style.dialog2);
        View v = View.inflate(mContext, R.layout.dialog_simple_notit, null);
        dialog.setContentView(v);

        // Back or an outside touch closes the dialog without running either button's chain, so
        // this activity stays open.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView contentView = v.findViewById(R.id.content);
        TextView btn_confirm = v.findViewById(R.id.btn_confirm);
        TextView btn_cancel = v.findViewById(R.id.btn_cancel);

        contentView.setText("请先设置支付密码，保障后续使用与资金安全");
        btn_confirm.setText("去设置");
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
                    @Override
                    public void callback(UserBean bean) {
                        MainHttpUtil.checkYoung(new HttpCallback() {
                            @Override
                            public void onSuccess(int code, String msg, String[] info) {
                                if (code == 0 && info.length > 0) {
                                    // Route stored from a deep link, passed to the web page as its
                                    // return target.
                                    String full_uri = CommonAppConfig.getInstance().getDeepLinkBundle().getString("full_uri");

                                    if (!TextUtils.isEmpty(full_uri)) {
                                        // 去掉 H5 前缀（24 个字符）或取 # 之后的路由
                                        if (full_uri.startsWith("https://demos.example/h5")) {
                                            full_uri = full_uri.substring(24);
                                        }else if(full_uri.contains("#")){

                                            String[] split = full_uri.split("#", -1);

                                            full_uri = split[1];
                                        }
                                        // Removed so the stored route is consumed by a single
                                        // login.
                                        CommonAppConfig.getInstance().getDeepLinkBundle().remove("full_uri");
                                    }
                                    JSONObject istudent = JSON.parseObject(info[0]);

                                    CommonAppConfig.getInstance().setTeenagerMode(istudent.getIntValue("isstate"));

                                    EventBus.getDefault().post(new LoginSuccessEvent(uid, isReg));
                                    LoginTypeActivty.typeActivty.finish();
                                    // The back parameter carries full_uri after trimming, encoded
                                    // as one query value. When no
                                    // deep link was stored, full_uri is null, and string
                                    // concatenation appends the text "null".
                                    String path = "file:///android_asset/webapp/index.html#/otherpages/member/pay_password_init/pay_password_init?token=" + CommonAppConfig.getInstance().getToken()+"&back="+Uri.encode(full_uri);

                                    // Opens the page from this activity's context before finish()
                                    // closes it.
                                    WebViewActivity.forwardNoArgs(mContext, path);

                                    finish();

                                } else {
                                    ToastUtil.show(msg);
                                }
                            }

                        });

                    }
                });
            }
        });
        // Same chain as the confirm button, but ends the login without opening the pay-password
        // page.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
                    @Override
                    public void callback(UserBean bean) {
                        MainHttpUtil.checkYoung(new HttpCallback() {
                            @Override
                            public void onSuccess(int code, String msg, String[] info) {
                                if (code == 0 && info.length > 0) {
                                    JSONObject istudent = JSON.parseObject(info[0]);

                                    CommonAppConfig.getInstance().setTeenagerMode(istudent.getIntValue("isstate"));

                                    EventBus.getDefault().post(new LoginSuccessEvent(uid, isReg));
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
        });

        dialog.show();

    }

//    ======================================门店========================================================

    private void loadBelongShopList(String memberId) {
        // Captured when the request starts; the callbacks below use these copies.
        final String uid = mUid;
        final boolean isReg = mIsReg;
        MainHttpUtil.getBelongShopInfoByMemberId(memberId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                List<SelectStoreAdapter.StoreBean> storeList = new ArrayList<>();
                if (code == 0 && info != null && info.length > 0) {
                    // A parse error ends the loop, but stores already added stay in the list and
                    // are still used below.
                    try {
                        for (String s : info) {
                            JSONObject shop = JSON.parseObject(s);
                            String siteName = shop.getString("site_name");
                            String address = shop.getString("full_address");
                            String categoryName = shop.getString("category_name");
                            String logo = shop.getString("logo");
                            String shopCode = shop.getString("code");

                            if (TextUtils.isEmpty(logo)) {
                                // Default image used when a store has no logo.
                                logo = "https://cdn.example/upload/common/images/20210510/20210510054641162064000108614.png";
                            }

                            storeList.add(new SelectStoreAdapter.StoreBean(siteName, address, categoryName, logo, shopCode));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Two or more stores let the user choose; exactly one is attributed without
                // asking; none skips attribution and continues the login.
                if (storeList.size() > 1) {
                    showSelectStoreDialog(storeList);
                } else if ( storeList.size() == 1) {
                    // 进行归属
                    MainHttpUtil.belongShop(storeList.get(0).code, new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {
                            // The login continues whether attribution succeeds, returns an error
                            // code, or fails outright; the result is never checked.
                            getBaseUserInfo(uid, isReg);
                        }
                        @Override
                        public void onError() {
                            getBaseUserInfo(uid, isReg);
                        }
                    });
                    // Logged right after the attribution request is sent, before its result
                    // arrives.
                    Log.d("LoginBind", "店铺列表数量<=1，不弹窗");

                }else{
                    getBaseUserInfo(uid, isReg);
                    Log.d("LoginBind", "店铺列表数量<=1，不弹窗");
                }

            }

            @Override
            public void onError() {
                super.onError();
                // A failed store lookup is treated like an empty list.
                Log.e("LoginBind", "获取归属店铺列表失败");
                // 店铺列表取不到时不归属，照常完成登录
                getBaseUserInfo(uid, isReg);
            }
        });
    }

    /**
     * Not cancellable, so only a successful attribution dismisses it and continues the login.
     */
    private void showSelectStoreDialog(List<SelectStoreAdapter.StoreBean> storeList) {
        Dialog dialog = new Dialog(mContext, R.style.dialog);
        View v = View.inflate(mContext, R.layout.dialog_select_store, null);
        dialog.setContentView(v);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // 调整dialog大小
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            // 340 dp converted to pixels with the display density, e.g. 340 × 3.0 = 1020 px at
            // density 3.0.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340, dm);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        RecyclerView rvStoreList = v.findViewById(R.id.rv_store_list);
        rvStoreList.setLayoutManager(new LinearLayoutManager(mContext));
        SelectStoreAdapter adapter = new SelectStoreAdapter();
        adapter.setStoreList(storeList);
        rvStoreList.setAdapter(adapter);

        TextView btnSelectConfirm = v.findViewById(R.id.btn_select_confirm);
        final String uid = mUid;
        final boolean isReg = mIsReg;
        btnSelectConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拿到选中的店铺，执行归属
                SelectStoreAdapter.StoreBean selectedStore = adapter.getSelectedStore();
                // With no store selected a toast is shown and the dialog stays open.
                if (selectedStore == null) {
                    ToastUtil.show("请选择归属店铺");
                }else{
                    new AlertDialog.Builder(mContext)
                            .setTitle("确认归属")
                            .setMessage("确定要归属【" + selectedStore.name + "】吗？")
                            .setPositiveButton("确定", (dInterface, which) -> {
                                MainHttpUtil.belongShop(selectedStore.code, new HttpCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, String[] info) {
                                        // A non-zero code shows the server message and leaves the
                                        // dialog open so the user can pick again.
                                        if (code != 0) {
                                            ToastUtil.show(msg);
                                            return;
                                        }
                                        dialog.dismiss();
                                        ToastUtil.show("归属成功");
                                        getBaseUserInfo(uid, isReg);
                                    }
                                    @Override
                                    public void onError() {
                                        super.onError();
                                        // On a request failure the dialog also stays open for
                                        // another try.
                                        ToastUtil.show("归属失败，请重试");
                                    }
                                });
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // 停止验证码倒计时，不再持有已关闭的页面
        if (mHandler != null) {
            // A null token removes every pending tick and callback on this handler.
            mHandler.removeCallbacksAndMessages(null);
            // Nulling the field makes the tick's own null check skip rescheduling.
            mHandler = null;
        }
        super.onDestroy();
    }
}
