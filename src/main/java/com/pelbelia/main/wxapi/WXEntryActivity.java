/*
 * Receives WeChat SDK callbacks. A mini-program response is rebroadcast inside the app with its
 * extMsg. A successful auth response has its code exchanged by loginByWx: an account with no uid
 * goes to LoginBindActivity with the openid. A known account stores its IM sign and token, loads
 * base user info, then reads the teenager-mode state before posting LoginSuccessEvent. Other
 * responses show the SDK's error text. The login path finishes from its callbacks; every other
 * response finishes right after it is handled.
 */
package com.pelbelia.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.UmengUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.LoginBindActivity;
import com.pelbelia.main.activity.LoginTypeActivty;
import com.pelbelia.main.http.MainHttpUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录和小程序的回调：小程序返回的内容发给网页页面；登录时 code 换 openid，
 * 已绑定的账号直接登录，新账号去绑定手机号
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent is not an SDK message, so the activity closes
        // without waiting for a callback.
        if (!WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof WXLaunchMiniProgram.Resp) {
            // setPackage limits the broadcast to receivers in this app.
            sendBroadcast(new Intent("com.pelbelia.common.action.WX_RECEIVED_FOR_WEB").setPackage(getPackageName())
                    .putExtra("content", ((WXLaunchMiniProgram.Resp) resp).extMsg));
        } else if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            MainHttpUtil.loginByWx(((SendAuth.Resp) resp).code, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        onWxLogin(JSON.parseObject(info[0]));
                    } else {
                        ToastUtil.show(msg);
                        finish();
                    }
                }

                @Override
                public void onError() {
                    finish();
                }
            });
            // Returns early so the shared finish below does not close the activity while the login
            // request is pending; the callbacks finish it instead.
            return;
        } else {
            ToastUtil.show(resp.errStr);
        }
        finish();
    }

    private void onWxLogin(JSONObject obj) {
        String uid = obj.getString("uid");
        if (TextUtils.isEmpty(uid)) {
            // An empty uid means the WeChat account is not linked to a user yet. The openid is
            // passed on so the bind screen can link it.
            startActivity(new Intent(this, LoginBindActivity.class).putExtra("mLoginType", "wx").putExtra("openid", obj.getString("openid")));
            finish();
            return;
        }
        // Saves the IM signature and the login info first, so both are stored before the follow-up
        // requests run.
        SpUtil.getInstance().setStringValue("txImUserSign", obj.getString("usersign"));
        CommonAppConfig.getInstance().setLoginInfo(uid, obj.getString("token"), true);
        UmengUtil.userLogin("wx", uid);
        MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                MainHttpUtil.checkYoung(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0 && info.length > 0) {
                            // Sets teenager mode from isstate before LoginSuccessEvent reaches its
                            // listeners.
                            CommonAppConfig.getInstance().setTeenagerMode(JSON.parseObject(info[0]).getIntValue("isstate"));
                            EventBus.getDefault().post(new LoginSuccessEvent(uid, false));
                            // Closes the login-type screen through its static reference once login
                            // has completed.
                            LoginTypeActivty.typeActivty.finish();
                        } else {
                            ToastUtil.show(msg);
                        }
                        finish();
                    }
                });
            }
        });
    }
}
