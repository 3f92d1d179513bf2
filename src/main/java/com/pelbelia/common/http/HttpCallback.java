package com.pelbelia.common.http;

/**
 * 接口回调，在主线程调用；info 为服务器返回的 info 数组中每个元素的 JSON 文本，不为 null
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    public void onError() {
    }

    public void onFinish() {
    }
}
