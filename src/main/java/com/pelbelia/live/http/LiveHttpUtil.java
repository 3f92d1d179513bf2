package com.pelbelia.live.http;

import com.pelbelia.common.http.HttpClient;

/**
 * Live 模块的接口
 */
public class LiveHttpUtil {

    private static final String M = "Live.";

    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }
}
