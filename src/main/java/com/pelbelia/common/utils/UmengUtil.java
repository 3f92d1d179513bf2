/*
 * Reports a user sign-in, with its login type and uid, to MobclickAgent.
 */
package com.pelbelia.common.utils;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class UmengUtil {

    /**
     * 用户登录统计
     */
    public static void userLogin(String type, String uid) {
        MobclickAgent.onProfileSignIn(type, uid);
    }
}
