/*
 * Thin wrappers over HttpClient.post for the Common services. Each one posts M plus its own name,
 * uses that name as the cancel tag and passes its parameters as alternating name and value pairs.
 * Most hand the caller's HttpCallback straight through. getConfig and setAttention supply their
 * own callback that parses info[0] with fastjson: getConfig stores a ConfigBean in
 * CommonAppConfig, and setAttention posts a FollowEvent before calling back.
 */
package com.pelbelia.common.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.event.FollowEvent;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Common 模块的接口
 */
public class CommonHttpUtil {

    /**
     * Service prefix: M + "getConfig" gives Common.getConfig, which is sent to
     * HOST/api/Common.getConfig.
     */
    private static final String M = "Common.";

    /**
     * Bumps the tag's cancel count in HttpClient. Pending callbacks of every request made under
     * that tag (one method name) are then dropped, while the requests themselves still run.
     */
    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    /**
     * 后台配置，保存到 CommonAppConfig
     */
    public static void getConfig() {
        HttpClient.post(M + "getConfig", "getConfig", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code, an empty info array or a network failure (the empty onError)
                // leaves the previous config in place.
                if (code == 0 && info.length > 0) {
                    CommonAppConfig.getInstance().setConfig(JSON.parseObject(info[0], ConfigBean.class));
                }
            }
        });
    }

    /**
     * 余额和支付参数
     */
    public static void getBalance(HttpCallback callback) {
        HttpClient.post(M + "getBalance", "getBalance", callback);
    }

    /**
     * 提现
     */
    public static void setCash(String money, HttpCallback callback) {
        HttpClient.post(M + "setCash", "setCash", callback, "money", money);
    }

    /**
     * 切换到关联的账号
     */
    public static void login_switch(String account, String countryCode, HttpCallback callback) {
        HttpClient.post(M + "login_switch", "login_switch", callback, "account", account, "country_code", countryCode);
    }

    /**
     * 发送短信验证码，需要图形验证码
     */
    public static void getSmsCode(String mobile, String type, String captcha, String captchaId, HttpCallback callback) {
        HttpClient.post(M + "getSmsCode", "getSmsCode", callback, "mobile", mobile, "type", type, "captcha", captcha, "captcha_id", captchaId);
    }

    /**
     * 查询直播间
     */
    public static void checkIdRoom(String liveUid, HttpCallback callback) {
        HttpClient.post(M + "checkIdRoom", "checkIdRoom", callback, "liveuid", liveUid);
    }

    /**
     * 能否观看视频
     */
    public static void checkVideo(String videoId, int dataType, HttpCallback callback) {
        HttpClient.post(M + "checkVideo", "checkVideo", callback, "videoid", videoId, "type", dataType);
    }

    /**
     * H5 离线包的最新版本，带上本地版本
     */
    public static void getOfflineVersion(HttpCallback callback) {
        // A null local version goes out as an empty h5_version, because HttpClient.post sends null
        // values as empty strings.
        HttpClient.post(M + "getOfflineVersion", "getOfflineVersion", callback, "h5_version", CommonAppContext.getInstance().getH5Version());
    }

    /**
     * 关注或取消关注，成功后发送 FollowEvent，回调新的关注状态（1 已关注）
     */
    public static void setAttention(String touid, CommonCallback<Integer> callback) {
        HttpClient.post(M + "setAttention", "setAttention", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // getIntValue gives 0 when isattent is absent, so such a reply reports state
                    // 0.
                    int isAttention = JSON.parseObject(info[0]).getIntValue("isattent");
                    // Posted before the callback, so subscribers learn the new state even when
                    // callback is null.
                    EventBus.getDefault().post(new FollowEvent(touid, isAttention));
                    if (callback != null) {
                        callback.callback(isAttention);
                    }
                } else {
                    // On failure only the server message is shown; callback is not invoked.
                    ToastUtil.show(msg);
                }
            }
        }, "touid", touid);
    }

    /**
     * 系统通知，分页
     */
    public static void getSystemNotice(int p, HttpCallback callback) {
        HttpClient.post(M + "getSystemNotice", "getSystemNotice", callback, "p", p);
    }

    /**
     * 用户主页信息
     */
    public static void getUserHome(String touid, HttpCallback callback) {
        HttpClient.post(M + "getUserHome", "getUserHome", callback, "touid", touid);
    }
}
