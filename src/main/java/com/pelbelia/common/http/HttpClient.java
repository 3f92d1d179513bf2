/*
 * Sends each API call as a form-encoded POST to CommonAppConfig.HOST + "/api/" + service on a
 * cached thread pool, then delivers the parsed reply on the main thread. post builds the body and
 * snapshots the tag's cancel count; the worker then runs request and the fastjson parsing before
 * posting back to the main looper. There the callback runs only if the count is unchanged: a
 * parsed reply becomes code, msg and an info string array for onSuccess, a failure becomes
 * onError, and onFinish follows either one.
 */
package com.pelbelia.common.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有接口请求：POST 表单到 HOST/api/服务名，登录后带 uid 和 token；按 tag 取消回调
 */
public class HttpClient {

    /**
     * Unbounded cached pool, so each concurrent request may get its own thread.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    //每个 tag 被取消的次数，请求发出后次数变了就丢弃回调
    private static final Map<String, Integer> sCancelCount = new ConcurrentHashMap<>();

    /**
     * @param service   例如 Main.getCityList
     * @param keyValues 参数名和参数值交替
     */
    public static void post(String service, String tag, HttpCallback callback, Object... keyValues) {
        Uri.Builder form = new Uri.Builder();
        // A trailing key without a value is skipped, e.g. (a, 1, b) sends only a=1; null values
        // become empty strings.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.appendQueryParameter(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1]));
        }
        CommonAppConfig config = CommonAppConfig.getInstance();
        // Added after the caller's pairs, and only while logged in.
        if (config.isLogin()) {
            form.appendQueryParameter("uid", config.getUid()).appendQueryParameter("token", config.getToken());
        }
        String body = form.build().getEncodedQuery();
        String url = CommonAppConfig.HOST + "/api/" + service;
        // Taken on the calling thread before the request starts, so a cancel(tag) at any time
        // before delivery suppresses this callback.
        int cancelCount = sCancelCount.getOrDefault(tag, 0);
        sExecutor.execute(() -> {
            JSONObject result = null;
            try {
                // A network error, an error HTTP status or an unparsable body leaves result null,
                // which leads to onError.
                result = JSON.parseObject(request(url, body));
            } catch (Exception e) {
                L.e("HttpClient", service + " " + e);
            }
            final JSONObject obj = result;
            sHandler.post(() -> {
                // A suppressed delivery skips onSuccess, onError and onFinish alike.
                if (callback == null || sCancelCount.getOrDefault(tag, 0) != cancelCount) {
                    return;
                }
                if (obj == null) {
                    callback.onError();
                } else {
                    JSONArray array = obj.getJSONArray("info");
                    String[] info = new String[array == null ? 0 : array.size()];
                    for (int i = 0; i < info.length; i++) {
                        Object item = array.get(i);
                        // Strings pass through unchanged; objects, arrays and numbers are
                        // re-serialized, e.g. {"a":1} arrives as that text.
                        info[i] = item instanceof String ? (String) item : JSON.toJSONString(item);
                    }
                    callback.onSuccess(obj.getIntValue("code"), obj.getString("msg"), info);
                }
                callback.onFinish();
            });
        });
    }

    public static void cancel(String tag) {
        // Counts only grow, so later requests under a cancelled tag snapshot the new count and are
        // delivered normally.
        sCancelCount.merge(tag, 1, Integer::sum);
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 seconds to connect and 15 seconds per read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            // body is null when there were no pairs and no login; in that case an empty body is
            // sent.
            out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Stops at end of stream, where read returns -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
