/*
 * Starts a payment requested by an H5 page and picks the path from the type prefix. Types
 * beginning with ali run the blocking PayTask.payV2 on a new thread. Back on the UI thread they
 * optionally broadcast the raw status and then report through PayCallback. Other types parse data
 * as JSON into a PayReq and send it through IWXAPI; on that path this class reports only the
 * not-installed case, as a failure.
 */
package com.pelbelia.common.pay;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.pelbelia.common.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * H5 发起的支付宝、微信支付
 */
public class PayPresenter {

    /**
     * Broadcast only for type ali_new, restricted to this app's package, with the raw resultStatus
     * as the extra code.
     */
    public static final String ACTION_ALI_PAY_RESULT_FOR_WEB = "com.pelbelia.common.action.ALI_PAY_RESULT_FOR_WEB";

    private final FragmentActivity mActivity;
    /**
     * Optional; onResult returns early while it is null.
     */
    private PayCallback mPayCallback;
    private String mServiceNameAli;
    private String mServiceNameWx;
    private String mServiceNamePaypal;
    private String mAliCallbackUrl;
    private long mBalanceValue;
    private String mAliPartner;
    private String mAliSellerId;
    private String mAliPrivateKey;
    /**
     * Fallback app id used when data has no appid or an empty one.
     */
    private String mWxAppID;

    public PayPresenter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void setPayCallback(PayCallback callback) {
        mPayCallback = callback;
    }

    public void setServiceNameAli(String serviceNameAli) {
        mServiceNameAli = serviceNameAli;
    }

    public void setServiceNameWx(String serviceNameWx) {
        mServiceNameWx = serviceNameWx;
    }

    public void setServiceNamePaypal(String serviceNamePaypal) {
        mServiceNamePaypal = serviceNamePaypal;
    }

    public void setAliCallbackUrl(String aliCallbackUrl) {
        mAliCallbackUrl = aliCallbackUrl;
    }

    public void setBalanceValue(long balanceValue) {
        mBalanceValue = balanceValue;
    }

    public void setAliPartner(String aliPartner) {
        mAliPartner = aliPartner;
    }

    public void setAliSellerId(String aliSellerId) {
        mAliSellerId = aliSellerId;
    }

    public void setAliPrivateKey(String aliPrivateKey) {
        mAliPrivateKey = aliPrivateKey;
    }

    public void setWxAppID(String wxAppID) {
        mWxAppID = wxAppID;
    }

    /**
     * @param type ali、ali_new：data 为支付宝订单信息；wx、wx_new：data 为微信支付参数 JSON
     */
    public void pay_h5(String type, String data) {
        // Any type starting with ali takes this path, not just ali and ali_new.
        if (type.startsWith("ali")) {
            // payV2 blocks until the payment flow ends, so it runs on its own thread and the
            // result hops back with runOnUiThread.
            new Thread(() -> {
                Map<String, String> result = new PayTask(mActivity).payV2(data, true);
                String status = result.get("resultStatus");
                mActivity.runOnUiThread(() -> {
                    if ("ali_new".equals(type)) {
                        mActivity.sendBroadcast(new Intent(ACTION_ALI_PAY_RESULT_FOR_WEB)
                                .setPackage(mActivity.getPackageName()).putExtra("code", status));
                    }
                    // Only status 9000 counts as paid; any other value, or no value, reports
                    // failure.
                    onResult("9000".equals(status));
                });
            }).start();
        } else {
            // Reads appid, partnerid, prepayid, package, noncestr, timestamp and sign; an absent
            // key leaves that request field null.
            JSONObject obj = JSON.parseObject(data);
            String appId = obj.getString("appid");
            IWXAPI api = WXAPIFactory.createWXAPI(mActivity, TextUtils.isEmpty(appId) ? mWxAppID : appId);
            if (!api.isWXAppInstalled()) {
                ToastUtil.show("请先安装微信");
                onResult(false);
                return;
            }
            PayReq req = new PayReq();
            req.appId = TextUtils.isEmpty(appId) ? mWxAppID : appId;
            req.partnerId = obj.getString("partnerid");
            req.prepayId = obj.getString("prepayid");
            req.packageValue = obj.getString("package");
            req.nonceStr = obj.getString("noncestr");
            req.timeStamp = obj.getString("timestamp");
            req.sign = obj.getString("sign");
            // The request's app id is registered just before sending; the result of this request
            // never reaches onResult.
            api.registerApp(req.appId);
            api.sendReq(req);
        }
    }

    /**
     * Maps paid to onSuccess or onFailed. The ali path calls it inside runOnUiThread, and the
     * not-installed path calls it on the caller's thread.
     */
    private void onResult(boolean paid) {
        if (mPayCallback == null) {
            return;
        }
        if (paid) {
            mPayCallback.onSuccess();
        } else {
            mPayCallback.onFailed();
        }
    }
}
