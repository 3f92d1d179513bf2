/*
 * Checks a server-reported H5 bundle version against the one stored in CommonAppContext. When the
 * server version is newer, it downloads the zip into app-private storage, unpacks it and swaps it
 * in as the webapp directory, then records the version and posts an H5ResourceUpdateEvent on
 * EventBus. checkAndUpdateH5Resources runs the whole chain: requestH5Config,
 * showUpdateConfirmDialog, downloadH5Resource, then extractAndReplaceH5Resource, with the network
 * steps finishing in callbacks. checkH5ResourceUpdate only reports the check's outcome through
 * H5UpdateCheckCallback and starts no download. A single mIsDownloading flag is shared by both
 * entry points and stops a second chain from starting; it is cleared again when the chain ends in
 * an error branch, a no-update result or the end of extraction.
 */
package com.pelbelia.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.event.H5ResourceUpdateEvent;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.DownloadCallback;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DownloadUtil;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * H5 资源包管理器
 * 用于检查和更新 H5 构建包
 */
public class H5ResourceManager {

    public static final String ACTION_H5_RESOURCE_UPDATED = "com.pelbelia.common.H5_RESOURCE_UPDATED";
    private static final String TAG = "H5ResourceManager";
    /**
     * Name of the archive inside filesDir/h5_temp; both cleanup methods delete that whole
     * directory, archive included.
     */
    private static final String TEMP_ZIP_FILE = "h5_update_temp.zip";
    private static H5ResourceManager sInstance;
    /**
     * Used for filesDir, SharedPreferences and PackageManager lookups.
     */
    private Context mContext;
    /**
     * Set at the start of checkAndUpdateH5Resources and held until the chain ends;
     * checkH5ResourceUpdate reads it but never sets it.
     */
    private boolean mIsDownloading = false;

    private static final String H5_CONFIG_API = "/api/h5/config";

    private H5ResourceManager(Context context) {
        // Keeps the application context rather than the caller's, so the process-wide singleton
        // never holds on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the instance lazily under a class lock with a second null check, so two threads
     * racing past the first check still build only one; any context passed on later calls is
     * ignored.
     */
    public static H5ResourceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (H5ResourceManager.class) {
                if (sInstance == null) {
                    sInstance = new H5ResourceManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 检查并更新 H5 资源包
     */
    public void checkAndUpdateH5Resources() {
        // A call made while a check, download or unzip is in flight returns here without touching
        // the flag.
        if (mIsDownloading) {
            L.e(TAG, "H5 资源包正在下载中，跳过本次检查");
            return;
        }

        // Set before the network request rather than when the download starts, so the guard also
        // covers the wait for the config reply; every no-update and error branch below must clear
        // it again.
        mIsDownloading = true;
        // The server version is compared against this value; an empty stored version makes
        // compareVersion treat any non-empty server version as newer.
        String currentVersion = CommonAppContext.getInstance().getH5Version();
        L.e(TAG, "当前 H5 版本号: " + currentVersion);

        // 请求配置接口
        requestH5Config(currentVersion);
    }

    /**
     * 请求 H5 配置接口，有更新时开始下载
     */
    private void requestH5Config(String currentVersion) {
        L.e(TAG, "请求 H5 配置接口，当前版本: " + currentVersion);

        // 构造请求参数
        Map<String, String> params = new HashMap<>();
        params.put("h5_version", currentVersion);
        params.put("app_version", getAppVersion());

        // Only a reply with code 0 and at least one info entry is parsed; info[0] is read as a
        // JSON object holding downloadNewUrl and version.
        CommonHttpUtil.getOfflineVersion(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject data = JSON.parseObject(info[0]);
                    // 检查是否需要更新
                    String downloadUrl = data.getString("downloadNewUrl");
                    String newVersion = data.getString("version");
                    // A missing URL or version is handled like no update: the flag is cleared and
                    // nothing is downloaded.
                    if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(newVersion)) {
                        L.e(TAG, "没有 H5 资源包更新或数据无效");
                        mIsDownloading = false;
                        return;
                    }
                    // Only a strictly newer version proceeds. Example: server 1.2.10 against local
                    // 1.2.9 gives 10 - 9 = 1, so it downloads; 1.2 against 1.2.0 gives 0 and
                    // stops.
                    if (compareVersion(newVersion, currentVersion) <= 0) {
                        L.e(TAG, "没有 H5 资源包更新或数据无效");
                        mIsDownloading = false;
                        return;
                    }
                    L.e(TAG, "发现 H5 资源包更新，新版本: " + newVersion);
                    // The flag stays set here; it passes on to the download and is cleared by its
                    // callbacks or by extraction.
                    showUpdateConfirmDialog(downloadUrl, newVersion);
                } else {
                    L.e(TAG, "获取 H5 配置失败: code=" + code + ", msg=" + msg);
                    mIsDownloading = false;
                }
            }

            @Override
            public void onError() {
                L.e(TAG, "请求 H5 配置接口错误");
                mIsDownloading = false;
            }
        });
    }

    /**
     * 检查 H5 资源包更新，结果在配置接口返回后交给 callback：有可用更新时 onUpdateAvailable，
     * 没有更新或无需下载时 onNoUpdate
     */
    public void checkH5ResourceUpdate(H5UpdateCheckCallback callback) {
        // Answers no update while a chain holds the flag, so the caller still gets a result; this
        // method never sets the flag, so its own calls may overlap.
        if (mIsDownloading) {
            L.e(TAG, "H5 资源包正在下载中，跳过本次检查");
            callback.onNoUpdate();
            return;
        }

        String currentVersion = CommonAppContext.getInstance().getH5Version();
        L.e(TAG, "当前 H5 版本号: " + currentVersion);

        // 请求配置接口，结果交给 callback
        requestH5ConfigAsync(currentVersion, callback);
    }

    /**
     * 异步请求 H5 配置接口
     */
    private void requestH5ConfigAsync(String currentVersion, H5UpdateCheckCallback callback) {
        L.e(TAG, "请求 H5 配置接口，当前版本: " + currentVersion);

        // 构造请求参数
        Map<String, String> params = new HashMap<>();
        params.put("h5_version", currentVersion);
        params.put("app_version", getAppVersion());

        // Uses the same parsing and version rules as requestH5Config, but passes each outcome to
        // the callback and downloads nothing; exactly one callback method runs per reply.
        CommonHttpUtil.getOfflineVersion(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject data = JSON.parseObject(info[0]);
                    String downloadUrl = data.getString("downloadNewUrl");
                    String newVersion = data.getString("version");
                    if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(newVersion)) {
                        L.e(TAG, "没有 H5 资源包更新或数据无效");
                        if (callback != null) {
                            callback.onNoUpdate();
                        }
                        return;
                    }
                    if (compareVersion(newVersion, currentVersion) <= 0) {
                        L.e(TAG, "没有 H5 资源包更新或数据无效");
                        if (callback != null) {
                            callback.onNoUpdate();
                        }
                        return;
                    }
                    L.e(TAG, "发现 H5 资源包更新，新版本: " + newVersion);
                    if (callback != null) {
                        callback.onUpdateAvailable(downloadUrl, newVersion);
                    }
                } else {
                    // A non-zero code or empty info goes to onError with the server's msg, while a
                    // transport failure below passes a fixed network-error text.
                    L.e(TAG, "获取 H5 配置失败: code=" + code + ", msg=" + msg);
                    if (callback != null) {
                        callback.onError(msg);
                    }
                }
            }

            @Override
            public void onError() {
                L.e(TAG, "请求 H5 配置接口错误");
                if (callback != null) {
                    callback.onError("网络错误");
                }
            }
        });
    }

    /**
     * H5 更新检查回调接口
     */
    public interface H5UpdateCheckCallback {
        /**
         * Receives the URL and version exactly as the server sent them, after they passed the
         * non-empty and newer-version checks.
         */
        void onUpdateAvailable(String downloadUrl, String newVersion);
        /**
         * Called for an empty URL or version, for a version not newer than the stored one, or
         * while a download chain holds the flag.
         */
        void onNoUpdate();
        /**
         * Receives the server msg for a rejected reply or the fixed network-error text for a
         * failed request.
         */
        void onError(String error);
    }

    /**
     * 显示更新确认弹窗
     */
    private void showUpdateConfirmDialog(String downloadUrl, String newVersion) {
        // 获取当前 Activity
        Activity activity = getCurrentActivity();
        // Each branch here, including the live-Activity case at the end, calls downloadH5Resource
        // with the same arguments; the Activity lookup only changes what is logged.
        if (activity == null) {
            L.e(TAG, "无法获取 Activity 上下文，直接下载更新而不显示对话框");
            // 如果获取不到 Activity，直接下载
            downloadH5Resource(downloadUrl, newVersion);
            return;
        }

        // 检查 Activity 是否可用
        if (activity.isFinishing() || activity.isDestroyed()) {
            L.e(TAG, "Activity 已销毁，直接下载更新而不显示对话框");
            downloadH5Resource(downloadUrl, newVersion);
            return;
        }

        // 不显示弹窗，直接下载更新
        downloadH5Resource(downloadUrl, newVersion);
    }

    /**
     * 获取当前 Activity
     */
    private Activity getCurrentActivity() {
        // Reads the framework's private ActivityThread.mActivities map by reflection and returns
        // the Activity of the first record, in the map's iteration order, whose paused field is
        // false. Returns null when no record is unpaused or when any reflective step throws, for
        // example because a field is not found.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            java.lang.reflect.Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // Unchecked cast: the field value is only assumed to be a Map whose values are
            // activity records.
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if (activities != null && !activities.isEmpty()) {
                for (Object activityRecord : activities.values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    // The first unpaused record is taken as the foreground Activity; with several
                    // unpaused records, the one returned depends on map order.
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            }
        } catch (Exception e) {
            L.e(TAG, "获取当前 Activity 失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 处理 H5 配置接口响应
     */
    private void handleConfigResponse(JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            int code = response.getIntValue("code");
            if (code != 0) {
                L.e(TAG, "H5 配置接口返回错误: " + code);
                return;
            }

            JSONObject data = response.getJSONObject("data");
            if (data == null) {
                L.e(TAG, "H5 配置接口返回数据为空");
                return;
            }

            boolean hasUpdate = data.getBooleanValue("has_update");
            if (!hasUpdate) {
                L.e(TAG, "H5 资源包已是最新版本");
                return;
            }

            String downloadUrl = data.getString("download_url");
            String newVersion = data.getString("version");

            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(newVersion)) {
                L.e(TAG, "H5 配置接口数据不完整");
                return;
            }

            L.e(TAG, "发现 H5 资源包更新，新版本: " + newVersion);
            // 下载更新
            downloadH5Resource(downloadUrl, newVersion);

        } catch (Exception e) {
            L.e(TAG, "处理 H5 配置响应失败: " + e.getMessage());
        }
    }

    /**
     * 下载 H5 资源包
     */
    private void downloadH5Resource(String downloadUrl, String newVersion) {
        L.e(TAG, "开始下载 H5 资源包: " + downloadUrl);
        // Sets the flag itself instead of relying on the caller; on the checkAndUpdateH5Resources
        // path it is already true.
        mIsDownloading = true;

        // 使用 APP 的内部存储目录
        File h5TempFileDir = new File(mContext.getFilesDir(), "h5_temp");
        if (!h5TempFileDir.exists()) {
            h5TempFileDir.mkdirs();
        }

        DownloadUtil downloadUtil = new DownloadUtil();
        downloadUtil.download(TAG, h5TempFileDir, TEMP_ZIP_FILE, downloadUrl,
                new DownloadCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // A reported success counts only if the file exists and is non-empty; a
                        // zero-byte file is treated as a failed download and the flag is cleared
                        // without unpacking.
                        if (file != null && file.exists()) {
                            long fileSize = file.length();
                            L.e(TAG, "H5 资源包下载成功: " + file.getAbsolutePath() + " --size-->" + fileSize);
                            // 检查文件大小是否大于 0
                            if (fileSize <= 0) {
                                L.e(TAG, "H5 资源包下载失败: 文件大小为 0，可能是下载错误");
                                mIsDownloading = false;
                                return;
                            }
                            // From here extraction owns the flag and clears it in its finally
                            // block.
                            extractAndReplaceH5Resource(file, newVersion);
                        } else {
                            L.e(TAG, "H5 资源包下载失败: 文件不存在");
                            mIsDownloading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        L.e(TAG, "H5 资源包下载失败: " + t.getMessage());
                        mIsDownloading = false;
                    }

                    @Override
                    public void onFinish() {
                        // Only logs; the flag is cleared in the onSuccess and onError branches.
                        L.e(TAG, "H5 资源包下载完成");
                    }

                    @Override
                    public void onProgress(float progress) {
                        // Progress is taken as a 0 to 1 fraction: 0.375 becomes (int) 37.5 = 37
                        // percent, truncated rather than rounded.
                        int percent = (int) (progress * 100);
                        L.e(TAG, "下载进度: " + percent + "%");
                    }
                });
    }

    /**
     * 解压并替换 H5 资源包
     */
    private void extractAndReplaceH5Resource(File zipFile, String newVersion) {
        // Performs the swap in a fixed order: unpack into filesDir/h5_temp_extract, delete
        // filesDir/webapp only after a good unpack, rename the extract directory to webapp, then
        // save the version, remove the zip directory and post the event. Because the version is
        // saved last, a failed unpack or rename leaves the stored version unchanged, so the next
        // check offers the same update again.
        L.e(TAG, "开始解压 H5 资源包");

        // 检查 zipFile 参数
        if (zipFile == null) {
            L.e(TAG, "解压失败: zipFile 参数为 null");
            mIsDownloading = false;
            return;
        }

        L.e(TAG, "zipFile 路径: " + zipFile.getAbsolutePath());
        L.e(TAG, "zipFile 存在: " + zipFile.exists());
        L.e(TAG, "zipFile 大小: " + zipFile.length() + " bytes");
        L.e(TAG, "zipFile 可读: " + zipFile.canRead());

        // These early exits run before the try, so they clean both temp locations and clear the
        // flag themselves; the finally below does not cover them.
        if (!zipFile.exists()) {
            L.e(TAG, "解压失败: zipFile 文件不存在");
            cleanupTempFiles();
            mIsDownloading = false;
            return;
        }

        if (!zipFile.canRead()) {
            L.e(TAG, "解压失败: zipFile 文件不可读");
            cleanupTempFiles();
            mIsDownloading = false;
            return;
        }

        try {
            // 1. 先解压到临时目录，解压失败时旧的 H5 资源保持不动
            File extractDir = new File(mContext.getFilesDir(), "h5_temp_extract");
            // Clears leftovers from an earlier run so the unpacked tree holds only this archive's
            // entries; deleteDir returns true for a missing directory.
            deleteDir(extractDir);
            boolean success = ZipUtil.unzip(zipFile, extractDir);

            // 2. 解压成功后才删除旧的 H5 资源
            File oldH5Dir = new File(mContext.getFilesDir(), "webapp");
            // Old resources are removed only after unzip reports success, so a bad archive leaves
            // the current webapp in place.
            if (success && oldH5Dir.exists()) {
                deleteDir(oldH5Dir);
                L.e(TAG, "已删除旧的 H5 资源目录: " + oldH5Dir.getAbsolutePath());
            }

            // 3. 解压结果移到目标目录
            File targetDir = new File(mContext.getFilesDir(), "webapp");
            // The short-circuit keeps renameTo from running after a failed unzip; success now
            // means both steps worked.
            success = success && extractDir.renameTo(targetDir);
            L.e(TAG, "目标解压目录: " + targetDir.getAbsolutePath());
            L.e(TAG, "目标目录存在: " + targetDir.exists());

            if (success) {
                L.e(TAG, "H5 资源包解压成功");
                // 列出解压后的目录内容
                listDirectoryContents(targetDir, "解压后目录");

                // 在根目录下找到 index.html
                File indexHtml = new File(targetDir, "index.html");
                // This index.html search and the one in verifyH5Resources only log where the entry
                // page is; neither changes success or the directory layout.
                if (indexHtml.exists()) {
                    L.e(TAG, "在解压根目录找到 index.html");
                } else {
                    // 检查是否有子目录
                    File[] subDirs = targetDir.listFiles();
                    if (subDirs != null) {
                        for (File subDir : subDirs) {
                            if (subDir.isDirectory()) {
                                File subIndexHtml = new File(subDir, "index.html");
                                if (subIndexHtml.exists()) {
                                    L.e(TAG, "在子目录找到 index.html: " + subDir.getName());
                                    break;
                                }
                            }
                        }
                    }
                }

                // 验证解压的文件是否正确
                verifyH5Resources(targetDir);

                // 4. 保存新版本号
                CommonAppContext.getInstance().setH5Version(newVersion);
                L.e(TAG, "H5 版本号已更新为: " + newVersion);

                // 5. 清理临时文件
                cleanupTempZipFile();

                // 6. 发送更新事件
                postH5UpdateEvent();

                L.e(TAG, "H5 资源包更新完成");
            } else {
                L.e(TAG, "解压 H5 资源包失败");
                // Removes the zip directory and any partial extract tree; the stored version stays
                // as it was.
                cleanupTempFiles();
            }
        } catch (Exception e) {
            // An exception removes only the h5_temp directory; h5_temp_extract is left for the
            // deleteDir at the start of the next run.
            L.e(TAG, "替换 H5 资源包失败: " + e.getMessage());
            e.printStackTrace();
            // 清理临时文件
            cleanupTempZipFile();
        } finally {
            // Clears the flag on success, failure and exception alike, which ends the chain.
            mIsDownloading = false;
        }
    }

    /**
     * 验证 H5 资源完整性
     */
    private void verifyH5Resources(File targetDir) {
        // The index.html and static checks only log; the h5_updated preference is set to true
        // whatever they find.
        L.e(TAG, "开始验证 H5 资源完整性");

        // 检查 index.html 是否存在
        File indexHtml = new File(targetDir, "index.html");
        if (indexHtml.exists()) {
            L.e(TAG, "✓ 找到 index.html: " + indexHtml.getAbsolutePath() + " (大小: " + indexHtml.length() + " bytes)");
        } else {
            L.e(TAG, "✗ index.html 不存在");
            // 递归查找 index.html
            findIndexHtmlRecursive(targetDir, 0);
        }

        // 检查 static 目录
        File staticDir = new File(targetDir, "static");
        if (staticDir.exists()) {
            L.e(TAG, "✓ 找到 static 目录");
        } else {
            L.e(TAG, "✗ static 目录不存在");
        }

        // 设置标志表示 H5 资源已被更新
        SharedPreferences preferences = mContext.getSharedPreferences("h5_config", Context.MODE_PRIVATE);
        // Written to the h5_config preferences on each successful swap; apply saves it
        // asynchronously.
        preferences.edit().putBoolean("h5_updated", true).apply();

        L.e(TAG, "H5 资源验证完成");
    }

    /**
     * 递归查找 index.html
     */
    private void findIndexHtmlRecursive(File dir, int depth) {
        // Walks the whole tree depth-first and logs every entry, with two spaces of indent per
        // level, so depth 2 prints four spaces. It keeps going after finding an index.html.
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            StringBuilder indent = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                indent.append("  ");
            }
            if (file.isDirectory()) {
                L.e(TAG, indent.toString() + "[DIR] " + file.getName());
                findIndexHtmlRecursive(file, depth + 1);
            } else {
                L.e(TAG, indent.toString() + "[FILE] " + file.getName() + " (" + file.length() + " bytes)");
                if (file.getName().equals("index.html")) {
                    L.e(TAG, ">>> 找到 index.html: " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 列出目录内容
     */
    private void listDirectoryContents(File dir, String dirName) {
        // Logs a header and then each entry with its index inside its own directory. It recurses
        // into subdirectories with the label prefixed by four spaces, so deeper headers print
        // further right.
        L.e(TAG, "========== " + dirName + " 内容: " + dir.getAbsolutePath());
        L.e(TAG, "    目录存在: " + dir.exists());
        L.e(TAG, "    是目录: " + dir.isDirectory());
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error, which is logged as zero entries.
            L.e(TAG, "    文件数量: " + (files != null ? files.length : 0));
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        L.e(TAG, "    [" + i + "] [DIR] " + file.getName());
                        // 递归列出子目录内容
                        listDirectoryContents(file, "    " + dirName);
                    } else {
                        L.e(TAG, "    [" + i + "] [FILE] " + file.getName() + " (" + file.length() + " bytes)");
                    }
                }
            }
        } else {
            L.e(TAG, "    目录不存在或不是目录");
        }
    }

    /**
     * 清理临时 zip 文件
     */
    private void cleanupTempZipFile() {
        // Deletes the whole h5_temp directory, archive included; h5_temp_extract is not touched
        // here.
        try {
            // 删除整个临时目录
            File h5TempFileDir = new File(mContext.getFilesDir(), "h5_temp");
            if (h5TempFileDir.exists()) {
                deleteDir(h5TempFileDir);
            }
            File tempFile = new File(h5TempFileDir, TEMP_ZIP_FILE);
            if (tempFile.exists()) {
                tempFile.delete();
                L.e(TAG, "已删除临时 zip 文件");
            }
            L.e(TAG, "临时文件清理完成");
        } catch (Exception e) {
            L.e(TAG, "清理临时文件失败: " + e.getMessage());
        }
    }

    /**
     * 清理临时文件
     */
    private void cleanupTempFiles() {
        // Removes both h5_temp and h5_temp_extract; the failure paths of extraction call it.
        try {
            // 删除 zip 文件和目录
            File h5TempFileDir = new File(mContext.getFilesDir(), "h5_temp");
            if (h5TempFileDir.exists()) {
                deleteDir(h5TempFileDir);
            }
            // 删除解压临时目录
            File extractDir = new File(mContext.getFilesDir(), "h5_temp_extract");
            if (extractDir.exists()) {
                deleteDir(extractDir);
            }
            L.e(TAG, "临时文件清理完成");
        } catch (Exception e) {
            L.e(TAG, "清理临时文件失败: " + e.getMessage());
        }
    }

    /**
     * 递归删除目录
     */
    private boolean deleteDir(File dir) {
        // Works depth-first: children are deleted before their directory, since File.delete
        // removes only empty directories. It stops at the first child that fails and returns
        // false, leaving the rest in place; a null or missing path counts as already deleted and
        // returns true.
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        boolean success = deleteDir(new File(dir, child));
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
            return dir.delete();
        }
        return true;
    }

    /**
     * 复制目录
     */
    private void copyDir(File srcDir, File destDir) {
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            L.e(TAG, "源目录不存在或不是目录: " + srcDir.getAbsolutePath());
            return;
        }

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        File[] files = srcDir.listFiles();
        if (files == null) {
            L.e(TAG, "无法读取源目录内容: " + srcDir.getAbsolutePath());
            return;
        }

        L.e(TAG, "开始复制目录: " + srcDir.getAbsolutePath() + " -> " + destDir.getAbsolutePath() + " (文件数: " + files.length + ")");

        int copiedCount = 0;
        int failedCount = 0;

        for (File srcFile : files) {
            if (srcFile.isDirectory()) {
                File destSubDir = new File(destDir, srcFile.getName());
                copyDir(srcFile, destSubDir);
            } else {
                // 检查源文件是否真的存在
                if (!srcFile.exists()) {
                    L.e(TAG, "跳过不存在的文件: " + srcFile.getAbsolutePath());
                    failedCount++;
                    continue;
                }

                File destFile = new File(destDir, srcFile.getName());
                copyFile(srcFile, destFile);
                copiedCount++;
            }
        }

        L.e(TAG, "目录复制完成: 成功=" + copiedCount + ", 失败=" + failedCount);
    }

    /**
     * 复制单个文件
     */
    private void copyFile(File srcFile, File destFile) {
        // 检查源文件是否存在
        if (!srcFile.exists()) {
            L.e(TAG, "源文件不存在: " + srcFile.getAbsolutePath());
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
            L.e(TAG, "复制文件失败: " + srcFile.getAbsolutePath() + " -> " + destFile.getAbsolutePath());
            L.e(TAG, "错误信息: " + e.getMessage());
        }
    }

    /**
     * 获取 APP 版本号
     */
    private String getAppVersion() {
        try {
            // Returns this package's versionName; any exception, NameNotFoundException included,
            // yields the fixed "1.0.0".
            return mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    /**
     * 判断是否正在下载
     */
    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * 通过 EventBus 发送 H5 资源更新事件
     */
    private void postH5UpdateEvent() {
        try {
            // Reads back the version that extraction has just stored and posts the event with
            // true; any exception from posting is caught and logged here.
            String version = CommonAppContext.getInstance().getH5Version();
            EventBus.getDefault().post(new H5ResourceUpdateEvent(true, version));
            L.e(TAG, "已发送 H5 资源更新事件，版本: " + version);
        } catch (Exception e) {
            L.e(TAG, "发送 H5 资源更新事件失败: " + e.getMessage());
        }
    }

    /**
     * 强制刷新 H5 资源
     */
    public static void forceRefreshH5Resources(Context context) {
        // Clears WebView web storage for all origins and removes all cookies; the files under
        // filesDir/webapp and the stored version stay unchanged. A null callback means
        // removeAllCookies reports no result.
        L.e(TAG, "强制刷新 H5 资源，删除缓存");
        try {
            // 清除 WebView 缓存
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookies(null);
            L.e(TAG, "H5 资源缓存已清除");
        } catch (Exception e) {
            L.e(TAG, "清除缓存失败: " + e.getMessage());
        }
    }

    /**
     * 比较版本号
     *
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 大于0表示version1更新，等于0表示相同，小于0表示version1旧
     */
    private static int compareVersion(String version1, String version2) {
        // Null and empty count alike through TextUtils.isEmpty, and an empty side is older than
        // any non-empty one.
        if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
            return 0;
        }
        if (TextUtils.isEmpty(version1)) {
            return -1;
        }
        if (TextUtils.isEmpty(version2)) {
            return 1;
        }

        // split takes a regex, hence the escaped dot; missing trailing parts count as 0, so 1.2
        // equals 1.2.0.
        String[] v1Parts = version1.split("\\.");
        String[] v2Parts = version2.split("\\.");

        int maxLength = Math.max(v1Parts.length, v2Parts.length);

        for (int i = 0; i < maxLength; i++) {
            int v1 = i < v1Parts.length ? parseSafeInt(v1Parts[i]) : 0;
            int v2 = i < v2Parts.length ? parseSafeInt(v2Parts[i]) : 0;
            if (v1 != v2) {
                // Returns the numeric difference, not just its sign: 1.5 against 1.2 gives 3;
                // callers only test the sign.
                return v1 - v2;
            }
        }
        return 0;
    }

    private static int parseSafeInt(String str) {
        try {
            // Keeps only the leading digits by cutting from the first non-digit: "10-beta" becomes
            // 10 and "rc1" becomes empty, so 0. A digit run too long for int throws
            // NumberFormatException and also yields 0.
            str = str.replaceAll("[^0-9].*", "");
            return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
