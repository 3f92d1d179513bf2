/*
 * Restarts or ends the app's own process. restartApp looks up the package's launch intent,
 * schedules it with an AlarmManager alarm set delayMillis ahead, then calls killSelf so the alarm
 * starts a fresh process. If there is no launch intent it only kills the process, and it does
 * nothing at all for a null context. killOtherProcess separately kills running processes whose
 * name starts with the package name, skipping the caller's own pid. Every member is static, and
 * the private constructor blocks instantiation.
 */
package com.pelbelia.common.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 应用「重启 + 杀进程」工具类
 * 1. restartApp: 通过 AlarmManager 注册一次定时启动应用启动页的 PendingIntent，
 *    随后 killProcess + System.exit，由 AlarmManager 在 delay 毫秒后启动新进程。
 * 2. killSelf: 直接杀掉当前进程，不重启。
 * 3. killOtherProcess: 杀掉同包名的其他子进程。
 */
public class AppRestartUtil {

    private static final String TAG = "AppRestartUtil";

    /** 默认重启延迟：300ms */
    private static final long DEFAULT_RESTART_DELAY_MS = 300;

    /** 启动时携带的 extra */
    public static final String EXTRA_RESTART_BY_CRASH = "restart_by_crash";

    /**
     * The request code is fixed, so with FLAG_CANCEL_CURRENT a repeated restart cancels and
     * replaces the earlier pending intent instead of adding a second one.
     */
    private static final int RESTART_REQUEST_CODE = 23130;

    /**
     * 重启应用（当前进程会被杀掉，由 AlarmManager 在延迟后拉起新进程）
     */
    public static void restartApp(Context context) {
        restartApp(context, DEFAULT_RESTART_DELAY_MS);
    }

    /**
     * 重启应用
     * @param delayMillis 延迟拉起毫秒数
     */
    public static void restartApp(Context context, long delayMillis) {
        if (context == null) {
            return;
        }
        try {
            // The application context is used for the lookup, the PendingIntent and the alarm, so
            // none of them is tied to whichever component passed the context in.
            Context appContext = context.getApplicationContext();
            Intent intent = appContext.getPackageManager()
                    .getLaunchIntentForPackage(appContext.getPackageName());
            if (intent == null) {
                L.e(TAG, "restartApp 获取启动 Intent 失败，直接杀进程");
                killSelf();
                return;
            }
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
            // together with it drops any existing task, so the launch activity starts on an empty
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The extra is set on every call, whatever triggered the restart, so the started
            // activity can only tell that it was launched through restartApp.
            intent.putExtra(EXTRA_RESTART_BY_CRASH, true);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    appContext,
                    RESTART_REQUEST_CODE,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC with currentTimeMillis plus the delay means the default 300 fires about 300
                // ms of wall-clock time after this call. The AllowWhileIdle variant may fire even
                // when the device is idle.
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC,
                        System.currentTimeMillis() + delayMillis,
                        pendingIntent);
                L.e(TAG, "restartApp 已注册 AlarmManager 重启，delay=" + delayMillis + "ms");
            } else {
                L.e(TAG, "restartApp AlarmManager 为空，降级为直接 startActivity");
                // The fallback starts the launch activity at once, but killSelf below still runs
                // right after it in this same process.
                appContext.startActivity(intent);
            }
        } catch (Exception e) {
            L.e(TAG, "restartApp 异常: " + e.getMessage());
            e.printStackTrace();
        }
        // Reached after success, after the fallback and after any caught exception, so a non-null
        // context always ends the current process.
        killSelf();
    }

    /**
     * 杀掉当前进程（不重启）
     */
    public static void killSelf() {
        L.e(TAG, "killSelf 开始杀进程 pid=" + android.os.Process.myPid());
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 保险：若未被系统真正杀死，强制退出 VM
        System.exit(0);
    }

    /**
     * 杀掉同包名的其他子进程
     */
    public static void killOtherProcess(Context context) {
        if (context == null) {
            return;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return;
            }
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list == null) {
                return;
            }
            int myPid = android.os.Process.myPid();
            String myPkg = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info == null || info.processName == null) {
                    continue;
                }
                // The prefix match catches this package's extra processes, such as those named
                // "package:name". The pid check keeps the calling process alive through the loop.
                if (info.processName.startsWith(myPkg) && info.pid != myPid) {
                    L.e(TAG, "killOtherProcess 杀子进程 " + info.processName + " pid=" + info.pid);
                    android.os.Process.killProcess(info.pid);
                }
            }
        } catch (Exception e) {
            // Failures are only logged. Processes killed before the exception stay killed.
            L.e(TAG, "killOtherProcess 异常: " + e.getMessage());
        }
    }

    private AppRestartUtil() {
    }
}
