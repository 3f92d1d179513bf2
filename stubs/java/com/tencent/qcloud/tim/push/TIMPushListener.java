package com.tencent.qcloud.tim.push;

/**
 * Stand-in for the Tencent push SDK's listener (the SDK is not served).
 */
public class TIMPushListener {
    public void onNotificationClicked(String ext) {
    }
}
