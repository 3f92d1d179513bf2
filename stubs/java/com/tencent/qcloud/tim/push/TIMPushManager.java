package com.tencent.qcloud.tim.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent push SDK's manager (the SDK and its push channels are not served):
 * it holds the listeners, answers registration (an app id of 0 or less is refused) and, as
 * the device would, hands a notification click to the listeners through notificationClicked.
 */
public class TIMPushManager {

    private static final TIMPushManager sInstance = new TIMPushManager();
    private final List<TIMPushListener> mListeners = new ArrayList<>();
    private boolean mRegistered;

    public static TIMPushManager getInstance() {
        return sInstance;
    }

    public void addPushListener(TIMPushListener listener) {
        mListeners.add(listener);
    }

    public void registerPush(Context context, int sdkAppId, String appKey, TIMPushCallback callback) {
        if (sdkAppId <= 0) {
            callback.onError(-1, "invalid sdkAppId", null);
            return;
        }
        mRegistered = true;
        callback.onSuccess(null);
    }

    public void unRegisterPush(TIMPushCallback callback) {
        mRegistered = false;
        callback.onSuccess(null);
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    /** A click on a push notification, as the system delivers it. */
    public void notificationClicked(String ext) {
        for (TIMPushListener listener : new ArrayList<>(mListeners)) {
            listener.onNotificationClicked(ext);
        }
    }
}
