/*
 * Opens activities by class name inside this app's own package, so pages from other modules start
 * without a compile-time reference to their classes. forward builds the explicit component intent.
 * When the Context is not an Activity it adds FLAG_ACTIVITY_NEW_TASK, which starting an activity
 * from such a context requires.
 */
package com.pelbelia.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.CashActivity;

/**
 * 页面跳转，其他模块的页面用类名打开
 */
public class RouteUtil {

    /**
     * Must match the fully qualified class name exactly as that class spells it.
     */
    public static final String LOGIN_TYPE = "com.pelbelia.main.activity.LoginTypeActivty";

    /**
     * 登录方式选择
     */
    public static void forwardLoginType(Context context) {
        forward(context, LOGIN_TYPE);
    }

    /**
     * 用户主页
     */
    public static void forwardUserHome(Context context, String touid) {
        // Same steps as forward, with the target user's id added as the touid extra.
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), "com.pelbelia.main.activity.UserHomeActivity"));
        intent.putExtra("touid", touid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 提现
     */
    public static void forwardCash(Context context) {
        forward(context, CashActivity.class.getName());
    }

    public static void forward(Context context, String className) {
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), className));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
