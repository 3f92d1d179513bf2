package com.pelbelia.common.http;

/**
 * Common 模块的接口
 */
public class CommonHttpUtil {

    private static final String M = "Common.";

    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }
}
