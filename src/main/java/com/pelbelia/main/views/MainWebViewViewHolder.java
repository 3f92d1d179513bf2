/*
 * Hosts the main-tab WebView that shows the bundled or downloaded H5 app and connects it to native
 * features. init configures the WebView, its clients and two JavaScript bridges, and loadData or
 * loadWebViewUrl start the page. onPageStarted and onPageFinished then drive shared loading state
 * (mIsLoading, mHasError, mRetryCount) through a 16-second timeout, a script-based blank-page
 * check and up to three automatic retries, after which an error view with a retry button appears.
 * File uploads flow from onShowFileChooser through a bottom-sheet picker to the camera or gallery,
 * and the host activity must forward onActivityResult, onRequestPermissionsResult and
 * onConfigurationChanged here; EventBus login and H5 resource update events trigger reloads.
 */
package com.pelbelia.main.views;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.event.H5ResourceUpdateEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.interfaces.DownloadBlobFileJSInterface;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.manager.H5ResourceManager;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.WebAppInterfaceMain;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面 WebView ViewHolder
 * 支持 Blob URL 下载和非 Blob URL 普通下载
 */
public class MainWebViewViewHolder extends AbsMainViewHolder {

    /**
     * Set by init only when the layout has R.id.webview, and nulled in onDestroy; the delayed
     * retry and recovery runnables check it for null so they do nothing after destruction.
     */
    private WebView mWebView;
    /**
     * True once loadWebViewUrl or loadUrl has issued a load, not when the page finishes; loadData
     * uses it so the initial load happens once, and onBackPressed uses it to decide whether to
     * switch tabs.
     */
    private boolean mWebViewLoaded = false;
    /**
     * Main-looper handler that owns the timeout, blank-check and retry runnables and the
     * error-view updates, so all of them run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // 页面加载错误相关
    private View mErrorView;
    /**
     * Message label and retry button of the error page, found inside the layout's error_view or
     * built by createErrorViewDynamically; the button leads to retryLoad either way.
     */
    private TextView mErrorTextView;
    private Button mRetryButton;

    /**
     * mIsLoading is set by startLoading and cleared by finishLoading or onPageLoadFailed, and the
     * timeout runnable reports a failure only while it is still true. mHasError keeps the blank
     * check from reporting a second failure for a load that already reported an error.
     */
    private boolean mIsLoading = false;
    private boolean mHasError = false;
    /**
     * Last main-frame error code and description from onReceivedError; startLoading resets both
     * for each new page.
     */
    private int mErrorCode = 0;
    private String mErrorDescription = "";
    private ProgressBar mProgressBar;
    /**
     * Automatic retries used so far, reset to 0 by a passing blank check and by a manual retry.
     * With MAX_RETRY_COUNT at 3, failures one to three each schedule a reload and the fourth shows
     * the error view.
     */
    private int mRetryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * URL last issued through loadWebViewUrl or loadUrl; reload and onBackPressed act only when it
     * is set.
     */
    private String mLastUrl;


    // 页面加载超时与白屏检测
    private Runnable mLoadTimeoutRunnable;
    /**
     * Kept as fields so startLoading, finishLoading and onDestroy can cancel a pending timeout or
     * blank check before posting a new one.
     */
    private Runnable mBlankCheckRunnable;
    /**
     * The timeout counts from onPageStarted; the blank check runs this delay after onPageFinished.
     */
    private static final long PAGE_LOAD_TIMEOUT = 16000; // 16秒超时
    private static final long BLANK_CHECK_DELAY = 2000; // 2秒后检查白屏
    /**
     * Bridge object exposed to page script as AndroidBridge; it also receives every permission
     * result passed to onRequestPermissionsResult.
     */
    private WebAppInterfaceMain mWebAppInterface;

    // ========== 文件上传相关 ==========
    private static final int CAMERA_PERMISSION_REQUEST = 1001;
    /**
     * CAMERA_PERMISSION_REQUEST serves two roles, the runtime camera permission request and the
     * gallery or pick activity result, while this code tags camera captures; onActivityResult and
     * onRequestPermissionsResult branch on them.
     */
    private static final int CAMERA_CAPTURE_REQUEST = 1003;
    /**
     * The single pending upload callback from onShowFileChooser. Each path that ends an upload
     * (result, cancel, dialog dismiss, launch error, denied permission) delivers URIs or null and
     * then clears it, so the page is not left waiting for an answer.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Target file handed to the camera app in doLaunchCamera; onActivityResult returns it only if
     * the capture succeeded and the file exists.
     */
    private File mCameraPhotoFile;
    /**
     * Set when a picker button is tapped, before the dialog is dismissed, so the dismiss listener
     * can tell a choice from a cancel.
     */
    private boolean mImagePickerSelected;
    private DownloadBlobFileJSInterface mDownloadBlobFileJSInterface;
    /**
     * Held so onRequestPermissionsResult can resolve a page media permission request stored inside
     * it.
     */
    private CustomWebChromeClient webChromeClient;
    /**
     * Compared with the current URL in checkAndRecoverBlank to spot a WebView left at progress 0
     * on the same page.
     */
    private String mUrlBeforePause; // 暂停前的URL
    private boolean mNeedCheckResume = false; // 是否需要恢复检测
    /**
     * True while a camera permission request came from the upload picker rather than from page
     * media capture; onRequestPermissionsResult uses it to decide whether to open the camera when
     * the shared request code returns.
     */
    private boolean mPendingCameraRequest = false;
    /**
     * Width mode from the last foldable configuration change: 0 below 500dp, 1 for 500 to 899dp, 2
     * for 900dp and up, and -1 until the first change or initializeScreenMode records one.
     */
    private int previousScreenMode = -1;

    public MainWebViewViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    /**
     * 处理拍照和相册选择的返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers filePathCallback for both request codes and must be called by the host activity.
        // For a capture it returns a FileProvider URI for mCameraPhotoFile; a cancel or a missing
        // file is answered with null so the upload ends.
        if (requestCode == CAMERA_CAPTURE_REQUEST) {
            if (resultCode == Activity.RESULT_OK && mCameraPhotoFile != null && mCameraPhotoFile.exists()) {
                if (filePathCallback != null) {
                    // The authority, package name plus ".fileprovider", is the one doLaunchCamera
                    // used, so the page gets a content URI for the same file the camera wrote.
                    Uri photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCameraPhotoFile);
                    filePathCallback.onReceiveValue(new Uri[]{photoUri});
                    filePathCallback = null;
                }
                return;
            }
            // Reached on cancel or when the camera wrote nothing; null tells the WebView the
            // selection was cancelled.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // This branch handles gallery and ACTION_PICK results, which are started with
            // CAMERA_PERMISSION_REQUEST as their request code.
            if (resultCode == Activity.RESULT_OK) {
                if (filePathCallback != null) {
                    Uri[] results;
                    if (data != null) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        // Multi-select results arrive as ClipData and take precedence over the
                        // data string used for a single choice. Example: three picked images give
                        // a three-element array in ClipData order; data with neither gives null.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                results[i] = clipData.getItemAt(i).getUri();
                            }
                        } else if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        } else {
                            results = null;
                        }
                    } else {
                        // 无返回数据时从图片目录中查找拍摄结果
                        results = handleCameraResult();
                    }
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            } else {
                // A non-OK gallery result cancels the upload with null.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }

    /**
     * 判断网络是否可用
     */
    private boolean isNetworkAvailable() {
        // Uses the active network's connected flag; a missing ConnectivityManager counts as
        // offline. It only gates toasts and manual retry, not the automatic retries.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 初始化错误页，布局中没有时动态创建
     */
    private void initErrorView() {
        // Runs once. The whole subtree of the WebView's grandparent is searched for
        // R.id.error_view; if the WebView has no parent nothing is set up and showErrorView falls
        // back to a toast.
        if (mErrorView != null) return;
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            if (grandParent != null) {
                mErrorView = grandParent.findViewById(R.id.error_view);
            }
            if (mErrorView == null) {
                // With no error view in the layout, one is built in the grandparent if there is
                // one, otherwise in the direct parent.
                createErrorViewDynamically(grandParent != null ? grandParent : parent);
            } else {
                mErrorTextView = mErrorView.findViewById(R.id.error_text);
                mRetryButton = mErrorView.findViewById(R.id.retry_button);
                if (mRetryButton != null) {
                    mRetryButton.setOnClickListener(v -> retryLoad());
                }
            }
        }
    }

    /**
     * Builds a full-size white vertical layout holding a message and a retry button, hidden until
     * showErrorView. Margins and padding here are raw pixels, not dp.
     */
    private void createErrorViewDynamically(ViewGroup container) {
        LinearLayout errorLayout = new LinearLayout(mContext);
        mErrorView = errorLayout;
        errorLayout.setId(View.generateViewId());
        errorLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setBackgroundColor(Color.WHITE);
        errorLayout.setVisibility(View.GONE);

        mErrorTextView = new TextView(mContext);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 48, 0, 48);
        mErrorTextView.setLayoutParams(textParams);
        mErrorTextView.setText("页面加载失败，请检查网络连接");
        mErrorTextView.setTextSize(16f);
        mErrorTextView.setTextColor(Color.parseColor("#666666"));
        mErrorTextView.setGravity(Gravity.CENTER);

        mRetryButton = new Button(mContext);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mRetryButton.setLayoutParams(buttonParams);
        mRetryButton.setText("重新加载");
        mRetryButton.setTextColor(Color.WHITE);
        mRetryButton.setBackgroundColor(Color.parseColor("#CF1322"));
        mRetryButton.setPadding(64, 32, 64, 32);
        mRetryButton.setOnClickListener(v -> retryLoad());

        errorLayout.addView(mErrorTextView);
        errorLayout.addView(mRetryButton);

        // Added last to a FrameLayout, the error layout draws over the WebView. Any other
        // container would place it beside the WebView, so the WebView is moved into a new
        // FrameLayout wrapper together with the error layout and the wrapper is appended to the
        // container.
        if (container instanceof FrameLayout) {
            container.addView(errorLayout);
        } else {
            // 容器不是 FrameLayout 时，用 FrameLayout 包裹 WebView 和错误页
            FrameLayout wrapper = new FrameLayout(mContext);
            wrapper.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The WebView's own parent may be a child of container rather than container itself;
            // the WebView is taken out of that parent while the wrapper goes into container. With
            // no parent, nothing is attached.
            ViewGroup webParent = (ViewGroup) mWebView.getParent();
            if (webParent != null) {
                webParent.removeView(mWebView);
                wrapper.addView(mWebView);
                wrapper.addView(errorLayout);
                container.addView(wrapper);
            }
        }
    }

    /**
     * Posted to the main handler so any callback can call it; it also hides the progress bar.
     * Without an error view the message is shown as a toast instead.
     */
    private void showErrorView(String message) {
        mHandler.post(() -> {
            if (mErrorView != null) {
                mErrorView.setVisibility(View.VISIBLE);
                if (mErrorTextView != null) {
                    mErrorTextView.setText(message);
                }
            } else {
                ToastUtil.show(message);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posted through the same handler as showErrorView, so shows and hides take effect in the
     * order they were requested.
     */
    private void hideErrorView() {
        mHandler.post(() -> {
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 开始加载，启动超时检测
     */
    private void startLoading() {
        // Called from every onPageStarted: clears the previous page's error state, hides the error
        // view and cancels any timeout or blank check still pending from an earlier load, so only
        // the newest page is timed.
        mIsLoading = true;
        mHasError = false;
        mErrorCode = 0;
        mErrorDescription = "";
        hideErrorView();

        if (mLoadTimeoutRunnable != null) {
            mHandler.removeCallbacks(mLoadTimeoutRunnable);
        }
        if (mBlankCheckRunnable != null) {
            mHandler.removeCallbacks(mBlankCheckRunnable);
        }

        // The runnable rechecks mIsLoading when it fires, so a load that already finished or
        // failed is not reported again. Example: a page that starts and never finishes fails 16000
        // ms after onPageStarted.
        mLoadTimeoutRunnable = () -> {
            if (mIsLoading) {
                L.e("WebView", "页面加载超时");
                onPageLoadFailed("页面加载超时，请检查网络连接");
            }
        };
        mHandler.postDelayed(mLoadTimeoutRunnable, PAGE_LOAD_TIMEOUT);
    }

    /**
     * 加载结束，取消超时检测并延迟检查白屏
     */
    private void finishLoading() {
        // Stopping the timeout first keeps a slow but successful load from being reported as timed
        // out. The blank check waits 2000 ms so a script-rendered page has time to draw before its
        // content is measured.
        mIsLoading = false;
        if (mLoadTimeoutRunnable != null) {
            mHandler.removeCallbacks(mLoadTimeoutRunnable);
        }
        mBlankCheckRunnable = () -> checkBlankScreen();
        mHandler.postDelayed(mBlankCheckRunnable, BLANK_CHECK_DELAY);
    }

    /**
     * 通过页面内容判断是否白屏
     */
    private void checkBlankScreen() {
        // Runs a script that reports body text length, image count and child count; the page
        // counts as blank when the result is null, the body is missing, or both text length and
        // image count are 0.
        if (mWebView == null) return;

        mWebView.evaluateJavascript(
                "(function() {" +
                        "    var body = document.body;" +
                        "    if (!body) return 'no_body';" +
                        "    var content = body.innerText || body.textContent;" +
                        "    var images = document.images.length;" +
                        "    return {" +
                        "        contentLength: content ? content.trim().length : 0," +
                        "        imageCount: images," +
                        "        bodyChildren: body.children.length" +
                        "    };" +
                        " })()",
                value -> {
                    L.e("WebView", "白屏检测结果: " + value);
                    boolean isBlank = true;
                    String reason = "";
                    // evaluateJavascript hands back JSON text: a JS null or undefined arrives as
                    // the string "null", and the 'no_body' string arrives wrapped in quotes, hence
                    // the escaped comparison.
                    if (value == null || "null".equals(value)) {
                        reason = "页面返回 null";
                    } else if ("\"no_body\"".equals(value)) {
                        reason = "页面没有 body 元素";
                    } else {
                        try {
                            // Stripping quotes and backslashes turns
                            // {"contentLength":0,"imageCount":0,"bodyChildren":3} into
                            // {contentLength:0,imageCount:0,bodyChildren:3}, so plain substring
                            // tests match. A page with text but no images, such as
                            // contentLength:42, is not blank; bodyChildren plays no part in the
                            // decision.
                            String result = value.replace("\"", "").replace("\\", "");
                            if (result.contains("contentLength:0") && result.contains("imageCount:0")) {
                                reason = "页面内容为空且无图片";
                            } else {
                                isBlank = false;
                            }
                        } catch (Exception e) {
                            isBlank = false;
                            L.e("WebView", "解析检测结果失败: " + e.getMessage());
                        }
                    }

                    // A blank page counts as a failure only when no error was reported for this
                    // load, so a single error is not charged twice. Any non-blank result resets
                    // the retry budget to 0 and hides the error view.
                    if (isBlank && !mHasError) {
                        L.e("WebView", "检测到白屏: " + reason);
                        onPageLoadFailed("页面加载异常，可能是网络问题或缓存过期");
                    } else {
                        mRetryCount = 0;
                        hideErrorView();
                    }
                });
    }

    /**
     * 页面加载失败，未达到最大次数时自动重试
     */
    private void onPageLoadFailed(String message) {
        // Shared by the timeout, the blank check and main-frame errors; clearing mIsLoading keeps
        // a pending timeout from reporting the same load. Example: with mRetryCount at 2, a
        // failure raises it to 3 and reloads after 1000 ms; the next failure finds 3, not below
        // MAX_RETRY_COUNT, and shows the error view instead.
        mHasError = true;
        mIsLoading = false;

        if (mRetryCount < MAX_RETRY_COUNT) {
            mRetryCount++;
            L.e("WebView", "自动重试加载 (" + mRetryCount + "/" + MAX_RETRY_COUNT + "): " + message);
            // The delayed reload clears the cache first and goes through loadWebViewUrl, so a
            // retry reopens the app's entry page rather than whatever URL failed.
            mHandler.postDelayed(() -> {
                if (mWebView != null) {
                    mWebView.clearCache(true);
                    loadWebViewUrl();
                }
            }, 1000);
        } else {
            L.e("WebView", "加载失败，已达到最大重试次数: " + message);
            showErrorView(message + "\n请检查网络连接后点击重试");
        }
    }

    /**
     * 手动重试加载
     */
    private void retryLoad() {
        // Started from the error view's button. It resets the retry budget so automatic retries
        // start over, then refuses to load while offline; the error view stays until the next
        // onPageStarted hides it through startLoading.
        mRetryCount = 0;
        mHasError = false;

        if (!isNetworkAvailable()) {
            ToastUtil.show("网络不可用，请检查网络设置");
            return;
        }

        if (mWebView != null) {
            ToastUtil.show("正在重新加载...");
            mWebView.clearCache(true);
            mWebView.clearHistory();
            loadWebViewUrl();
        }
    }

    /**
     * 错误码转换为提示文字
     */
    private String getErrorDescription(int errorCode) {
        // Maps WebViewClient error constants to user-facing text; any unmapped code falls to the
        // default, which embeds the numeric code.
        switch (errorCode) {
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                return "文件不存在";
            case WebViewClient.ERROR_FILE:
                return "文件访问错误";
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                return "SSL 握手失败";
            case WebViewClient.ERROR_TIMEOUT:
                return "连接超时";
            case WebViewClient.ERROR_IO:
                return "IO 错误";
            case WebViewClient.ERROR_CONNECT:
                return "连接服务器失败";
            case WebViewClient.ERROR_HOST_LOOKUP:
                return "找不到服务器，请检查网络连接";
            case WebViewClient.ERROR_UNKNOWN:
                return "未知错误";
            default:
                return "加载错误 (代码: " + errorCode + ")";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_webview;
    }

    /**
     * Finds the progress bar and WebView in the layout; WebView setup and the error view happen
     * only when the WebView exists. The EventBus registration lets onLoginSuccessEvent and
     * onH5ResourceUpdate run, and onDestroy removes it.
     */
    @Override
    public void init() {
        mProgressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.webview);

        if (mWebView != null) {
            setupWebView();
            initErrorView();
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Configures settings, clients, bridges and the download listener before any page loads, so
     * the JavaScript interfaces already exist when loadData issues the first load.
     */
    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setGeolocationEnabled(true);
        // 启用 JavaScript
        settings.setJavaScriptEnabled(true);

        // 设置视图
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // 文件访问权限
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(true); // 明确设置允许文件访问
        settings.setAllowContentAccess(true);

        // 缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // LOAD_DEFAULT follows normal HTTP caching; the explicit clearCache calls on retries and
        // reloads are what bypass it.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 存储相关
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(false);

        settings.setTextZoom(100);// 设置字体不受系统缩放影响
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);// 启用硬件加速

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//高优先级渲染


        // 启用硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // 允许混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 设置 WebView 背景透明
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // 禁用过度滚动效果
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 设置初始页面参数
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", CommonAppConfig.HOST);

        // 设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {


            // 处理 H5 的自定义协议跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("H5-------->" + url);
                if (url.startsWith("copy://")) {
                    String value = url.substring(7);
                    if (!TextUtils.isEmpty(value)) {
                        copy(value);
                    }
                    return true;
                } else if (url.startsWith("copycode://")) {
                    String value = url.substring(11);
                    if (!TextUtils.isEmpty(value)) {
                        copy(value);
                    }
                    return true;
                } else if (url.startsWith("cash://")) {
                    RouteUtil.forwardCash(mContext);
                    return true;
                } else if (url.startsWith("agentshare://")) {
                    return true;
                } else if (url.startsWith("tel:")) {
                    // Example: "tel:12345" passes "12345" to forwardCallPhone.
                    String phoneNumber = url.substring(4);
                    forwardCallPhone(phoneNumber);
                    return true;
                } else if (url.startsWith("userreport://")) {
                    return true;
                } else if (!WebViewActivity.isTrustedLink(mContext, url, view.getUrl())) {
                    // 其他来源的网页不在带原生接口的 WebView 里打开
                    WebViewActivity.openOutside(mContext, url);
                    return true;
                }
                // Only links that pass WebViewActivity.isTrustedLink against the current page URL
                // get here; returning false lets this WebView, with its native bridges, load them
                // itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Being offline only adds a toast; the load still proceeds and startLoading still
                // times it.
                super.onPageStarted(view, url, favicon);
                L.e("WebView", "页面开始加载: " + url);
                if (!isNetworkAvailable()) {
                    ToastUtil.show("网络不可用，请检查网络连接");
                }
                startLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Order matters here: the token is sent and the page state queried on the fresh
                // page, then finishLoading stops the timeout and schedules the blank check, and
                // the H5 update check runs on every finished page.
                super.onPageFinished(view, url);
                L.e("WebView", "页面加载完成: " + url);

                // 只在页面加载完成后检查登录状态
                injectTokenIfLoggedIn();
                // 检查页面状态
                checkPageStatus();
                finishLoading();
                triggerH5UpdateCheck();
            }

            /**
             * 检查页面状态
             */
            private void checkPageStatus() {
                // Diagnostic only: the returned state object is just handed to L.e and does not
                // change loading state.
                mWebView.evaluateJavascript(
                        "javascript:(function(){" +
                                "  return {" +
                                "    readyState: document.readyState," +
                                "    title: document.title," +
                                "    url: window.location.href," +
                                "    bodyChildren: document.body.children.length," +
                                "    appChildren: document.getElementById('app') ? document.getElementById('app').children.length : -1" +
                                "  };" +
                                "})();",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                L.e("WebView", "📊 页面状态: " + value);
                            }
                        }
                );
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; a failed image or script on an otherwise loaded
                // page does not trigger a retry.
                if (request.isForMainFrame()) {
                    // 记录错误信息
                    mErrorCode = error.getErrorCode();
                    mErrorDescription = error.getDescription().toString();

                    L.e("WebView", "页面加载错误 [" + mErrorCode + "]: " + mErrorDescription);

                    // 显示用户友好的错误提示
                    String userFriendlyError = getErrorDescription(mErrorCode);
                    onPageLoadFailed(userFriendlyError);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy overload defers to super; failure handling lives in the request-based
                // overload above.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


        });

        // The cache is cleared once at setup, so each new holder fetches remote resources fresh.
        mWebView.clearCache(true);


        // 设置自定义WebChromeClient处理文件上传
        webChromeClient = new CustomWebChromeClient((Activity) mContext);
        // The context is cast to Activity here and to FragmentActivity below, so this holder needs
        // an activity context of that kind.
        mWebView.setWebChromeClient(webChromeClient);

        mWebAppInterface = new WebAppInterfaceMain((Activity) mContext, mWebView, (FragmentActivity) mContext);
        // Page script reaches the two bridges through the global names "AndroidBridge" and
        // "Android".
        mWebView.addJavascriptInterface(mWebAppInterface, "AndroidBridge");

        mDownloadBlobFileJSInterface = new DownloadBlobFileJSInterface((Activity) mContext);
        mWebView.addJavascriptInterface(mDownloadBlobFileJSInterface, "Android");

        // ========== 添加 DownloadListener 处理文件下载 ==========
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // 处理普通 HTTP/HTTPS 下载
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // HTTP(S) downloads are queued with DownloadManager into the public Downloads
                // directory, under a name URLUtil guesses from the URL, Content-Disposition and
                // MIME type, with a notification on completion. blob: URLs are turned into a
                // script by DownloadBlobFileJSInterface and loaded into the page; other schemes
                // are ignored.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);

            }
            // 处理 Blob URL
            else if (url.startsWith("blob:")) {
                // 从 URL 中提取文件名，没有时按下载信息推测
                String fileName = DownloadBlobFileJSInterface.blobFileName(url, contentDisposition, mimetype);
                // 调用 JS 接口处理 Blob
                mWebView.loadUrl(DownloadBlobFileJSInterface.getBase64StringFromBlobUrl(url, fileName));
            }
        });
    }

    /**
     * Copies plain text under the clip label "text" and confirms with the shared copy_suc toast.
     */
    private void copy(String s) {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", s);
        cm.setPrimaryClip(mClipData);
        ToastUtil.show(com.pelbelia.common.R.string.copy_suc);
    }

    /**
     * 拨打电话
     */
    private void forwardCallPhone(String phone) {
        // Opens the dialer with ACTION_DIAL, number prefilled, only when CALL_PHONE is granted;
        // otherwise it requests that permission with code 300 and returns without opening the
        // dialer. NEW_TASK lets the start work from any context.
        if (!TextUtils.isEmpty(phone)) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                // 请求权限
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.CALL_PHONE},
                        300);
            }
        }
    }

    private void showImagePickerDialog() {
        // Resets the choice flag for this dialog before showing it. Tapping outside cancels, and
        // the dismiss listener then answers the pending upload with null.
        mImagePickerSelected = false;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_image_picker, null);
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(mContext, R.style.ImagePickerBottomSheet);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // 关闭时，如果用户没有选择任何选项，则取消文件选择
        dialog.setOnDismissListener(d -> {
            if (!mImagePickerSelected && filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        });
        view.findViewById(R.id.btn_camera).setOnClickListener(v -> {
            // The flag is set before dismiss() so the dismiss listener, whenever it runs, sees the
            // choice and does not cancel the upload the button is about to serve.
            mImagePickerSelected = true;
            dialog.dismiss();
            launchCamera();
        });
        view.findViewById(R.id.btn_gallery).setOnClickListener(v -> {
            mImagePickerSelected = true;
            dialog.dismiss();
            launchGallery();
        });
        dialog.show();
    }

    private void launchCamera() {

        // Without CAMERA permission it marks the request as pending and asks with
        // CAMERA_PERMISSION_REQUEST; onRequestPermissionsResult then calls doLaunchCamera or
        // cancels the upload.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            mPendingCameraRequest = true;
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        doLaunchCamera();
    }

    private void doLaunchCamera() {

        // Creates the target file first, hands the camera app a FileProvider URI for it with read
        // access, and the photo comes back through onActivityResult under CAMERA_CAPTURE_REQUEST.
        // If the file cannot be created the upload is cancelled with null.
        try {
            mCameraPhotoFile = createImageFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCameraPhotoFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ((Activity) mContext).startActivityForResult(intent, CAMERA_CAPTURE_REQUEST);
        } catch (IOException e) {
            Toast.makeText(mContext, "创建临时文件失败", Toast.LENGTH_SHORT).show();
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }


    private void launchGallery() {
        // Opens an image chooser whose result returns under CAMERA_PERMISSION_REQUEST and is read
        // by the gallery branch of onActivityResult; if it cannot start, the upload is cancelled.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "选择图片"), CAMERA_PERMISSION_REQUEST);
        } catch (Exception e) {
            Log.e("MainWebViewViewHolder", "打开相册失败: " + e.getMessage());
            Toast.makeText(mContext, "无法打开相册", Toast.LENGTH_SHORT).show();
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    private void openImageChooserActivity(ValueCallback<Uri> callback) {
        // Used by the legacy openFileChooser overloads; it starts an ACTION_PICK chooser over
        // external images with the same request code as the gallery.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(i, "选择文件"), CAMERA_PERMISSION_REQUEST);
    }


    private Intent createFileChooserIntent(WebChromeClient.FileChooserParams params) {
        // Builds an image chooser and, when some app handles ACTION_IMAGE_CAPTURE, adds capture as
        // an extra initial choice with a fresh output file; without a camera app the bare pick
        // intent is returned. A failed file creation leaves the capture intent without
        // EXTRA_OUTPUT.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooser = Intent.createChooser(pickIntent, "选择图片");
        if (captureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            if (photoFile != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", photoFile));
            }
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
            return chooser;
        }
        return pickIntent;
    }

    private File createImageFile() throws IOException {
        // Files are named JPEG_ plus the yyyyMMdd_HHmmss time, an underscore, random digits from
        // createTempFile and .jpg, in the app's external Pictures directory; handleCameraResult
        // finds them by that prefix and suffix.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return File.createTempFile("JPEG_" + ts + "_", ".jpg", mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * 检测是否为鸿蒙系统
     */
    private boolean isHarmonyOS() {
        // First asks a vendor build class, loaded by reflection, for its OS brand and accepts
        // either of the two strings compared; if the class or method is missing, the exception
        // leads to a case-insensitive brand or manufacturer match instead.
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildEx.getMethod("getOsBrand");
            String osBrand = (String) getOsBrand.invoke(null);
            return "Harmony".equals(osBrand) || "HarmonyOS".equals(osBrand);
        } catch (Exception e) {
            // 反射失败时检测设备品牌和厂商
            String manufacturer = Build.MANUFACTURER;
            String brand = Build.BRAND;
            return "HUAWEI".equalsIgnoreCase(brand) || "HUAWEI".equalsIgnoreCase(manufacturer);
        }
    }

    // 检测某个包名App是否安装
    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is reported as
        // not installed.
        try {
            mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void loadData() {
        // Loads only the first time; later calls leave the current page alone until forceReload
        // resets the flag.
        if (!mWebViewLoaded) {
            loadWebViewUrl();
        }
    }

    /**
     * 强制重新加载 WebView
     */
    public void forceReload() {
        // Clears cache and history before reloading the entry page, so back navigation cannot
        // return to the old copy; onH5ResourceUpdate calls it after a successful update.
        L.e("MainWebViewViewHolder", "强制重新加载 WebView");

        // 清除缓存
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }

        mWebViewLoaded = false;
        loadWebViewUrl();
    }

    public void triggerH5UpdateCheck() {
        L.e("MainWebViewViewHolder", "WebView 加载完成，触发 H5 资源更新检查");

        // Runs after each finished page, and skips the check when the context is not an Activity
        // or the Activity is finishing or destroyed.
        if (mContext instanceof Activity) {

            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                L.e("MainWebViewViewHolder", "Activity 已销毁，跳过 H5 资源更新检查");

                return;
            }
            H5ResourceManager.getInstance(mContext).checkAndUpdateH5Resources();
        } else {
            L.e("MainWebViewViewHolder", "上下文不是 Activity，跳过 H5 资源更新检查");
        }
    }


    /**
     * 加载 WebView URL
     */
    private void loadWebViewUrl() {
        // Prefers the updated copy at filesDir/webapp/index.html and otherwise loads the bundled
        // asset copy. The token follows the #, as in index.html#/?token=abc, so it sits in the URL
        // fragment and does not change which file is opened.
        if (mWebView == null) return;

        // 远程页面地址
        String webLink = "https://app.sample-portal.example/h5/?token=" + CommonAppConfig.getInstance().getToken();
        String token = CommonAppConfig.getInstance().getToken();

        // mLastUrl only needs to be non-empty for reload and onBackPressed to act.
        mLastUrl = webLink;// 保存当前URL

        // 检查是否有更新后的 H5 资源
        File webappDir = new File(mContext.getFilesDir(), "webapp");
        File indexFile = new File(webappDir, "index.html");

        if (indexFile.exists()) {
            // 使用更新后的本地资源
            L.e("MainWebViewViewHolder", "使用更新后的 H5 资源: " + indexFile.getAbsolutePath());
            String fileUrl = "file://" + indexFile.getAbsolutePath() + "#/?token=" + token;
            mWebView.loadUrl(fileUrl);
        } else {
            // 使用原始 assets 资源
            L.e("MainWebViewViewHolder", "使用原始 H5 资源");
            mWebView.loadUrl("file:///android_asset/webapp/index.html#/?token=" + token);
        }

        // Marked loaded as soon as the load is issued, before the page finishes.
        mWebViewLoaded = true;
    }


    /**
     * 加载URL
     */
    public void loadUrl(String url) {
        // An empty URL or a missing WebView is ignored; otherwise the URL is recorded and loaded
        // directly, skipping the local entry-page choice.
        if (!TextUtils.isEmpty(url) && mWebView != null) {
            mLastUrl = url;// 保存当前URL
            mWebView.loadUrl(url);
            mWebViewLoaded = true;
        }
    }

    /**
     * 加载URL
     */
    public void loadUrl(String url, boolean isShowLoading) {
        if (mWebView != null) {
            // The background is gray6 when isShowLoading is true and background otherwise,
            // replacing the transparent one set in setupWebView.
            mWebView.setBackgroundColor(ContextCompat.getColor(mContext,
                    isShowLoading ? R.color.gray6 : R.color.background));
        }
        loadUrl(url);
    }

    /**
     * 刷新页面
     */
    public void reload() {
        // Reloads the WebView's current page, but only once something has been loaded through this
        // class.
        if (mWebView != null && mLastUrl != null) {
            mWebView.reload();
        }
    }


    /**
     * 检查并恢复WebView - 简单判断是否空白
     */
    private void checkAndRecoverBlank() {
        // Judges blankness from URL and progress alone: an empty or about:blank URL, or progress 0
        // on the URL recorded before pausing, counts as blank, while a page between 1 and 99
        // percent is left to finish. Example: an unchanged URL at progress 100 passes.
        if (mWebView == null) return;

        try {
            String currentUrl = mWebView.getUrl();
            int progress = mWebView.getProgress();

            L.e("MainWebViewViewHolder", "白屏检测 - 当前URL: " + currentUrl +
                    ", 进度: " + progress +
                    ", 之前URL: " + mUrlBeforePause);

            boolean isBlank = false;
            String reason = "";

            // 简单判断条件：
            // 1. URL为空或是about:blank
            if (TextUtils.isEmpty(currentUrl) || currentUrl.startsWith("about:blank")) {
                isBlank = true;
                reason = "URL为空或about:blank";
            }
            // 2. 进度为0且URL未变化（可能WebView被重置）
            else if (progress == 0 && mUrlBeforePause.equals(currentUrl)) {
                isBlank = true;
                reason = "进度为0且URL未变化";
            }
            // 3. 如果页面在加载中，跳过检测
            else if (progress > 0 && progress < 100) {
                L.e("MainWebViewViewHolder", "白屏检测 - 仍在加载中(progress=" + progress + "), 跳过");
                return;
            }

            // Recovery first swaps in about:blank, then after 100 ms clears cache and history and
            // reloads the entry page, skipping the reload if the holder was destroyed meanwhile.
            if (isBlank) {
                L.e("MainWebViewViewHolder", "⚠️ 检测到白屏! 原因: " + reason + ", 执行恢复...");

                // 先切换到空白页
                mWebView.loadUrl("about:blank");

                // 延迟恢复原页面
                mHandler.postDelayed(() -> {
                    if (mWebView != null) {
                        // 清除缓存并重新加载
                        mWebView.clearCache(true);
                        mWebView.clearHistory();
                        loadWebViewUrl();
                    }
                }, 100);

            } else {
                L.e("MainWebViewViewHolder", "✓ 白屏检测通过，页面正常");
            }

        } catch (Exception e) {
            // Any exception during the check also leads to a cache clear and reload, without the
            // about:blank step.
            L.e("MainWebViewViewHolder", "白屏检测异常: " + e.getMessage());
            // 如果检测出错，也尝试恢复
            if (mWebView != null) {
                mWebView.clearCache(true);
                loadWebViewUrl();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        // A login event reloads the entry page, which carries the new token, but only while this
        // holder is shown.
        if (CommonAppConfig.getInstance().isLogin() && isShowed()) {
            loadWebViewUrl();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5ResourceUpdate(H5ResourceUpdateEvent event) {
        L.e("MainWebViewViewHolder", "收到 H5 资源更新事件");

        // A successful update forces a cache-clearing reload, so loadWebViewUrl checks again for
        // filesDir/webapp/index.html; a failed one leaves the current page as it is.
        if (event.isSuccess()) {
            L.e("MainWebViewViewHolder", "H5 资源更新成功，版本: " + event.getVersion());
            // 重新加载 WebView
            forceReload();
        } else {
            L.e("MainWebViewViewHolder", "H5 资源更新失败");
        }
    }

    @Override
    public void setShowed(boolean showed) {
        // Visibility changes are passed on to resumeWebView or pauseWebView after the base class
        // handles the change.
        super.setShowed(showed);
        if (showed) {
            resumeWebView();
        } else {
            pauseWebView();
        }
    }

    public void startScan(String scanType, String scanData) {
        // Forwards a scan request to MainActivity when that is the host; any other context does
        // nothing, and exceptions thrown by the activity are caught.
        try {
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).startScan(scanType, scanData);
            }
        } catch (Exception e) {
            Log.e("MainWebViewViewHolder", "调用 MainActivity.startScan 失败", e);
        }
    }

    /**
     * 发送JSON数据到前端
     */
    public void sendJsonData(JSONObject jsonData, String callbackName) {
        // callbackName is a String.format pattern with one %s for the JSON. Example:
        // "window.receiveJsonDataFromNativeLogin(%s)" becomes a call to that function with the
        // JSON object as its argument. The script is posted to the WebView's thread and its result
        // ignored.
        if (mWebView == null) return;

        mWebView.post(() -> {
            // 格式化回调函数调用
            String jsCode = String.format(callbackName, jsonData.toString());
            // 执行JavaScript代码
            mWebView.evaluateJavascript(jsCode, null);
        });
    }

    /**
     * 如果用户已登录，将 token 注入到 WebView
     */
    private void injectTokenIfLoggedIn() {
        // Runs on each finished page; when logged in with a non-empty token it pushes the token
        // and islogin "1" to a page-side function, and otherwise sends nothing. Exceptions are
        // caught so a failure here cannot stop onPageFinished.
        try {
            boolean isLogin = CommonAppConfig.getInstance().isLogin();
            if (isLogin) {
                // 获取用户 token
                String token = CommonAppConfig.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    // 构建发送给 H5 的数据
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("token", token);
                    jsonData.put("islogin", "1");
                    // 发送数据到 H5 页面
                    String callbackName = "window.receiveJsonDataFromNativeLogin(%s)";
                    sendJsonData(jsonData, callbackName);
                    L.e("MainWebViewViewHolder", "mainweb页面加载完成，主动注入 token");
                } else {
                    L.e("MainWebViewViewHolder", "页面加载完成，已登录但 token 为空");
                }
            } else {
                L.e("MainWebViewViewHolder", "页面加载完成，未登录状态");
            }
        } catch (Exception e) {
            L.e("MainWebViewViewHolder", "注入 token 失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fallback for a gallery result with no data: picks the most recently modified JPEG_*.jpg in
     * the app's external Pictures directory. Example: files modified at times 100, 300 and 200
     * sort with 300 first. Returns null when the directory or any match is missing, or on error.
     */
    private Uri[] handleCameraResult() {
        // data 为 null 时，从图片目录中查找最新创建的文件
        try {
            // 1. 检查应用外部存储的图片目录
            File picturesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (picturesDir != null && picturesDir.exists()) {

                // 查找最新创建的图片文件
                File[] files = picturesDir.listFiles((dir, name) ->
                        name.startsWith("JPEG_") && name.endsWith(".jpg"));


                if (files != null && files.length > 0) {

                    Arrays.sort(files, (f1, f2) ->
                            Long.compare(f2.lastModified(), f1.lastModified()));

                    File latestFile = files[0];

                    // 2. 创建文件Uri
                    Uri photoUri = FileProvider.getUriForFile(
                            mContext,
                            mContext.getPackageName() + ".fileprovider",
                            latestFile
                    );

                    return new Uri[]{photoUri};
                }
            }
        } catch (Exception e) {
            Log.e("MainWebViewViewHolder", "处理相机结果失败", e);
        }
        return null;
    }

    /**
     * 处理权限申请结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must be forwarded by the host. For CAMERA_PERMISSION_REQUEST it first resolves any
        // stored page media request, then, only if the upload picker asked, opens the camera or
        // cancels the upload; an empty grant array counts as denied. Every result, whatever its
        // code, then goes to mWebAppInterface. webChromeClient exists only after init found the
        // WebView.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webChromeClient.onCameraPermissionGranted();
                if (mPendingCameraRequest) {
                    mPendingCameraRequest = false;
                    doLaunchCamera();
                }
            } else {
                webChromeClient.onCameraPermissionDenied();
                if (mPendingCameraRequest) {
                    mPendingCameraRequest = false;
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
            }
        }
        if (mWebAppInterface != null) {
            mWebAppInterface.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * WebChromeClient
     */
    private class CustomWebChromeClient extends WebChromeClient {

        /**
         * customView, fullscreenContainer and customViewCallback are set only while a video is
         * fullscreen; permissionRequest and grantResources hold a page media request waiting for
         * the camera permission answer.
         */
        private View customView;
        private FrameLayout fullscreenContainer;
        private WebChromeClient.CustomViewCallback customViewCallback;
        /**
         * Orientation saved when fullscreen starts and restored when it ends.
         */
        private int originalOrientation;
        private PermissionRequest permissionRequest;
        private String[] grantResources;
        /**
         * The same Activity as the holder's context, used for permission checks, orientation and
         * the decor view.
         */
        private Activity activity;

        public CustomWebChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //页面标题
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; below that only its progress value is updated.
            if (newProgress == 100) {
                if (mProgressBar != null)
                    mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar != null)
                    mProgressBar.setProgress(newProgress);
            }
        }


        /**
         * Legacy file chooser entry points that older WebView versions call by name; they are
         * plain methods, not overrides, and each goes through openImageChooserActivity.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openImageChooserActivity(uploadFile);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            openImageChooserActivity(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType, String capture) {
            openImageChooserActivity(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {

            // A still-pending callback is answered with null before the new one is stored, closing
            // the earlier request. Returning true tells the WebView this class will answer the
            // callback; the picker dialog decides between camera and gallery.
            if (MainWebViewViewHolder.this.filePathCallback != null) {
                MainWebViewViewHolder.this.filePathCallback.onReceiveValue(null);
            }
            MainWebViewViewHolder.this.filePathCallback = filePathCallback;
            showImagePickerDialog();
            return true;
        }

        // ========== 权限请求 ==========
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Audio-only requests are granted at once, requests with neither video nor audio are
            // denied, and any video request needs the CAMERA runtime permission. Example: a
            // request for video and audio stores both in grantResources; with CAMERA granted both
            // are granted now, otherwise after onCameraPermissionGranted. Other requested
            // resources are never granted.
            permissionRequest = request;
            String[] requestedResources = request.getResources();
            boolean hasVideo = false;
            boolean hasAudio = false;

            for (String resource : requestedResources) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    hasVideo = true;
                }
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                    hasAudio = true;
                }
            }

            if (!hasVideo) {
                // 只要麦克风时直接授予，其余请求拒绝
                if (hasAudio) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                } else {
                    request.deny();
                }
                return;
            }
            grantResources = hasAudio
                    ? new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}
                    : new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                request.grant(grantResources);
            } else {
                // Shares CAMERA_PERMISSION_REQUEST with the upload picker; mPendingCameraRequest
                // stays false here, so the answer only resolves this stored request.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST);
            }
        }

        // ========== 回调处理 ==========
        public void onCameraPermissionGranted() {
            // Both callbacks clear the stored request after answering it, so a later camera
            // permission result from the upload picker does not answer it a second time.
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

        // ========== 视频全屏 ==========
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Saves the orientation, locks portrait and sets the fullscreen flag, then lays the
            // video view full-size over everything in a black container added to the decor view,
            // which the cast requires to be a FrameLayout.
            originalOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            fullscreenContainer = new FrameLayout(activity);
            fullscreenContainer.setBackgroundColor(Color.BLACK);
            decor.addView(fullscreenContainer);

            customView = view;
            customView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            fullscreenContainer.addView(customView);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no custom view is showing; otherwise it undoes onShowCustomView
            // step by step and then tells the WebView the view is hidden.
            if (customView == null) return;
            activity.setRequestedOrientation(originalOrientation);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;

            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
        }
    }

    public boolean onBackPressed() {
        // Returns true when it handled Back: it steps back in WebView history first, otherwise
        // switches MainActivity to its home tab once a page was loaded; false lets the activity
        // handle Back. Example: after one in-app navigation canGoBack is true and the page steps
        // back; on the entry page the tab switches instead.
        Log.e("MainWebViewViewHolder", "onBackPressed - mWebView: " + mWebView + ", mWebViewLoaded: " + mWebViewLoaded + ", mLastUrl: " + mLastUrl);

        if (mWebView != null) {
            boolean canGoBack = mWebView.canGoBack();
            Log.e("MainWebViewViewHolder", "onBackPressed - canGoBack: " + canGoBack);

            if (mWebView.copyBackForwardList() != null) {
                Log.e("MainWebViewViewHolder", "onBackPressed - WebView历史记录大小: " +
                        mWebView.copyBackForwardList().getSize());
            }

            // 如果WebView有历史记录，返回上一页
            if (canGoBack) {
                Log.e("MainWebViewViewHolder", "onBackPressed - 执行WebView.goBack()");
                mWebView.goBack();
                return true; // 返回true表示已处理返回事件
            }
            // 如果WebView已加载页面（不是空白页），跳转到首页
            else if (mWebViewLoaded && !TextUtils.isEmpty(mLastUrl)) {
                Log.e("MainWebViewViewHolder", "onBackPressed - WebView已加载页面但无法返回，跳转回短视频首页");
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).tabHomeRecommend();
                }
                return true; // 返回true表示已处理返回事件
            } else {
                Log.e("MainWebViewViewHolder", "onBackPressed - WebView未加载页面，返回false");
            }
        } else {
            Log.e("MainWebViewViewHolder", "onBackPressed - mWebView为null");
        }
        return false; // 返回false表示未处理，让Activity正常处理返回
    }

    @Override
    public void onDestroy() {
        // 清除所有回调
        if (mHandler != null) {
            // Timers go first so none fires against a destroyed WebView. The retry and recovery
            // runnables posted without a field stay queued, which is why they test mWebView for
            // null, and nulling it below turns them into no-ops. Loading empty HTML and clearing
            // history unloads the page before destroy().
            if (mLoadTimeoutRunnable != null) {
                mHandler.removeCallbacks(mLoadTimeoutRunnable);
            }
            if (mBlankCheckRunnable != null) {
                mHandler.removeCallbacks(mBlankCheckRunnable);
            }
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }


    public void onConfigurationChanged(Configuration newConfig) {
        // Must be forwarded by the host. Devices that look foldable go through width-mode
        // tracking; others get the fixed 375px viewport script injected into the current page
        // again.
        Log.e("===MainWebViewViewHolder===", "配置变更,新尺寸: " + newConfig.screenWidthDp + "x" + newConfig.screenHeightDp);
        if (isFoldableDevice()) {
            handleFoldableScreenChange(newConfig);
        } else {
            if (mWebView != null) {
                forceFixedViewport(mWebView);
                Log.e("===MainWebViewViewHolder===", "已重新应用固定 viewport 设置");
            }
        }
    }

    private boolean isFoldableDevice() {
        // Reads the current resources configuration, not the new one passed to
        // onConfigurationChanged. Landscape never counts; in portrait a width of at least 600dp, a
        // width of 330 to 380dp, or a listed brand plus one of the model substrings counts.
        // Example: a 360dp-wide portrait screen falls in the 330 to 380 range and qualifies.
        try {
            Configuration config = mContext.getResources().getConfiguration();
            int screenWidthDp = config.screenWidthDp;
            int screenHeightDp = config.screenHeightDp;
            int orientation = config.orientation;

            Log.e("===MainWebViewViewHolder===", "检测折叠屏: 宽度=" + screenWidthDp + "dp, 高度=" + screenHeightDp + "dp, 方向=" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "横屏" : "竖屏"));

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.e("===MainWebViewViewHolder===", "当前是横屏，不判定为折叠屏");
                return false;
            }
            boolean isLargeScreen = screenWidthDp >= 600;
            boolean isFoldScreenRange = screenWidthDp >= 330 && screenWidthDp <= 380;

            String model = Build.MODEL.toUpperCase();
            String brand = Build.BRAND.toUpperCase();
            boolean isHuaweiFold = brand.contains("HUAWEI") && (model.contains("ALT") || model.contains("MATE X") || model.contains("MATE XT") || model.contains("GRL-AL10"));

            Log.e("===MainWebViewViewHolder===", "检测设备型号: 品牌=" + brand + ", 型号=" + model);

            boolean isFoldable = isLargeScreen || isFoldScreenRange || isHuaweiFold;

            Log.e("===MainWebViewViewHolder===", "是否为折叠屏设备: " + isFoldable + " (宽屏=" + isLargeScreen + ", 常规=" + isFoldScreenRange + ", 华为折叠=" + isHuaweiFold + ")");

            return isFoldable;
        } catch (Exception e) {
            L.e("MainWebViewViewHolder", "检测折叠屏失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 处理折叠屏状态变化
     */
    private void handleFoldableScreenChange(Configuration newConfig) {
        // Classifies width: 900dp or more is mode 2, 500 to 899dp mode 1, below 500dp mode 0. The
        // first call only records the mode; afterwards only a move from 1 or 2 down to 0 reloads,
        // so 720dp then 360dp reloads while 360dp then 720dp does not. The mode is saved at the
        // end for the next comparison.
        int screenWidthDp = newConfig.screenWidthDp;

        int currentScreenMode;
        if (screenWidthDp >= 900) {
            currentScreenMode = 2;
        } else if (screenWidthDp >= 500) {
            currentScreenMode = 1;
        } else {
            currentScreenMode = 0;
        }

        Log.e("===MainWebViewViewHolder===", "折叠屏模式: " + getScreenModeName(currentScreenMode) + ", 宽度: " + screenWidthDp + "dp");

        // 首次初始化时
        if (previousScreenMode == -1) {
            previousScreenMode = currentScreenMode;
            Log.e("===MainWebViewViewHolder===", "首次初始化屏幕模式: " + getScreenModeName(currentScreenMode));
            return;
        }

        // 只在从折叠状态切换到一屏时重新加载
        if ((previousScreenMode == 1 || previousScreenMode == 2) &&  // 之前是折叠
                currentScreenMode == 0) {                           // 现在是一屏
            Log.e("===MainWebViewViewHolder===", "检测到折叠屏状态变化: 从 " + getScreenModeName(previousScreenMode) + " 切换到一屏，重新加载 WebView");
            reloadWebViewForFoldable();
        } else {
            Log.e("===MainWebViewViewHolder===", "屏幕模式变化: " + getScreenModeName(previousScreenMode) + " -> " + getScreenModeName(currentScreenMode) + "，不重新加载");
        }

        previousScreenMode = currentScreenMode;
    }

    /**
     * 重新加载WebView（折叠屏专用）
     */
    private void reloadWebViewForFoldable() {
        // Reloads the WebView's current URL with CommonAppConfig.HOST as Referer, falling back to
        // the entry page when there is no current URL.
        if (mWebView == null) {
            Log.e("===MainWebViewViewHolder===", "WebView 为空，无法重新加载");
            return;
        }
        String currentUrl = mWebView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            Log.e("===MainWebViewViewHolder===", "URL 为空，使用默认 URL 重新加载");
            loadWebViewUrl();
            return;
        }
        Log.e("===MainWebViewViewHolder===", "开始重新加载 WebView，URL: " + currentUrl);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", CommonAppConfig.HOST);
        mWebView.loadUrl(currentUrl, extraHeaders);
    }

    /**
     * 手动初始化屏幕模式
     */
    public void initializeScreenMode() {
        // Uses the same thresholds as handleFoldableScreenChange; calling it first means the first
        // configuration change is compared against this mode instead of only being recorded.
        Configuration config = mContext.getResources().getConfiguration();
        int screenWidthDp = config.screenWidthDp;

        if (screenWidthDp >= 900) {
            previousScreenMode = 2;
        } else if (screenWidthDp >= 500) {
            previousScreenMode = 1;
        } else {
            previousScreenMode = 0;
        }

        Log.e("===MainWebViewViewHolder===", "初始化屏幕模式: " + getScreenModeName(previousScreenMode) + ", 宽度: " + screenWidthDp + "dp");
    }

    /**
     * 强制设置固定 viewport
     */
    private void forceFixedViewport(WebView webView) {
        // Injects a script that rewrites or creates the viewport meta tag for width 375 and
        // appends a style scaling html and body by innerWidth / 375. Example: an innerWidth of 412
        // gives a scale of about 1.099. Each call appends another style element.
        if (webView == null) {
            Log.e("===MainWebViewViewHolder===", "WebView 为空,跳过设置 viewport");
            return;
        }

        // 设置 375px 固定宽度
        String js = "(function() {" + "    /* 获取屏幕宽度 */" + "    var screenWidth = window.innerWidth;" + "    var fixedWidth = 375;" + "    var scale = screenWidth / fixedWidth;" + "    /* 修改 viewport meta tag */" + "    var meta = document.querySelector('meta[name=viewport]');" + "    if (!meta) {" + "        meta = document.createElement('meta');" + "        meta.name = 'viewport';" + "        document.head.appendChild(meta);" + "    }" + "    meta.content = 'width=375, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';" + "    /* 强制缩放 */" + "    var style = document.createElement('style');" + "    style.innerHTML = 'html, body { transform: scale(' + scale + '); transform-origin: 0 0; width: 375px; min-height: 100vh; }';" + "    document.head.appendChild(style);" + "    console.log('[WebView] 固定宽度: 375px, 缩放: ' + scale + ', 屏幕宽: ' + screenWidth);" + "})();";

        webView.evaluateJavascript(js, null);
        Log.e("===MainWebViewViewHolder===", "已强制设置固定 viewport: 375px");
    }

    /**
     * 获取屏幕模式名称（用于日志）
     */
    private String getScreenModeName(int mode) {
        // Names modes 0, 1 and 2 for log text; any other value, including the initial -1, maps to
        // the unknown label.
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

    public void pauseWebView() {
    }

    public void resumeWebView() {
    }

}
