package com.pelbelia.common;

/**
 * H5 页面地址
 */
public class HtmlConfig {

    //推广分享链接，后面拼 uid
    public static final String MAKE_MONEY_SHARE = CommonAppConfig.HOST + "/appapi/agent/share?uid=";
    //支付宝充值回调地址
    public static final String ALI_PAY_COIN_URL = CommonAppConfig.HOST + "/appapi/pay/notify_ali";
}
