/*
 * Wraps each server action of the Main module as one static call to HttpClient.post. The first
 * argument is "Main." plus the action name, the second is a tag equal to that action name, then
 * comes the callback, then name/value pairs of request fields. Most methods hand the raw reply to
 * the caller's HttpCallback. getBaseInfo handles its own reply instead: it parses the user, stores
 * it in CommonAppConfig and then calls the given CommonCallback. cancel takes one of those tags,
 * such as "search", to stop that action's pending requests.
 */
package com.pelbelia.main.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;

/**
 * Main 模块的接口
 */
public class MainHttpUtil {

    /**
     * Prefix joined to every action name, so "search" is posted as "Main.search".
     */
    private static final String M = "Main.";

    /**
     * Tags are the plain action names without the prefix, so callers pass values like "search".
     */
    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    /**
     * 图形验证码
     */
    public static void getCodeImage(HttpCallback callback) {
        HttpClient.post(M + "getCodeImage", "getCodeImage", callback);
    }

    /**
     * 账号密码登录
     */
    public static void userPwdLogin(String account, String pwd, String captcha, String captchaId, HttpCallback callback) {
        // The server field names differ from the parameter names: account goes as user_login, pwd
        // as user_pass.
        HttpClient.post(M + "userPwdLogin", "userPwdLogin", callback, "user_login", account, "user_pass", pwd, "captcha", captcha, "captcha_id", captchaId);
    }

    /**
     * 手机号注册
     */
    public static void userReg(String phone, String code, String pwd, HttpCallback callback) {
        // The phone number is sent as user_login, the same field the password login uses for the
        // account.
        HttpClient.post(M + "userReg", "userReg", callback, "user_login", phone, "code", code, "user_pass", pwd);
    }

    /**
     * 第三方登录后绑定手机号
     */
    public static void bindMobile(String phone, String code, String openid, String type, String captcha, HttpCallback callback) {
        // Sends the phone under mobile, while registration sends it under user_login.
        HttpClient.post(M + "bindMobile", "bindMobile", callback, "mobile", phone, "code", code, "openid", openid, "type", type, "captcha", captcha);
    }

    /**
     * 微信授权登录：code 换 openid，已绑定手机号的账号同时返回登录信息
     */
    public static void loginByWx(String code, HttpCallback callback) {
        HttpClient.post(M + "loginByWx", "loginByWx", callback, "code", code);
    }

    /**
     * 登录用户的信息，保存后回调
     */
    public static void getBaseInfo(CommonCallback<UserBean> commonCallback) {
        HttpClient.post(M + "getBaseInfo", "getBaseInfo", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // On a non-zero code or an empty info, only the message is shown and the
                // CommonCallback is never called.
                if (code == 0 && info.length > 0) {
                    UserBean bean = JSON.parseObject(info[0], UserBean.class);
                    // The user is stored before the callback runs, so the callback can already
                    // read it from CommonAppConfig.
                    CommonAppConfig.getInstance().setUserBean(bean);
                    // A null callback is allowed when only the stored user is wanted.
                    if (commonCallback != null) {
                        commonCallback.callback(bean);
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 青少年模式状态
     */
    public static void checkYoung(HttpCallback callback) {
        HttpClient.post(M + "checkYoung", "checkYoung", callback);
    }

    /**
     * 推荐人的店铺列表
     */
    public static void getBelongShopInfoByMemberId(String memberId, HttpCallback callback) {
        HttpClient.post(M + "getBelongShopInfoByMemberId", "getBelongShopInfoByMemberId", callback, "member_id", memberId);
    }

    /**
     * 归属店铺
     */
    public static void belongShop(String shopCode, HttpCallback callback) {
        HttpClient.post(M + "belongShop", "belongShop", callback, "code", shopCode);
    }

    /**
     * 城市列表
     */
    public static void getCityList(HttpCallback callback) {
        HttpClient.post(M + "getCityList", "getCityList", callback);
    }

    /**
     * 同城视频，分页
     */
    public static void getNearbyVideoList(int p, String city, HttpCallback callback) {
        // Longitude and latitude are read from CommonAppConfig on each call, so each page uses the
        // latest stored position.
        HttpClient.post(M + "getNearbyVideoList", "getNearbyVideoList", callback, "p", p, "city", city,
                "lng", CommonAppConfig.getInstance().getLng(), "lat", CommonAppConfig.getInstance().getLat());
    }

    /**
     * 搜索，type 2 为视频
     */
    public static void search(String key, int type, int p, HttpCallback callback) {
        // Posted with the tag "search", which is the tag SearchActivity cancels in onDestroy.
        HttpClient.post(M + "search", "search", callback, "key", key, "type", type, "p", p);
    }

    /**
     * 互动消息：新粉丝，分页
     */
    public static void getImMsgFansList(int p, HttpCallback callback) {
        HttpClient.post(M + "getImMsgFansList", "getImMsgFansList", callback, "p", p);
    }

    /**
     * 互动消息：赞了我的，分页
     */
    public static void getImMsgZanList(int p, HttpCallback callback) {
        HttpClient.post(M + "getImMsgZanList", "getImMsgZanList", callback, "p", p);
    }

    /**
     * 互动消息：@我的，分页
     */
    public static void getImMsgAtList(int p, HttpCallback callback) {
        HttpClient.post(M + "getImMsgAtList", "getImMsgAtList", callback, "p", p);
    }

    /**
     * 互动消息：评论了我的，分页
     */
    public static void getImMsgCommentList(int p, HttpCallback callback) {
        HttpClient.post(M + "getImMsgCommentList", "getImMsgCommentList", callback, "p", p);
    }

    /**
     * 上热门订单-短视频，type 0 未完成 1 已完成
     */
    public static void getHotUpDetail(int type, int p, HttpCallback callback) {
        // Unlike the other list calls, the status filter type is sent before the page number p.
        HttpClient.post(M + "getHotUpDetail", "getHotUpDetail", callback, "type", type, "p", p);
    }
}
