/*
 * Shows short toasts through the application context and can be called from any thread.
 */
package com.pelbelia.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelbelia.common.CommonAppContext;

/**
 * 提示，可在任意线程调用
 */
public class ToastUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(int res) {
        show(WordUtil.getString(res));
    }

    public static void show(String s) {
        // Null or empty text shows nothing.
        if (s == null || s.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CommonAppContext.getInstance(), s, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread the call is re-posted to the main looper, where the same check
            // then passes and the toast is shown.
            sHandler.post(() -> show(s));
        }
    }
}
