/*
 * Wraps the Live endpoints. Each call posts to the method name with the Live. prefix and uses the
 * bare method name as its request tag, and cancel takes that same tag.
 */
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
        // The getLiveList tag is the one LiveSquareActivity cancels on destroy.
        HttpClient.post(M + "getLiveList", "getLiveList", callback, "p", p);
    }

    /**
     * 上热门订单-直播，type 0 未完成 1 已完成
     */
    public static void getLiveUpHotOrders(int type, int p, HttpCallback callback) {
        // Parameters go as alternating name and value, so type 0 and page 2 send type=0 and p=2.
        HttpClient.post(M + "getLiveUpHotOrders", "getLiveUpHotOrders", callback, "type", type, "p", p);
    }

    /**
     * 能否开播
     */
    public static void checkLive(HttpCallback callback) {
        HttpClient.post(M + "checkLive", "checkLive", callback);
    }

    /**
     * 开始直播，返回直播间
     */
    public static void startLive(HttpCallback callback) {
        HttpClient.post(M + "startLive", "startLive", callback);
    }

    /**
     * 结束直播
     */
    public static void stopLive(HttpCallback callback) {
        HttpClient.post(M + "stopLive", "stopLive", callback);
    }
}
