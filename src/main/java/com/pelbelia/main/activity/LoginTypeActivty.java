/*
 * Login choice page: one button opens password login and the other sends a WeChat authorization
 * request. main stores the activity itself in the public static typeActivty.
 */
package com.pelbelia.main.activity;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 登录方式选择：账号密码登录、微信登录；登录成功后由登录页关闭
 */
public class LoginTypeActivty extends AbsActivity {

    public static LoginTypeActivty typeActivty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_type;
    }

    @Override
    protected void main() {
        typeActivty = this;
        findViewById(R.id.btn_login_pass).setOnClickListener(v -> LoginPassActivty.forward(mContext));
        findViewById(R.id.btn_login_wx).setOnClickListener(v -> loginWx());
    }

    private void loginWx() {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, getString(R.string.wx_app_id), true);
        // When the WeChat app is not installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(R.string.login_wx_not_install);
            return;
        }
        api.registerApp(getString(R.string.wx_app_id));
        SendAuth.Req req = new SendAuth.Req();
        // Only the request is sent here; its result is not handled in this class.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }
}
