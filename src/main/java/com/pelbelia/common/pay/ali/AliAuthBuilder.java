/*
 * Opens an account-authorization flow for a URL passed from H5, using OpenAuthTask. It reports the
 * auth_code from the result bundle to an AuthCallback, or calls onFailed for any other result
 * code.
 */
package com.pelbelia.common.pay.ali;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.pelbelia.common.pay.AuthCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝授权
 */
public class AliAuthBuilder {

    private final Activity mActivity;
    private AuthCallback mCallback;

    public AliAuthBuilder(Activity activity) {
        mActivity = activity;
    }

    public void setPayCallback(AuthCallback callback) {
        mCallback = callback;
    }

    /**
     * @param url H5 传来的授权链接
     */
    public void openAuthScheme(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        // mCallback is read when the result arrives, so a callback set after openAuthScheme but
        // before completion still receives it.
        new OpenAuthTask(mActivity).execute("__alipaysdkauth__", OpenAuthTask.BizType.AccountAuth, params,
                (int resultCode, String memo, Bundle bundle) -> {
                    if (mCallback == null) {
                        return;
                    }
                    if (resultCode == OpenAuthTask.OK) {
                        mCallback.onSuccess(bundle.getString("auth_code"));
                    } else {
                        mCallback.onFailed();
                    }
                }, true);
    }
}
