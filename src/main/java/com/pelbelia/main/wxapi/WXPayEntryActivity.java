/*
 * Turns a WeChat pay response into an in-app broadcast carrying errCode, errStr and transaction
 * for the web page to handle. Other response types are ignored. The activity finishes right after
 * handing its intent to the SDK, whatever that intent held.
 */
package com.pelbelia.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelbelia.main.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：转成广播发给网页页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(new Intent("com.pelbelia.common.action.WX_PAY_RESULT_FOR_WEB").setPackage(getPackageName())
                    .putExtra("errCode", resp.errCode).putExtra("errStr", resp.errStr).putExtra("transaction", resp.transaction));
        }
    }
}
