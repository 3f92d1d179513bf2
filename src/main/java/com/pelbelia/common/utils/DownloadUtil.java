/*
 * Downloads a URL on a shared cached thread pool, either into a file under a directory or into a
 * content Uri. Both overloads pass start an output stream that is opened lazily, plus the value to
 * hand back on success. start checks for HTTP 200 and copies the body in 8 KB chunks, posting
 * progress to the main thread when the length is known. Afterwards it posts exactly one of
 * onSuccess or onError, followed by onFinish.
 */
package com.pelbelia.common.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.http.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载文件到目录或 content Uri，回调在主线程
 */
public class DownloadUtil {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Handler on the main looper; progress and result runnables of one download run in the order
     * they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void download(String tag, File dir, String fileName, String url, DownloadCallback<File> callback) {
        File file = new File(dir, fileName);
        // The directory is created and the file opened only after the HTTP 200 check, so a failed
        // request leaves no empty file.
        start(tag, url, () -> {
            dir.mkdirs();
            return new FileOutputStream(file);
        }, file, callback);
    }

    public void download(String tag, Uri uri, String url, DownloadCallback<Uri> callback) {
        start(tag, url, () -> CommonAppContext.getInstance().getContentResolver().openOutputStream(uri), uri, callback);
    }

    private <T> void start(String tag, String url, Callable<OutputStream> target, T result, DownloadCallback<T> callback) {
        sExecutor.execute(() -> {
            Throwable error = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                // Any other status, e.g. 204 or 404, becomes an IOException that carries the tag.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException(tag + ": HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = target.call()) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // Without a Content-Length the total is -1, so no progress is posted; e.g.
                        // 4096 of 16384 bytes posts 0.25.
                        if (total > 0) {
                            float progress = (float) done / total;
                            mHandler.post(() -> callback.onProgress(progress));
                        }
                    }
                }
            } catch (Throwable e) {
                // Catching Throwable also sends open failures from target.call to onError instead
                // of losing them on the worker thread.
                error = e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final Throwable e = error;
            mHandler.post(() -> {
                if (e == null) {
                    callback.onSuccess(result);
                } else {
                    L.e("DownloadUtil", tag + " " + e);
                    callback.onError(e);
                }
                callback.onFinish();
            });
        });
    }
}
