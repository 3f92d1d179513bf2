package com.pelbelia.live.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

/**
 * Live 模块的接口
 */
public class LiveHttpUtil {

    private static final String M = "Live.";

    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    /**
     * 正在直播的直播间，分页
     */
    public static void getLiveList(int p, HttpCallback callback) {
        HttpClient.post(M + "getLiveList", "getLiveList", callback, "p", p);
    }
}
