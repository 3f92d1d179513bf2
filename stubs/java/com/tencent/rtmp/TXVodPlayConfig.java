package com.tencent.rtmp;

import java.util.Map;

/**
 * Stand-in for the Tencent player SDK's play configuration (the SDK is not served).
 */
public class TXVodPlayConfig {

    private int mProgressInterval = 500;

    public void setMaxCacheItems(int maxCacheItems) {
    }

    public void setProgressInterval(int intervalMs) {
        mProgressInterval = intervalMs;
    }

    public int getProgressInterval() {
        return mProgressInterval;
    }

    public void setHeaders(Map<String, String> headers) {
    }

    public void setCacheFolderPath(String path) {
    }
}
