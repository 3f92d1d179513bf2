package com.pelbelia.main.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

/**
 * Main 模块的接口
 */
public class MainHttpUtil {

    private static final String M = "Main.";

    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    /**
     * 城市列表
     */
    public static void getCityList(HttpCallback callback) {
        HttpClient.post(M + "getCityList", "getCityList", callback);
    }
}
