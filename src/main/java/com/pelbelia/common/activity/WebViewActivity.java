/*
 * Hosts an H5 page in a WebView and links it to native features: clipboard copy, dialling,
 * sharing, QR scanning, image and camera picking, downloads and page camera or microphone
 * requests. main() configures the WebView and installs a WebViewClient that handles custom URL
 * schemes and decides whether a link stays in place or goes to an external browser. It also
 * installs a CustomWebChromeClient for progress, file choosers, camera grants and fullscreen
 * video. Shop URLs are rewritten by convertToUpdatedH5Url to an index.html under the app files
 * directory when that file exists, both at start and for in-place navigation. Results from picker,
 * camera and scanner activities come back through onActivityResult by request code and go either
 * to a stored ValueCallback or into the page as JavaScript. Back handling, state save and restore,
 * and fold-state reloads all work from mWebView and the mWebViewState record.
 */
package com.pelbelia.common.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.R;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.dialog.CommonShareDialogFragment;
import com.pelbelia.common.interfaces.DownloadBlobFileJSInterface;
import com.pelbelia.common.interfaces.PermissionCallback;
import com.pelbelia.common.mob.MobShareUtil;
import com.pelbelia.common.mob.ShareData;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.PermissionUtil;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one WebView per instance; the static webViewActivity field points at whichever instance
 * most recently ran main().
 */
public class WebViewActivity extends AbsActivity {

    /**
     * Request code for ScanNewActivity; onActivityResult turns its SCAN_RESULT extra into a JSON
     * call into the page.
     */
    private static final int REQUEST_CODE_SCAN = 1002;
    private static final int FILE_CHOOSER_RESULT_CODE = 1003;
    /**
     * Read from the isBgWhite extra; true selects the white layout and turns off the white status
     * bar flag.
     */
    private boolean mIsBgWhite;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Extra headers sent with the start load and with every in-place load from the WebViewClient;
     * they hold only a Referer set to CommonAppConfig.HOST.
     */
    private Map<String, String> mWebViewHeaders;
    private final int CHOOSE = 100;
    /**
     * Request code used by openImageChooserActivity; onActivityResult sends its result to
     * processResult, which answers the single-Uri mValueCallback.
     */
    private final int CHOOSE_ANDROID_5 = 200;
    private final int SHORTVIDEO = 300;
    private final int REQUEST_CALL_PERMISSION = 300;

    /**
     * Number taken from the last tel: link; forwardCallPhone and its permission callback read it
     * later, so it must be set before that call.
     */
    private String mPhoneNum;
    private MobShareUtil mMobShareUtil;
    /**
     * Callback name given to startScan; reset to null when the REQUEST_CODE_SCAN result returns,
     * whether or not a result came back.
     */
    private String currentScanCallback;
    private CustomWebChromeClient webChromeClient;
    /**
     * Record of the converted start URL and whether a page has finished; read by
     * onSaveInstanceState and reloadWebView, and replaced on restore.
     */
    private WebViewState mWebViewState;
    /**
     * Single-Uri callback from the legacy openFileChooser overloads; answered once in
     * processResult and then cleared so it is never answered twice.
     */
    private ValueCallback<Uri> mValueCallback;
    private ValueCallback<Uri[]> mValueCallback2;
    //地理位置
    private ValueCallback<Boolean> geoLocationCallback;
    private Location currentLocation;
    private LocationManager locationManager;
    private boolean isLocationPermissionGranted = false;
    private boolean isWebViewLocationEnabled = false;

    /**
     * Window callback that was in place before setupWindowCallback swaps in its wrapper; every
     * event the wrapper does not consume is forwarded to it.
     */
    private Window.Callback originalCallback;

    /**
     * Holder for what a reload or restore needs: url is the converted start URL, and isLoaded
     * turns true in onPageFinished.
     */
    private static class WebViewState {
        String url;
        boolean isLoaded;
        Bundle state;
    }

    /**
     * Static pointer to the latest instance that ran main(); isHarmonyOSByFeature and
     * isAppInstalled call its PackageManager, so they depend on main() having run.
     */
    public static WebViewActivity webViewActivity;

    @Override
    protected void getIntentParams() {
        // Defaults to false, which selects activity_webview and reports a white status bar.
        mIsBgWhite = getIntent().getBooleanExtra("isBgWhite", false);
    }

    @Override
    protected boolean isStatusBarWhite() {
        return !mIsBgWhite;
    }

    @Override
    protected int getLayoutId() {
        return mIsBgWhite ? R.layout.activity_webview_white : R.layout.activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void main() {
        // Published before any WebView callback can reach isHarmonyOS or isAppInstalled, which
        // both read this static field.
        webViewActivity = this;

        // Wipes all Web Storage data such as localStorage for every origin, so each opening starts
        // without data left by an earlier page.
        WebStorage.getInstance().deleteAllData();
        //把域名当referer带到h5里去
        mWebViewHeaders = new HashMap<>();
        mWebViewHeaders.put("Referer", CommonAppConfig.HOST);
        // May be null; convertToUpdatedH5Url returns a null or empty URL unchanged, and the
        // file-access check below treats null as not an app page.
        String url = getIntent().getStringExtra("url");

        L.e("WebViewActivity", "main() 方法执行,URL: " + url);

        LinearLayout rootView = findViewById(R.id.rootView);

        // 用来显示webview的滚动条
        mProgressBar = findViewById(R.id.progressbar);
        mWebView = findViewById(R.id.webview1);

        //定位
        mWebView.getSettings().setGeolocationEnabled(true);

        // 1. 启用 JavaScript（视频必须）
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 2. 适配 H5 视频尺寸
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        Log.e("===WebViewActivity===", "设置 WebView 固定宽度为 375px");
        // 3. 允许混合内容中的图片和音视频（HTTP 脚本不加载）
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 4. 启用自动播放（无需用户手势）
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // 只有应用自带的本地页面可以从文件页面读文件、访问其他来源
        boolean appFilePage = url != null && url.startsWith("file:") && isAppPageUrl(this, url);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(appFilePage);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(appFilePage);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // 固定文字大小，防止缩放
        mWebView.getSettings().setTextZoom(100);

        // Clears the HTTP cache including disk files, so each opening fetches page resources
        // again.
        mWebView.clearCache(true);//清除缓存
        // Every navigation the page starts arrives in shouldOverrideUrlLoading, which returns true
        // on every path, so WebView never follows a link on its own.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, String s) {
                L.e("H5-------->" + s);
                // Prefixes are tested in this order and the first match wins; anything not matched
                // falls to the trusted-link test and then to openOutside.
                if (s.startsWith("copy://")) {
                    String str = s.substring("copy://".length());
                    if (!TextUtils.isEmpty(str)) {
                        copy(str);
                    }
                } else if (s.startsWith("copycode://")) {
                    String code = s.substring("copycode://".length());
                    if (!TextUtils.isEmpty(code)) {
                        copy(code);
                    }
                } else if (s.startsWith("cash://")) {
                    RouteUtil.forwardCash(mContext);
                } else if (s.startsWith("agentshare://")) {
                    openShareWindow();
                } else if (s.startsWith("tel:")) {
                    // tel:123 stores 123 in mPhoneNum before forwardCallPhone reads it.
                    mPhoneNum = s.substring("tel:".length());
                    forwardCallPhone();
                } else if (s.startsWith("userreport://")) {
                    // Calls the superclass back handling directly, which skips the history and
                    // auth-page checks in this class's onBackPressed.
                    WebViewActivity.super.onBackPressed();
                } else if (isTrustedLink(WebViewActivity.this, s, webView.getUrl())) {
                    // 在加载前修改 URL 参数
                    String updatedUrl = convertToUpdatedH5Url(s);
                    // 加载修改后的 URL
                    webView.loadUrl(updatedUrl, mWebViewHeaders);
                } else {
                    // Links from other origins leave the app: http and https go to an ACTION_VIEW
                    // intent, and any other scheme is dropped.
                    openOutside(WebViewActivity.this, s);
                }
                // The trusted branch loads the link itself through loadUrl with mWebViewHeaders
                // after conversion, so a shop link inside the page also switches to the local
                // index.html copy when that file exists.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setTitle(view.getTitle());

                // 更新页面加载状态
                if (mWebViewState != null) {
                    // isLoaded lets onRestoreInstanceState skip a second load when the page had
                    // already finished before the state was saved.
                    mWebViewState.isLoaded = true;
                }

                // 应用自身页面加载完成后，主动注入 token 到前端
                if (isAppPageUrl(WebViewActivity.this, url)) {
                    // Only app pages get the token: the local webapp, the shop prefix, or a page
                    // with the same scheme and host as HOST; other sites never receive it from
                    // here.
                    injectTokenIfLoggedIn();
                }
            }

        });
        // 创建并设置自定义 WebChromeClient
        webChromeClient = new CustomWebChromeClient(WebViewActivity.this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below 100 only its value is updated and its visibility
                // is left as it is.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
            }

            // 旧版文件选择入口
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // These overloads carry no @Override because the public WebChromeClient has no
                // such methods; each one ignores acceptType and capture and opens the image
                // picker.
                openImageChooserActivity(valueCallback);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                openImageChooserActivity(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openImageChooserActivity(valueCallback);
            }

        };
        // The webChromeClient field keeps this instance so onRequestPermissionsResult can forward
        // camera grant results to it.
        mWebView.setWebChromeClient(webChromeClient);

        // Page scripts reach this object as window.AndroidBridge; it gets both this activity and
        // the WebView.
        mWebView.addJavascriptInterface(new WebAppInterface(this, mWebView, WebViewActivity.this), "AndroidBridge");

        // 添加 JavaScript 接口
        DownloadBlobFileJSInterface blobJSInterface = new DownloadBlobFileJSInterface(this);
        // Page scripts reach this object as window.Android.
        mWebView.addJavascriptInterface(blobJSInterface, "Android");

        // 设置普通 HTTP/HTTPS 下载监听
        mWebView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
            // Only http and https URLs go to DownloadManager; blob: URLs exist only inside the
            // page, so their bytes are read by script instead, and other schemes are ignored.
            if (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://")) {
                // 普通 HTTP 下载
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.allowScanningByMediaScanner();
                // The file name comes from URLUtil.guessFileName using Content-Disposition and
                // MIME type, and the file lands in the public Downloads folder with a notification
                // during and after the download.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // 指定下载目录（外部存储的 Download 目录）
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType));
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
            } else if (downloadUrl.startsWith("blob:")) {
                // 处理 blob URL 下载
                String filename = DownloadBlobFileJSInterface.blobFileName(downloadUrl, contentDisposition, mimeType);
                String javascript = DownloadBlobFileJSInterface.getBase64StringFromBlobUrl(downloadUrl, filename);
                mWebView.loadUrl(javascript);
            }
        });

        // 转换原始 URL
        String convertedUrl = convertToUpdatedH5Url(url);

        // 加载转换后的 URL
        mWebView.loadUrl(convertedUrl, mWebViewHeaders);

        // 保存初始状态
        mWebViewState = new WebViewState();
        // Stores the converted URL rather than the intent URL, so reloads and restores open the
        // same local copy.
        mWebViewState.url = convertedUrl;
        mWebViewState.isLoaded = false;

        // 初始化屏幕模式（用于检测变化）
        initializeScreenMode();
    }

    // 实现文件选择逻辑
    private void openImageChooserActivity(ValueCallback<Uri> valueCallback) {
        // Only one legacy request is kept; a new call overwrites any callback that has not been
        // answered yet.
        mValueCallback = valueCallback;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*"); // 设置选择图片类型
        // The request code is CHOOSE_ANDROID_5, which onActivityResult routes to processResult for
        // this single-Uri callback.
        startActivityForResult(Intent.createChooser(intent, WordUtil.getString(R.string.choose_flie)), CHOOSE_ANDROID_5);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1001 is the code onShowFileChooser starts with; this branch answers filePathCallback,
        // the multi-Uri callback.
        if (requestCode == 1001) { // FILE_CHOOSER_REQUEST_CODE
            if (resultCode == Activity.RESULT_OK) {
                if (filePathCallback == null) return;
                Uri[] results = null;
                // A picker returns its choice as data or ClipData; a camera capture written to
                // EXTRA_OUTPUT returns no data, which sends control to handleCameraResult.
                if (intent != null && (intent.getDataString() != null || intent.getClipData() != null)) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // ClipData wins over the data string, so a multi-select of three images yields
                    // a three-element array even if data is also set.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                } else {
                    // 如果是相机返回，intent为null或不带数据，需要处理
                    results = handleCameraResult();
                }
                // results may be null when nothing was found, which WebView takes as a cancelled
                // choice; the callback is cleared right after so it is answered only once.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else if (filePathCallback != null) {
                // A cancelled pick still answers with null so the page's file input is released
                // for the next use.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else if (requestCode == CHOOSE_ANDROID_5) {
            // 旧版文件选择入口的结果
            processResult(resultCode, intent);
        } else if (requestCode == REQUEST_CODE_SCAN) {
            // 处理扫码结果
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // SCAN_RESULT may be null; it is put into the JSON as it is.
                String scanResult = intent.getStringExtra("SCAN_RESULT");
                Log.d("", "收到扫码结果: " + scanResult);

                // 返回结果给H5
                JSONObject json = new JSONObject();
                json.put("result", scanResult);
                String callbackName = "receiveJsonDataFromNative";

                // Runs window.receiveJsonDataFromNative with a {"result": ...} object in the page;
                // the function name is fixed here.
                sendJsonData(json, "window." + callbackName + "(%s)");
            }
            currentScanCallback = null;
        }
    }

    /**
     * info is a format string with one %s that receives the JSON text, so "window.f(%s)" with
     * {"a":1} runs window.f({"a":1}); posting to the WebView runs it on the UI thread, so callers
     * on other threads are allowed.
     */
    public void sendJsonData(JSONObject jsonData, String info) {
        mWebView.post(new Runnable() {
            public void run() {
                // 构建JavaScript代码
                String script = String.format(info, jsonData.toString());
                evaluateJavascript(script);
            }
        });
    }

    private void evaluateJavascript(String script) {
        // No result callback is passed, so any return value of the script is dropped;
        // evaluateJavascript must run on the UI thread, which sendJsonData ensures by posting.
        mWebView.evaluateJavascript(script, null);
    }

    /**
     * 注入 token 到前端（如果已登录）
     * 在页面加载完成后主动调用，确保前端能获取到 token
     */
    private void injectTokenIfLoggedIn() {
        // Any failure is logged and swallowed, so finishing a page load cannot crash the activity
        // from here.
        try {
            if (CommonAppConfig.getInstance().isLogin()) {
                String token = CommonAppConfig.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    JSONObject json = new JSONObject();
                    // The payload is {"token": ..., "islogin": "1"}; islogin is the string 1, not
                    // a number, and it is sent only when the token is not empty.
                    json.put("token", token);
                    json.put("islogin", "1");

                    String callbackName = "receiveJsonDataFromNativeLogin";
                    sendJsonData(json, "window." + callbackName + "(%s)");

                    L.e("WebViewActivity", "webview页面加载完成，主动注入 token");
                } else {
                    L.e("WebViewActivity", "页面加载完成，已登录但 token 为空");
                }
            } else {
                L.e("WebViewActivity", "页面加载完成，未登录状态");
            }
        } catch (Exception e) {
            L.e("WebViewActivity", "注入 token 失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True for the bundled webapp asset folder, the local index.html copy by prefix so a hash or
     * query may follow, or the fixed shop H5 prefix; otherwise true only when scheme and host
     * match CommonAppConfig.HOST ignoring case, and port and path are not compared. An empty URL,
     * or an empty HOST with no prefix match, gives false.
     */
    public static boolean isAppPageUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("file:///android_asset/webapp/")
                || url.startsWith("file://" + new File(context.getFilesDir(), "webapp/index.html").getAbsolutePath())
                || url.startsWith("https://app.shop.example/h5/")) {
            return true;
        }
        if (TextUtils.isEmpty(CommonAppConfig.HOST)) {
            return false;
        }
        Uri pageUri = Uri.parse(url);
        Uri hostUri = Uri.parse(CommonAppConfig.HOST);
        // A host written in mixed case still matches, but the same host over http fails when HOST
        // uses https, because the scheme is compared as well.
        return pageUri.getHost() != null
                && pageUri.getHost().equalsIgnoreCase(hostUri.getHost())
                && pageUri.getScheme() != null
                && pageUri.getScheme().equalsIgnoreCase(hostUri.getScheme());
    }

    /**
     * 带原生接口的页面里点开的链接：应用自己的页面和与当前页同源的页面原地打开
     */
    public static boolean isTrustedLink(Context context, String url, String currentUrl) {
        // App pages always stay in place; otherwise the link must share its host, ignoring case,
        // and its scheme, with exact case, with the page shown now. A null currentUrl parses as an
        // empty URI with no host, so then only app pages pass.
        if (isAppPageUrl(context, url)) {
            return true;
        }
        Uri link = Uri.parse(url);
        Uri page = Uri.parse(currentUrl == null ? "" : currentUrl);
        return link.getHost() != null && link.getHost().equalsIgnoreCase(page.getHost())
                && TextUtils.equals(link.getScheme(), page.getScheme());
    }

    /**
     * 其他网页交给浏览器打开，不带原生接口；本地文件等其他地址不打开
     */
    public static void openOutside(Context context, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Rebuilds the camera result from disk, because a capture into EXTRA_OUTPUT writes to the file
     * from createImageFile and returns no URI. The file becomes a content URI through the same
     * FileProvider authority used when the camera was launched. Returns null when no usable file
     * exists or anything throws.
     */
    private Uri[] handleCameraResult() {
        try {
            // 查找应用的图片目录中的最新文件
            File imageFile = findLatestCameraFile();
            if (imageFile != null && imageFile.exists()) {
                // 使用相同的authority: getPackageName() + ".fileprovider"
                Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", imageFile);
                return new Uri[]{photoUri};
            }
        } catch (Exception e) {
            Log.e("WebViewActivity", "处理相机结果失败", e);
        }
        return null;
    }

    /**
     * Looks in the app's external Pictures directory for files named JPEG_*.jpg with content and
     * returns the newest; null if the directory is missing, nothing matches or an exception
     * occurs.
     */
    private File findLatestCameraFile() {
        try {
            File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (picturesDir != null && picturesDir.exists()) {
                // 没拍成的空占位文件不算
                File[] files = picturesDir.listFiles((dir, name) -> name.startsWith("JPEG_") && name.endsWith(".jpg") && new File(dir, name).length() > 0);
                if (files != null && files.length > 0) {
                    // 找到最新的文件
                    Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                    return files[0];
                }
            }
        } catch (Exception e) {
            Log.e("WebViewActivity", "查找相机文件失败", e);
        }
        return null;
    }

    // 在 Activity 中处理回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only CAMERA_PERMISSION_REQUEST is handled here; the first grant result decides, and an
        // empty array, as from a cancelled request, counts as denied.
        if (requestCode == CustomWebChromeClient.CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webChromeClient.onCameraPermissionGranted();
            } else {
                webChromeClient.onCameraPermissionDenied();
            }
        }
    }


    /**
     * Multi-Uri callback from onShowFileChooser; held until the 1001 result answers it, then reset
     * to null.
     */
    private ValueCallback<Uri[]> filePathCallback; // 用于文件选择回调

    // 自定义 WebChromeClient（处理文件选择和全屏事件）
    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * Black FrameLayout added over the decor view while a page element is fullscreen; null at
         * other times.
         */
        private FrameLayout fullscreenContainer;
        private CustomViewCallback customViewCallback;
        private View customView;
        private static final int FILE_CHOOSER_REQUEST_CODE = 1;
        /**
         * Permission request code for the camera; the activity's onRequestPermissionsResult
         * compares against it.
         */
        private static final int CAMERA_PERMISSION_REQUEST = 1001;
        /**
         * Orientation in effect before fullscreen, restored by onHideCustomView.
         */
        private int originalOrientation;
        /**
         * Page request waiting for the runtime camera permission; it is granted or denied once and
         * then cleared.
         */
        private PermissionRequest permissionRequest;
        /**
         * Resources to grant once the camera is allowed: video alone, or video and audio when the
         * page also asked for audio.
         */
        private String[] grantResources;
        private Activity activity;

        public CustomWebChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Answers page media requests from the resource list: audio is granted with no runtime
            // check, video needs the CAMERA permission, and any other resource is left out of the
            // grant.
            permissionRequest = request;
            String[] requestedResources = request.getResources();
            boolean needCameraPermission = false;
            boolean audioGranted = false;

            // 看请求里的相机和音频资源
            for (String resource : requestedResources) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    needCameraPermission = true;
                }
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                    // 音频权限可以直接授予
                    audioGranted = true;
                }
            }

            // Without video, [AUDIO] grants audio only and a list with neither audio nor video is
            // denied; with video, [VIDEO, AUDIO] and CAMERA already held grants both at once.
            if (!needCameraPermission) {
                if (audioGranted) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                } else {
                    request.deny();
                }
                return;
            }
            grantResources = audioGranted
                    ? new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}
                    : new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            // If CAMERA is missing, the request stays open in permissionRequest until
            // onRequestPermissionsResult calls one of the two handlers below.
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                request.grant(grantResources);
            } else {
                // 需要请求相机权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST);
            }
        }

        /**
         * Called from the activity after the camera prompt; the null check makes a second call do
         * nothing.
         */
        public void onCameraPermissionGranted() {
            if (permissionRequest != null) {
                permissionRequest.grant(grantResources);
                permissionRequest = null;
            }
        }

        public void onCameraPermissionDenied() {
            if (permissionRequest != null) {
                permissionRequest.deny();
                permissionRequest = null;
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // 取消之前的回调
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            // The activity-level field is shared with onActivityResult, which answers it for
            // request code 1001.
            filePathCallback = callback;

            // 创建文件选择Intent
            Intent intent = createFileChooserIntent(params);

            try {
                startActivityForResult(intent, 1001);
                return true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "无法打开文件选择器", Toast.LENGTH_SHORT).show();
                // Returning false reports to WebView that no chooser was shown.
                return false;
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Fullscreen video: saves the orientation, locks portrait, sets FLAG_FULLSCREEN and
            // lays the page's view in a black full-size container on the decor view;
            // onHideCustomView undoes each step.
            originalOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The cast relies on the decor view being a FrameLayout, which is how the platform's
            // phone window builds it.
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            fullscreenContainer = new FrameLayout(activity);
            fullscreenContainer.setBackgroundColor(0xFF000000);
            decorView.addView(fullscreenContainer);
            customView = view;
            customView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            fullscreenContainer.addView(customView);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown, so a repeated hide call does nothing.
            if (customView == null) return;
            activity.setRequestedOrientation(originalOrientation);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            if (customViewCallback != null) {
                // Tells WebView that the host has dismissed the custom view.
                customViewCallback.onCustomViewHidden();
            }
        }
    }

    //创建文件选择Intent - 鸿蒙兼容版本
    private Intent createFileChooserIntent(WebChromeClient.FileChooserParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // 鸿蒙系统特殊处理
        if (isHarmonyOS()) {
            // On the OS detected by isHarmonyOS, extra extras are set and the intent is pinned to
            // the first of the two listed packages that is installed; if neither is installed, no
            // package is set.
            try {
                intent.putExtra("from_external", true);
                intent.putExtra("composite_strategy", 1);
                // isAppInstalled reads the static webViewActivity, which main() set on this
                // instance.
                if (isAppInstalled("com.huawei.himovie")) {
                    intent.setPackage("com.huawei.himovie");
                } else if (isAppInstalled("com.huawei.gallery")) {
                    intent.setPackage("com.huawei.gallery");
                }

            } catch (Exception e) {
                Log.w("WebViewActivity", "配置鸿蒙Intent失败", e);
            }
        }

        // 相机Intent（通用）
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 创建选择器
        Intent chooserIntent = Intent.createChooser(intent, "选择图片");

        // 有相机时返回带相机选项的选择器，否则返回原始选择 Intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // createImageFile creates an empty JPEG_ file now so the camera has a target, and
            // findLatestCameraFile later finds it by that name.
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // 创建失败时不指定输出文件
            }

            if (photoFile != null) {
                // A FileProvider content URI lets the camera app write into app-specific storage
                // without being given a file: URI, which newer Android versions reject across
                // apps.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }

            // EXTRA_INITIAL_INTENTS adds the camera as an extra entry beside the gallery targets
            // in the chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            return chooserIntent;
        }

        return intent;
    }

    private File createImageFile() throws IOException {
        // The prefix is JPEG_ plus a yyyyMMdd_HHmmss stamp and an underscore; createTempFile adds
        // random digits and .jpg and creates the empty file, so two calls in the same second still
        // get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Answers the legacy single-Uri callback once: null on cancel or missing data, otherwise the
     * picked URI; clearing it afterwards stops a second answer, and nothing happens when no
     * callback is waiting.
     */
    private void processResult(int resultCode, Intent intent) {
        if (mValueCallback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || intent == null) {
            mValueCallback.onReceiveValue(null);
        } else {
            Uri result = intent.getData();
            mValueCallback.onReceiveValue(result);
        }
        mValueCallback = null;
    }

    private void processResultAndroid5(int resultCode, Intent intent) {
        if (mValueCallback2 == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || intent == null) {
            mValueCallback2.onReceiveValue(null);
        } else {
            mValueCallback2.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        }
        mValueCallback2 = null;
    }

    /**
     * False while there is no WebView, so back handling then just finishes.
     */
    protected boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    @Override
    public void onBackPressed() {
        // Order matters: an auth page URL closes the screen even when history exists; otherwise
        // history is walked back before the activity finishes.
        if (isNeedExitActivity()) {
            finish();
        } else if (canGoBack()) {
            mWebView.goBack();
        } else {
            if (mWebView != null) {
                Log.d("onBackPressed", "onBackPressed:" + mWebView.getUrl());
            }
            finish();
        }
    }

    /**
     * True when the current URL contains appapi/auth/index anywhere, including inside query text;
     * a null WebView or an empty URL gives false.
     */
    private boolean isNeedExitActivity() {
        if (null != mWebView) {
            String webUrl = mWebView.getUrl();
            if (!TextUtils.isEmpty(webUrl)) {
                return (webUrl.contains("appapi/auth/index"));
            }
        }
        return false;
    }

    /**
     * Both helpers hand off to MultiProcessWebViewActivity with the URL unchanged, not to this
     * class.
     */
    public static void forwardNoArgs(Context context, String url) {
        MultiProcessWebViewActivity.forward(context, url);
    }

    public static void forwardPopup(Context context, String url) {
        MultiProcessWebViewActivity.forwardPopup(context, url);
    }

    /**
     * 跳转到 WebView 页面
     *
     * @param context 上下文
     * @param url     页面地址
     */
    public static void forward(Context context, String url) {
        Log.e("WebViewActivity", "forward: " + url);
        forward(context, url, false);
    }

    /**
     * URLs starting with HOST get uid and token added with &, so HOST/page?a=1 becomes
     * HOST/page?a=1&uid=7&token=t; other URLs and empty ones pass unchanged.
     */
    public static void forward(Context context, String url, boolean isBgWhite) {
        String targetUrl = url;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(CommonAppConfig.HOST)) {
                targetUrl = url + "&uid=" + CommonAppConfig.getInstance().getUid() + "&token=" + CommonAppConfig.getInstance().getToken();
            }
        }

        MultiProcessWebViewActivity.forward(context, targetUrl, isBgWhite);
    }

    // 在 Activity 中处理状态保存和恢复

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存 WebView 状态
        if (mWebView != null) {
            // 创建保存状态的 Bundle
            Bundle webViewState = new Bundle();
            // saveState stores the navigation history; url and isLoaded are written next to it for
            // the reload check in onRestoreInstanceState.
            mWebView.saveState(webViewState);
            outState.putBundle("webViewState", webViewState);

            // 额外保存重要信息
            outState.putString("webViewUrl", mWebViewState != null ? mWebViewState.url : null);
            outState.putBoolean("isWebViewLoaded", mWebViewState != null ? mWebViewState.isLoaded : false);

            L.e("WebViewSaveState", "WebView 状态已保存");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // 恢复 WebView 状态
            Bundle webViewState = savedInstanceState.getBundle("webViewState");
            String url = savedInstanceState.getString("webViewUrl");
            boolean isLoaded = savedInstanceState.getBoolean("isWebViewLoaded");

            if (webViewState != null && mWebView != null) {
                // restoreState brings the history back; nothing is restored when the saved bundle
                // or the WebView is missing.
                mWebView.restoreState(webViewState);
                L.e("WebViewRestoreState", "WebView 状态已恢复");

                // 恢复状态对象
                mWebViewState = new WebViewState();
                mWebViewState.url = url;
                mWebViewState.isLoaded = isLoaded;

                // 验证 URL 是否需要重新加载
                if (!TextUtils.isEmpty(url) && !isLoaded) {
                    // A save taken mid-load has isLoaded false, so the saved converted URL is
                    // loaded again with the Referer header; a finished page relies on restoreState
                    // alone.
                    Map<String, String> webViewHeaders = new HashMap<>();
                    webViewHeaders.put("Referer", CommonAppConfig.HOST);
                    mWebView.loadUrl(url, webViewHeaders);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("===WebViewActivity===", "onDestroy() 方法执行,Activity 被销毁");
        if (mWebView != null) {
            // The WebView is removed from its parent before destroy, as WebView.destroy expects a
            // view that is no longer attached.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.loadUrl("");
            mWebView.destroy();
            // Nulling the field makes canGoBack, isNeedExitActivity and reloadWebView take their
            // null branches afterwards.
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void destroy() {
        // Runs the same teardown as onDestroy.
        onDestroy();
    }

    /**
     * 强制设置固定 viewport 宽度为 375px
     * 用于防止 WebView 在横竖屏切换时宽度变化
     */
    private void forceFixedViewport(WebView webView) {
        // Injects script that rewrites or creates the viewport meta as width=375 with zoom off,
        // and appends a style scaling html and body by innerWidth/375 from the top-left corner, so
        // innerWidth 750 gives scale 2; each call appends another style element.
        if (webView == null) {
            Log.e("===WebViewActivity===", "WebView 为空,跳过设置 viewport");
            return;
        }

        // 执行 JavaScript 代码，强制设置固定宽度
        String jsCode =
                "(function() {" +
                        "    /* 获取屏幕宽度 */" +
                        "    var screenWidth = window.innerWidth;" +
                        "    var fixedWidth = 375;" +
                        "    var scale = screenWidth / fixedWidth;" +
                        "    /* 修改 viewport meta tag */" +
                        "    var meta = document.querySelector('meta[name=viewport]');" +
                        "    if (!meta) {" +
                        "        meta = document.createElement('meta');" +
                        "        meta.name = 'viewport';" +
                        "        document.head.appendChild(meta);" +
                        "    }" +
                        "    meta.content = 'width=375, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';" +
                        "    /* 强制缩放 */" +
                        "    var style = document.createElement('style');" +
                        "    style.innerHTML = 'html, body { transform: scale(' + scale + '); transform-origin: 0 0; width: 375px; min-height: 100vh; }';" +
                        "    document.head.appendChild(style);" +
                        "    console.log('[WebView] 固定宽度: 375px, 缩放: ' + scale + ', 屏幕宽: ' + screenWidth);" +
                        "})();";

        // Acts on whatever page is current, so the change lasts only until the next navigation.
        webView.evaluateJavascript(jsCode, null);
        Log.e("===WebViewActivity===", "已强制设置固定 viewport: 375px");
    }

    /**
     * 监听屏幕配置变更（横竖屏切换）
     * 重新应用固定宽度设置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for configuration changes this activity handles itself instead of being
        // recreated; it then chooses fold-mode tracking or the viewport script based on
        // isFoldableDevice.
        super.onConfigurationChanged(newConfig);

        int screenWidth = newConfig.screenWidthDp;
        int screenHeight = newConfig.screenHeightDp;
        Log.e("===WebViewActivity===", "配置变更,新尺寸: " + screenWidth + "x" + screenHeight);

        // 检测是否为折叠屏设备
        boolean isFoldableDevice = isFoldableDevice();

        if (isFoldableDevice) {
            // 折叠屏设备：检测屏幕模式变化（一屏/两屏/三屏）
            handleFoldableScreenChange(newConfig);
        } else {
            // 非折叠屏：强制设置固定 viewport 宽度为 375px
            if (mWebView != null) {
                forceFixedViewport(mWebView);
                Log.e("===WebViewActivity===", "已重新应用固定 viewport 设置");
            }
        }
    }

    /**
     * 检测是否为折叠屏设备
     * 通过屏幕宽度、型号等特征判断
     */
    private boolean isFoldableDevice() {
        // True for width 600dp or more, width 330 to 380dp inclusive, or the listed brand with one
        // of the model substrings; 360dp returns true through the width band, and 400dp on another
        // brand returns false. Any exception returns false.
        try {
            Configuration config = getResources().getConfiguration();
            int screenWidthDp = config.screenWidthDp;
            int screenHeightDp = config.screenHeightDp;

            Log.e("===WebViewActivity===", "检测折叠屏: 宽度=" + screenWidthDp + "dp, 高度=" + screenHeightDp + "dp");

            // 方法1: 根据屏幕宽度判断
            boolean isWideScreen = screenWidthDp >= 600;
            boolean isCommonWidth = screenWidthDp >= 330 && screenWidthDp <= 380;

            // 方法2: 根据设备型号判断（华为折叠屏特征）
            String model = Build.MODEL.toUpperCase();
            // Brand and model are upper-cased so the contains checks ignore case.
            String brand = Build.BRAND.toUpperCase();
            boolean isHuaweiFoldable = brand.contains("HUAWEI") && 
                    (model.contains("ALT") ||
                     model.contains("MATE X") || 
                     model.contains("MATE XT") ||
                     model.contains("GRL-AL10"));

            Log.e("===WebViewActivity===", "检测设备型号: 品牌=" + brand + ", 型号=" + model);

            boolean result = isWideScreen || isCommonWidth || isHuaweiFoldable;
            Log.e("===WebViewActivity===", "是否为折叠屏设备: " + result + 
                    " (宽屏=" + isWideScreen + ", 常规=" + isCommonWidth + ", 华为折叠=" + isHuaweiFoldable + ")");

            return result;

        } catch (Exception e) {
            L.e("WebViewActivity", "检测折叠屏失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 处理折叠屏设备的屏幕变化
     * 只在从两屏/三屏切换到一屏时重新加载
     */
    private void handleFoldableScreenChange(Configuration newConfig) {
        // Widths of 900dp or more are mode 2, 500 to 899dp mode 1 and below 500dp mode 0, the same
        // buckets as initializeScreenMode. Only a change from mode 1 or 2 to mode 0 reloads: 920dp
        // then 400dp reloads, and 400dp then 920dp does not.
        int screenWidth = newConfig.screenWidthDp;

        // 根据屏幕宽度判断当前模式
        int currentMode;
        if (screenWidth >= 900) {
            currentMode = 2; // 三屏
        } else if (screenWidth >= 500) {
            currentMode = 1; // 两屏
        } else {
            currentMode = 0; // 一屏
        }

        Log.e("===WebViewActivity===", "折叠屏模式: " + getScreenModeName(currentMode) + ", 宽度: " + screenWidth + "dp");

        // 首次初始化
        if (previousScreenMode == -1) {
            // -1 remains only if initializeScreenMode has not run, so this first call just records
            // the mode.
            previousScreenMode = currentMode;
            Log.e("===WebViewActivity===", "首次初始化屏幕模式: " + getScreenModeName(currentMode));
            return;
        }

        // 检测是否从两屏/三屏切换到一屏（折叠状态变化）
        boolean wasUnfolded = (previousScreenMode == 1 || previousScreenMode == 2);
        boolean isFolded = (currentMode == 0);

        if (wasUnfolded && isFolded) {
            // 展开变折叠：重新加载 WebView
            Log.e("===WebViewActivity===", "检测到折叠屏状态变化: 从 " + getScreenModeName(previousScreenMode) + " 切换到一屏，重新加载 WebView");
            reloadWebView();
        } else {
            Log.e("===WebViewActivity===", "屏幕模式变化: " + getScreenModeName(previousScreenMode) + " -> " + getScreenModeName(currentMode) + "，不重新加载");
        }

        // Stored after every call so the next change is compared with this one.
        previousScreenMode = currentMode;
    }

    /**
     * 重新加载 WebView
     */
    private void reloadWebView() {
        // Loads the saved start URL again rather than the current page, so any in-page navigation
        // is replaced by a fresh load of the start page with the Referer header.
        if (mWebView == null || mWebViewState == null) {
            Log.e("===WebViewActivity===", "WebView 或状态为空，无法重新加载");
            return;
        }

        if (TextUtils.isEmpty(mWebViewState.url)) {
            Log.e("===WebViewActivity===", "URL 为空，无法重新加载");
            return;
        }

        Log.e("===WebViewActivity===", "开始重新加载 WebView，URL: " + mWebViewState.url);

        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", CommonAppConfig.HOST);
        mWebView.loadUrl(mWebViewState.url, headers);
    }

    /**
     * -1 means unknown; modes 0 to 2 are set by initializeScreenMode or
     * handleFoldableScreenChange.
     */
    private int previousScreenMode = -1;

    /**
     * 初始化屏幕模式
     * 在 main() 中调用，记录初始屏幕状态
     */
    private void initializeScreenMode() {
        // Uses the same width buckets as handleFoldableScreenChange, so the first fold change is
        // compared against a real starting mode.
        Configuration config = getResources().getConfiguration();
        int screenWidth = config.screenWidthDp;

        // 根据屏幕宽度判断当前模式
        if (screenWidth >= 900) {
            previousScreenMode = 2; // 三屏
        } else if (screenWidth >= 500) {
            previousScreenMode = 1; // 两屏
        } else {
            previousScreenMode = 0; // 一屏
        }

        Log.e("===WebViewActivity===", "初始化屏幕模式: " + getScreenModeName(previousScreenMode) + ", 宽度: " + screenWidth + "dp");
    }

    /**
     * Display names for logging; -1 and any other value map to the default name.
     */
    private String getScreenModeName(int mode) {
        switch (mode) {
            case 0:
                return "一屏";
            case 1:
                return "两屏";
            case 2:
                return "三屏";
            default:
                return "未知";
        }
    }

    /**
     * Puts the text on the clipboard as plain text with the label text and shows the copy_suc
     * toast.
     */
    private void copy(String text) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtil.show(R.string.copy_suc);
    }

    /**
     * Does nothing for an empty number. With CALL_PHONE held the dialer opens at once; otherwise
     * PermissionUtil asks, onAllGranted opens it, and a map reporting CALL_PHONE as false shows a
     * toast, while a missing map or entry is ignored.
     */
    private void forwardCallPhone() {
        if (!TextUtils.isEmpty(mPhoneNum)) {
            //检查是否已经授予拨打电话权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNum));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                PermissionUtil.request(this, new PermissionCallback() {
                    @Override
                    public void onAllGranted() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNum));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    public void onResult(Map<String, Boolean> map) {
                        if (map == null || !map.containsKey(Manifest.permission.CALL_PHONE)) {
                            return;
                        }
                        Boolean status = map.get(Manifest.permission.CALL_PHONE);
                        if (status == null) {
                            return;
                        }
                        if (!status) {
                            ToastUtil.show("需要电话权限才能拨打电话");
                        }
                    }
                }, Manifest.permission.CALL_PHONE);
            }
        }
    }

    /**
     * 设置 Window.Callback，拦截 WebView 相关的返回键事件
     */
    private void setupWindowCallback() {
        // Wraps the window callback: back key down runs handleBackEvent, back key up is consumed,
        // and every other event goes to originalCallback, with false or null when it is absent.
        // The old callback must be read before setCallback replaces it.
        originalCallback = getWindow().getCallback();

        getWindow().setCallback(new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // 拦截返回键按下事件
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d("BackPress", "Window.Callback 拦截返回键按下");
                        return handleBackEvent(event);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // 拦截返回键释放事件
                        Log.d("BackPress", "Window.Callback 拦截返回键按下");
                        // Consuming the up event keeps the activity from running its own back
                        // handling, which starts on key up, after handleBackEvent already ran on
                        // key down.
                        return true; // 拦截最终返回键
                    }
                }

                // 其他按键事件交给原始 Callback 处理
                return originalCallback != null ? originalCallback.dispatchKeyEvent(event) : false;
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                // 其他快捷键事件交给原始 Callback 处理
                return originalCallback != null ? originalCallback.dispatchKeyShortcutEvent(event) : false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // 触摸事件交给原始 Callback 处理
                return originalCallback != null ? originalCallback.dispatchTouchEvent(event) : false;
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return originalCallback != null ? originalCallback.dispatchTrackballEvent(event) : false;
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return originalCallback != null ? originalCallback.dispatchGenericMotionEvent(event) : false;
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                // Accessibility population is not forwarded and reports not handled.
                return false;
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return originalCallback != null ? originalCallback.onCreatePanelView(featureId) : null;
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return originalCallback != null ? originalCallback.onCreatePanelMenu(featureId, menu) : false;
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return originalCallback != null ? originalCallback.onPreparePanel(featureId, view, menu) : false;
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return originalCallback != null ? originalCallback.onMenuOpened(featureId, menu) : false;
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return originalCallback != null ? originalCallback.onMenuItemSelected(featureId, item) : false;
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                if (originalCallback != null) {
                    originalCallback.onWindowAttributesChanged(attrs);
                }
            }

            @Override
            public void onContentChanged() {
                if (originalCallback != null) {
                    originalCallback.onContentChanged();
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (originalCallback != null) {
                    originalCallback.onWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void onAttachedToWindow() {
                if (originalCallback != null) {
                    originalCallback.onAttachedToWindow();
                }
            }

            @Override
            public void onDetachedFromWindow() {
                if (originalCallback != null) {
                    originalCallback.onDetachedFromWindow();
                }
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                if (originalCallback != null) {
                    originalCallback.onPanelClosed(featureId, menu);
                }
            }

            @Override
            public boolean onSearchRequested() {
                return originalCallback != null ? originalCallback.onSearchRequested() : false;
            }

            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return originalCallback != null ? originalCallback.onSearchRequested(searchEvent) : false;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return originalCallback != null ? originalCallback.onWindowStartingActionMode(callback) : null;
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return originalCallback != null ? originalCallback.onWindowStartingActionMode(callback, type) : null;
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                if (originalCallback != null) {
                    originalCallback.onActionModeStarted(mode);
                }
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                if (originalCallback != null) {
                    originalCallback.onActionModeFinished(mode);
                }
            }

            @Override
            public void onProvideKeyboardShortcuts(
                    List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
                // These two methods use the Window.Callback interface defaults rather than
                // forwarding to originalCallback.
                Window.Callback.super.onProvideKeyboardShortcuts(data, menu, deviceId);
            }

            @Override
            public void onPointerCaptureChanged(boolean hasCapture) {
                Window.Callback.super.onPointerCaptureChanged(hasCapture);
            }
        });
    }

    /**
     * 处理返回键事件
     */
    private boolean handleBackEvent(KeyEvent event) {
        // Same decision order as onBackPressed; returning false reports the down event as not
        // consumed.
        Log.d("BackPress", "处理返回事件");

        // 处理返回键逻辑
        if (isNeedExitActivity()) {
            finish();
        } else if (canGoBack()) {
            mWebView.goBack();
        } else {
            if (mWebView != null) {
                Log.d("onBackPressed", "onBackPressed:" + mWebView.getUrl());
            }
            finish();
        }

        return false;
    }

    /**
     * The share link is MAKE_MONEY_SHARE plus the uid; the link item copies it, and any other id
     * shares it through MobShareUtil with the configured agent title and description and the
     * user's avatar thumbnail. Without a config, nothing is shared.
     */
    private void openShareWindow() {
        CommonShareDialogFragment fragment = new CommonShareDialogFragment();
        fragment.setActionListener(new CommonShareDialogFragment.ActionListener() {
            @Override
            public void onItemClick(String id) {
                String url = HtmlConfig.MAKE_MONEY_SHARE + CommonAppConfig.getInstance().getUid();
                if ("link".equals(id)) {
                    copy(url);
                    return;
                }
                ConfigBean configBean = CommonAppConfig.getInstance().getConfig();
                if (configBean == null) {
                    return;
                }
                ShareData data = new ShareData();
                data.setTitle(configBean.getAgentShareTitle());
                data.setDes(configBean.getAgentShareDes());
                data.setImgUrl(CommonAppConfig.getInstance().getUserBean().getAvatarThumb());
                data.setWebUrl(url);
                // Created on the first share and reused for later ones.
                if (mMobShareUtil == null) {
                    mMobShareUtil = new MobShareUtil();
                }
                mMobShareUtil.execute(id, data, null);
            }
        });
        fragment.show(getSupportFragmentManager(), "CommonShareDialogFragment");
    }

    /**
     * 处理扫码协议
     */
    private void handleScannerProtocol(String url) {
        // The URI host picks the action, and start reads the callback and type query values and
        // calls startScan; a URI without a host makes the switch throw on null, which the catch
        // turns into a log line.
        try {
            Uri uri = Uri.parse(url);
            String domain = uri.getHost();

            switch (domain) {
                case "start":
                    // scanner://start?callback=functionName&type=qr_code|image|barcode
                    String callback = uri.getQueryParameter("callback");
                    String scanType = uri.getQueryParameter("type");
                    startScan(callback, scanType);
                    break;

                case "result":
                    // scanner://result?data=[扫描数据]&callback=functionName
                    String data = uri.getQueryParameter("data");
                    String resultCallback = uri.getQueryParameter("callback");
                    break;

                default:
                    Log.w("", "未知的扫码协议动作: " + domain);
                    break;
            }

        } catch (Exception e) {
            Log.e("", "解析扫码协议失败", e);
        }
    }


    /**
     * 处理自定义协议
     */
    private void handleCustomProtocol(String url) {
        Log.d("", "处理自定义协议: " + url);
    }

    /**
     * 处理扫码API请求（传统API）
     */
    private void handleScanApiRequest(WebResourceRequest request) {
        Log.d("", "处理扫描API请求");
    }

    /**
     * 判断是否应该使用更新后的 H5 资源
     * 只有以下情况才进行替换：
     * 1. 商城页面：https://app.shop.example/h5/?token=xxx#xxx
     * 2. 商城页面：file:///android_asset/webapp/#xxx
     * 3. 已登录时包含当前 token 的 URL
     *
     * @param url 原始 URL
     * @return true 表示需要替换，false 表示保持原样
     */
    private boolean shouldUseUpdatedH5Resources(String url) {
        // Three tests in order: the bundled asset prefix, the online shop prefix with token as the
        // first query key, or, when logged in, any URL containing the current token as a plain
        // substring. An empty URL gives false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // 检测 android_asset 开头的商城页面 URL
        if (url.startsWith("file:///android_asset/webapp/")) {
            L.e("WebViewActivity", "检测到 android_asset 商城页面 URL: " + url);
            return true;
        }

        // 检测在线商城页面 URL
        if (url.startsWith("https://app.shop.example/h5/?token=")) {
            L.e("WebViewActivity", "检测到商城页面 URL: " + url);
            return true;
        }

        // 检测包含 token 参数的商城页面 URL
        if (CommonAppConfig.getInstance().isLogin()) {
            String token = CommonAppConfig.getInstance().getToken();
            if (!TextUtils.isEmpty(token) && url.contains(token)) {
                L.e("WebViewActivity", "检测到包含 token 的商城页面 URL");
                return true;
            }
        }

        return false;
    }

    /**
     * 转换 URL 以使用更新后的 H5 资源
     * 只有商城页面才会进行替换
     *
     * @param originalUrl 原始 URL
     * @return 转换后的 URL，如果不是商城页面则返回原始 URL
     */
    private String convertToUpdatedH5Url(String originalUrl) {
        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }

        // 检查是否为商城页面，不是的话直接返回原始 URL
        if (!shouldUseUpdatedH5Resources(originalUrl)) {
            return originalUrl;
        }

        File targetIndex = new File(getFilesDir(), "webapp/index.html");
        if (!targetIndex.exists()) {
            L.e("WebViewActivity", "未找到更新后的 H5 资源，使用原始 URL");
            return originalUrl;
        }

        // 情况1: file://android_asset 开头的本地 URL
        if (originalUrl.startsWith("file:///android_asset/webapp/")) {
            // 获取 hash 和查询参数
            int hashIndex = originalUrl.indexOf('#');
            int queryIndex = originalUrl.indexOf('?');

            String pathAndParams = "";
            if (hashIndex > 0) {
                pathAndParams = originalUrl.substring(hashIndex);
            } else if (queryIndex > 0) {
                pathAndParams = originalUrl.substring(queryIndex);
            }

            String newUrl = "file://" + targetIndex.getAbsolutePath() + pathAndParams;
            L.e("WebViewActivity", "转换 URL: " + originalUrl + " -> " + newUrl);
            return newUrl;
        }

        // 情况2: http/https 开头的在线商城 URL
        if (originalUrl.startsWith("https://") || originalUrl.startsWith("http://")) {
            // 提取 hash 或路径部分
            String pathPart = "";
            int hashIndex = originalUrl.indexOf('#');
            int queryIndex = originalUrl.indexOf('?');

            // A hash is kept as it is: .../h5/?token=t#/order keeps #/order, so the query before
            // the hash, token included, is not carried over.
            if (hashIndex > 0) {
                // URL 已经包含 hash，直接使用
                pathPart = originalUrl.substring(hashIndex);
                L.e("WebViewActivity", "从 HTTPS URL 提取 hash: " + pathPart);
            } else if (queryIndex > 0) {
                // URL 只包含查询参数，提取 /h5/ 之后到 ? 之前的路径
                int h5Index = originalUrl.indexOf("/h5/");
                if (h5Index > 0) {
                    // The path after /h5/ becomes a hash route: .../h5/goods?id=5 gives
                    // #goods?id=5, and .../h5/?token=t gives #?token=t; without /h5/ in the URL
                    // pathPart stays empty and the bare index.html is loaded.
                    String route = originalUrl.substring(h5Index + 4, queryIndex); // +4 跳过 /h5/
                    pathPart = "#" + route + originalUrl.substring(queryIndex); // 添加 # 和查询参数
                    L.e("WebViewActivity", "从 HTTPS URL 提取路由: " + pathPart);
                }
            } else {
                // 没有查询参数也没有 hash，提取 /h5/ 之后的整个路径
                int h5Index = originalUrl.indexOf("/h5/");
                if (h5Index > 0) {
                    // Without query or hash, .../h5/mine gives #mine.
                    pathPart = "#" + originalUrl.substring(h5Index + 4); // +4 跳过 /h5/
                    L.e("WebViewActivity", "从 HTTPS URL 提取路由（无参数）: " + pathPart);
                }
            }

            String newUrl = "file://" + targetIndex.getAbsolutePath() + pathPart;
            L.e("WebViewActivity", "转换 HTTPS 商城 URL: " + originalUrl + " -> " + newUrl);
            return newUrl;
        }

        return originalUrl;
    }

    /**
     * 开始扫码 - 添加协议参数
     */
    public void startScan(String callback, String scanType) {
        // Stores the callback name and opens ScanNewActivity with scan_type, which defaults to
        // qr_code when type is null; the result returns to onActivityResult under
        // REQUEST_CODE_SCAN.
        this.currentScanCallback = callback;

        Intent intent = new Intent(WebViewActivity.this, ScanNewActivity.class);
        intent.putExtra("scan_type", scanType != null ? scanType : "qr_code");
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    /**
     * 检测是否为鸿蒙系统
     */
    public static boolean isHarmonyOS() {
        // First asks a vendor system class, by reflection, for its OS brand; the feature and brand
        // checks run only if that lookup throws, so a device whose class exists but reports
        // another brand gets false.
        boolean isHarmony = false;

        try {
            // 方法1: 通过系统属性检测
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            String osBrand = (String) buildExClass.getMethod("getOsBrand").invoke(null);
            isHarmony = "Harmony".equals(osBrand) || "HarmonyOS".equals(osBrand);
        } catch (Exception e) {
            // 方法2: 通过系统特征检测
            isHarmony = isHarmonyOSByFeature() || isHarmonyOSByProperty();
        }

        return isHarmony;
    }

    private static boolean isHarmonyOSByFeature() {
        try {
            // Uses the static webViewActivity; if no instance has run main(), the null dereference
            // is caught and false is returned.
            PackageManager pm = webViewActivity.getPackageManager();
            // 检查鸿蒙特有功能
            return pm.hasSystemFeature("hw.huawei") ||
                    pm.hasSystemFeature("com.huawei.software.sysinfo");
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isHarmonyOSByProperty() {
        try {
            // Matches brand or manufacturer ignoring case, or a model containing the name in any
            // case; equalsIgnoreCase with a null value gives false instead of throwing.
            String brand = Build.BRAND;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;

            // 检查是否为华为设备
            return "HUAWEI".equalsIgnoreCase(brand) ||
                    "HUAWEI".equalsIgnoreCase(manufacturer) ||
                    (model != null && model.toUpperCase().contains("HUAWEI"));
        } catch (Exception e) {
            return false;
        }
    }

    // 辅助方法：检查应用是否安装
    private static boolean isAppInstalled(String packageName) {
        try {
            // Only NameNotFoundException is caught, so this relies on webViewActivity having been
            // set by main().
            webViewActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 控制返回键拦截
     * @return true: 拦截返回键 false: 放行返回键
     */
    private boolean shouldInterceptBackPress() {
        return true;
    }

    /**
     * 程序自定义的返回逻辑
     * @return true: 已处理（不执行原返回逻辑）false: 未处理（继续执行原返回逻辑）
     */
    private boolean onCustomBackPressed() {
        // 默认：不拦截
        return false;
    }
}
