/*
 * Download listener whose onSuccess is required; onError, onFinish and onProgress default to doing
 * nothing.
 */
package com.pelbelia.common.http;

/**
 * 下载回调，在主线程调用
 */
public abstract class DownloadCallback<T> {

    public abstract void onSuccess(T result);

    public void onError(Throwable e) {
    }

    public void onFinish() {
    }

    /**
     * @param progress 0 到 1
     */
    public void onProgress(float progress) {
    }
}
