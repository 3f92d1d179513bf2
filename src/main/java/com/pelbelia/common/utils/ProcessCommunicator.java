/*
 * Passes notices from web pages to the rest of the app. Two notices are broadcasts that setPackage
 * limits to this app's own package. Two are EventBus events, and the last one writes login info
 * straight into CommonAppConfig.
 */
package com.pelbelia.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.event.SwitchSuccessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页页面通知主页面；应用只有一个进程，用应用内广播和 EventBus 送达
 */
public class ProcessCommunicator {

    public static final String ACTION_GOODS_AD_BACK = "com.pelbelia.video.action.GOODS_AD_BACK";
    public static final String ACTION_LIVE_BUY_MSG = "com.pelbelia.live.action.LIVE_BUY_MSG";

    public static void sendGoodsAdBack(Activity activity) {
        activity.sendBroadcast(new Intent(ACTION_GOODS_AD_BACK).setPackage(activity.getPackageName()));
    }

    public static void sendLoginInvalid(Activity activity) {
        EventBus.getDefault().post(new LoginInvalidEvent());
    }

    public static void sendLiveBuyMsg(Activity activity, String msg) {
        // The text travels in the broadcast's msg extra.
        activity.sendBroadcast(new Intent(ACTION_LIVE_BUY_MSG).setPackage(activity.getPackageName()).putExtra("msg", msg));
    }

    public static void sendSwitchSuccess(Activity activity, String uid, String token, boolean isReg) {
        // The event carries only uid and isReg.
        EventBus.getDefault().post(new SwitchSuccessEvent(uid, isReg));
    }

    public static void sendSyncLoginInfo(Activity activity, String uid, String token) {
        // Stores uid and token at once without posting any event.
        CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
    }
}
