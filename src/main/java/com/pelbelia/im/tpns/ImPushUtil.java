/*
 * Connects the app to the TIM push SDK. init adds a listener whose notification-click callback
 * saves a non-empty extra string under "tpnsNotifyExt" and then opens ImMsgNotifyActivity.
 * register and unRegister toggle push registration using the app id read from the "TxIMAppId"
 * metadata. Two volatile flags turn repeat calls into no-ops. sListenerAdded is set once the
 * listener has been added, and sRegistered follows the SDK's asynchronous success callbacks.
 */
package com.pelbelia.im.tpns;

import android.content.Intent;

import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushListener;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.im.activity.ImMsgNotifyActivity;

/**
 * IM 消息推送接入工具类
 * <p>
 * 该类负责：
 * 1. 初始化推送监听（addPushListener）
 * 2. 注册/反注册推送（registerPush / unRegisterPush）
 * 3. 处理系统推送点击事件，统一转发到 ImMsgNotifyActivity
 */
public class ImPushUtil {

    private static final String TAG = "ImPushUtil";

    /**
     * This flag changes only inside the SDK success callbacks, so it lags behind the call. A
     * second register issued before the first succeeds calls registerPush again.
     */
    private static volatile boolean sRegistered = false;
    private static volatile boolean sListenerAdded = false;

    private ImPushUtil() {
    }

    /**
     * 初始化推送监听
     */
    public static void init() {
        if (sListenerAdded) {
            return;
        }
        // Throwable is caught rather than Exception, so Errors raised by the SDK are logged here
        // instead of propagating to the caller.
        try {
            // 添加推送回调监听，主要监听通知点击事件
            TIMPushManager.getInstance().addPushListener(new TIMPushListener() {
                @Override
                public void onNotificationClicked(String ext) {
                    L.e(TAG, "onNotificationClicked ext=" + ext);
                    handleNotificationClicked(ext);
                }
            });
            // The flag is set only after addPushListener returns normally, so a failed attempt can
            // be retried by calling init again.
            sListenerAdded = true;
            L.e(TAG, "addPushListener success");
        } catch (Throwable t) {
            L.e(TAG, "addPushListener error: " + t.getMessage());
        }
    }

    /**
     * 注册推送
     */
    public static void register() {
        if (sRegistered) {
            return;
        }
        try {
            int sdkAppId = CommonAppConfig.getMetaDataInt("TxIMAppId");
            TIMPushManager.getInstance().registerPush(
                    CommonAppContext.getInstance(),
                    sdkAppId,
                    null,
                    new TIMPushCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            sRegistered = true;
                            L.e(TAG, "registerPush success");
                        }

                        @Override
                        public void onError(int code, String msg, Object data) {
                            // On error the flag stays false, so a later register call tries again.
                            L.e(TAG, "registerPush error: code=" + code + " msg=" + msg);
                        }
                    }
            );
        } catch (Throwable t) {
            L.e(TAG, "register error: " + t.getMessage());
        }
    }

    /**
     * 取消推送注册
     */
    public static void unRegister() {
        // There is no guard on sRegistered here, so the SDK is asked to unregister even if
        // registration never succeeded.
        try {
            TIMPushManager.getInstance().unRegisterPush(new TIMPushCallback() {
                @Override
                public void onSuccess(Object data) {
                    sRegistered = false;
                    L.e(TAG, "unRegisterPush success");
                }

                @Override
                public void onError(int code, String msg, Object data) {
                    L.e(TAG, "unRegisterPush error: code=" + code + " msg=" + msg);
                }
            });
        } catch (Throwable t) {
            L.e(TAG, "unRegister error: " + t.getMessage());
        }
    }

    /**
     * 处理系统推送点击：保存扩展字段后打开 ImMsgNotifyActivity
     */
    private static void handleNotificationClicked(String ext) {
        // A null or empty extra leaves any previously saved value in place, but
        // ImMsgNotifyActivity is opened either way.
        if (ext != null && ext.length() > 0) {
            SpUtil.getInstance().setStringValue("tpnsNotifyExt", ext);
        }
        try {
            Intent intent = new Intent(CommonAppContext.getInstance(), ImMsgNotifyActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonAppContext.getInstance().startActivity(intent);
        } catch (Throwable t) {
            L.e(TAG, "start ImMsgNotifyActivity error: " + t.getMessage());
        }
    }
}
