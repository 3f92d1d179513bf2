package com.tencent.qcloud.tim.push;

/**
 * Stand-in for the Tencent push SDK's callback (the SDK is not served).
 */
public interface TIMPushCallback<T> {
    void onSuccess(T data);

    void onError(int errCode, String errMsg, T data);
}
