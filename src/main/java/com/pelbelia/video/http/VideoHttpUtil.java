package com.pelbelia.video.http;

import com.pelbelia.common.http.HttpClient;

/**
 * Video 模块的接口
 */
public class VideoHttpUtil {

    private static final String M = "Video.";

    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }
}
