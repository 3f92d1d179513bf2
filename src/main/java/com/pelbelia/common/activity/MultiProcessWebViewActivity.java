/*
 * Hosts H5 pages in a WebView activity and also configures WebViews owned by other screens through
 * setupWebView. Navigation runs through shouldOverrideUrlLoading: the copy, copycode, cash and tel
 * schemes are handled natively, links that fail WebViewActivity.isTrustedLink open outside, and
 * the rest pass through convertToUpdatedH5Url. That method redirects supported mall URLs to an
 * updated local webapp/index.html whenever that file exists. The chrome client shares the pending
 * filePathCallback and the CAMERA_PERMISSION_REQUEST code with onActivityResult and
 * onRequestPermissionsResult, so a chooser or camera-permission result finishes the web request
 * that started it. Loaded app pages get the login token pushed to them.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.R;
import com.pelbelia.common.interfaces.DownloadBlobFileJSInterface;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class MultiProcessWebViewActivity extends AbsActivity {
    /**
     * Target URL from the "url" extra; loaded once in main after conversion, and also used to
     * decide file-URL access.
     */
    private String mUrl;
    /**
     * From "isBgWhite"; picks the white layout and inverts isStatusBarWhite.
     */
    private boolean mIsBgWhite;
    /**
     * From "isPopup"; only forwardPopup sets it, and it selects the popup layout and the
     * tap-to-close handlers.
     */
    private boolean mIsPopup;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Kept as a field so onRequestPermissionsResult can hand camera grant or denial back to the
     * WebRTC request it holds.
     */
    private CustomWebChromeClient webChromeClient;
    private DownloadBlobFileJSInterface mDownloadBlobFileJSInterface;
    /**
     * Pending callback of the page's file input. The input stays waiting until onReceiveValue is
     * called, so each result path in onActivityResult calls it once and then clears the field.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Used both as the permission request code and as the chooser's activity request code. The two
     * results arrive in different callbacks, so they do not collide.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1001;

    /**
     * Opens the page with the default, non-white background.
     */
    public static void forward(Context context, String url) {
        forward(context, url, false);
    }

    public static void forward(Context context, String url, boolean isBgWhite) {
        // An empty or null URL starts nothing, so callers need no check of their own.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MultiProcessWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isBgWhite", isBgWhite);
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed in is expected to be
        // able to start an activity directly.
        context.startActivity(intent);
    }

    /**
     * 弹出新窗口打开MultiProcessWebViewActivity
     * 如果url为空，则不执行
     */
    public static void forwardPopup(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MultiProcessWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isBgWhite", false);
        intent.putExtra("isPopup", true);
        context.startActivity(intent);
    }


/**
 * Applies this activity's WebView settings, clients and JS bridges to a WebView owned by another
 * screen, then loads the converted URL. It adds timeout and error retries that share one counter
 * of at most 3, and it rebuilds the host activity if the renderer crashes. A null context or view,
 * or an empty URL, does nothing.
 */
@SuppressLint("SetJavaScriptEnabled")
public static void setupWebView(FragmentActivity context, WebView webView, ProgressBar progressbar, String url) {
    // Each of these three is dereferenced below, so returning early avoids a crash on any of them.
    if (context == null || webView == null || TextUtils.isEmpty(url)) return;

    Map<String, String> webviewHead = new HashMap<>();
    // Sent with every loadUrl made from this setup, including retries and redirects, so the server
    // sees the app host as Referer.
    webviewHead.put("Referer", CommonAppConfig.HOST);

    // WebView 基本配置
    WebSettings settings = webView.getSettings();
    settings.setGeolocationEnabled(true);
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setMediaPlaybackRequiresUserGesture(false);
    // 只有应用自带的本地页面可以从文件页面读文件、访问其他来源
    boolean appFilePage = url.startsWith("file:") && WebViewActivity.isAppPageUrl(context, url);
    // The flag is computed once from the initial url, and later navigations in this view keep it.
    // For example, a file: URL that isAppPageUrl rejects leaves both file-URL accesses off.
    settings.setAllowFileAccessFromFileURLs(appFilePage);
    settings.setAllowUniversalAccessFromFileURLs(appFilePage);
    settings.setDomStorageEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setAllowContentAccess(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setTextZoom(100);
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setDatabaseEnabled(true);
   // Form-data saving is only set below API 33.
   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
         settings.setDatabaseEnabled(true);
         settings.setSaveFormData(true);
        }
      settings.setSavePassword(false);

    // A value of 0 makes the view transparent, so the layout background shows through until the
    // page paints.
    webView.setBackgroundColor(0);
    webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    // Passing true clears disk files too, so every setup fetches resources fresh.
    webView.clearCache(true);

    L.e("MultiProcessWebView-------->" + url);

    // WebViewClient 加载逻辑
    webView.setWebViewClient(new WebViewClient() {
        // The one pending timeout task. Each page start replaces it, and finish, error and
        // renderer loss remove it, so at most one timer runs per view.
        private Runnable mTimeoutRunnable;
        // 超时和出错后的自动重载次数，点开链接时清零
        private int mReloadCount;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressbar != null) {
                progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(0);
            }

            // 取消之前的超时任务
            if (mTimeoutRunnable != null) {
                // Without removal, a timer left from an earlier redirect would fire and reload a
                // page that is already moving on.
                view.removeCallbacks(mTimeoutRunnable);
            }

            // 超时重试
            final String currentUrl = url;
            // Fires 3000 ms after the start unless onPageFinished removes it first. For example, a
            // page that never finishes gets reloaded at about 3 s. That reload starts a new timer,
            // and after the third reload the counter check stops further tries.
            view.postDelayed(mTimeoutRunnable = () -> {
                // The limit is shared with onReceivedError. Only shouldOverrideUrlLoading resets
                // it, so a finished page does not restore the allowance.
                if (mReloadCount >= 3) {
                    return;
                }
                mReloadCount++;
                L.e("MultiProcessWebView", "页面加载超时，尝试重新加载: " + currentUrl);
                String reloadUrl = convertToUpdatedH5Url(context, currentUrl);
                // Both branches load the same reloadUrl built from the started URL. The first
                // applies when the view already shows a real page, the second when it shows
                // nothing but the started URL is not about:blank.
                if (view.getUrl() != null && !view.getUrl().startsWith("about:blank")) {
                    view.clearCache(true);
                    view.loadUrl(reloadUrl, webviewHead);
                } else if (!currentUrl.startsWith("about:blank")) {
                    view.clearCache(true);
                    view.loadUrl(reloadUrl, webviewHead);
                }
            }, 3000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 取消超时任务
            if (mTimeoutRunnable != null) {
                view.removeCallbacks(mTimeoutRunnable);
                mTimeoutRunnable = null;
            }

            if (progressbar != null) {
                progressbar.setProgress(100);
                progressbar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.e("MultiProcessWebView-------->" + url);
            // A link tap counts as a fresh navigation and gets its own three retries.
            mReloadCount = 0;
            if (url.startsWith("copy://")) {
                String text = url.substring(7);
                if (!TextUtils.isEmpty(text)) copyToClipboard(context, text);
                return true;
            } else if (url.startsWith("copycode://")) {
                String text = url.substring(11);
                if (!TextUtils.isEmpty(text)) copyToClipboard(context, text);
                return true;
            } else if (url.startsWith("cash://")) {
                RouteUtil.forwardCash(context);
                return true;
            } else if (url.startsWith("tel:")) {
                String phoneNumber = url.substring(4);
                // 注意：context处理逻辑可根据业务需要添加
                return true;
            }
            else if (!WebViewActivity.isTrustedLink(context, url, view.getUrl())) {
                // 其他来源的网页不在带原生接口的 WebView 里打开
                WebViewActivity.openOutside(context, url);
                // Returning true stops the WebView from also loading this link.
                return true;
            }
            else if (url.startsWith("http://") || url.startsWith("https://")) {
                // 转换 HTTP/HTTPS URL 使用更新后的 H5 资源（新目录）
                String convertedUrl = convertToUpdatedH5Url(context, url);
                // The view reloads itself only when conversion gave a different URL, for example a
                // local index.html. An unchanged URL falls through to false.
                if (!TextUtils.equals(convertedUrl, url)) {
                    view.loadUrl(convertedUrl, webviewHead);
                    return true;
                }
            }
            // Returning false lets the WebView load the URL itself. This covers http(s) URLs left
            // unchanged and trusted links with other schemes.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load with no option to proceed, so a page with a certificate
            // error shows nothing and triggers no retry here.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            
            // 处理主框架加载错误
            if (request.isForMainFrame()) {
                L.e("MultiProcessWebViewActivity", "WebView 主框架加载失败: " + error.getDescription() + 
                    " code=" + error.getErrorCode() + " url=" + request.getUrl());
                
                // 取消超时任务
                if (mTimeoutRunnable != null) {
                    view.removeCallbacks(mTimeoutRunnable);
                    mTimeoutRunnable = null;
                }
                
                // 延迟重试，最多三次
                if (mReloadCount >= 3) {
                    return;
                }
                mReloadCount++;
                // After a failure the view's URL may be null or about:blank, so the failed
                // request's own URL is used instead. The converted URL is reloaded 1000 ms later
                // with the Referer header.
                view.postDelayed(() -> {
                    String currentUrl = view.getUrl();
                    if (currentUrl == null || currentUrl.startsWith("about:blank")) {
                        currentUrl = request.getUrl().toString();
                    }
                    if (currentUrl != null && !currentUrl.startsWith("about:blank")) {
                        String reloadUrl = convertToUpdatedH5Url(context, currentUrl);
                        L.e("MultiProcessWebViewActivity", "WebView 重试加载: " + reloadUrl);
                        view.clearCache(true);
                        view.loadUrl(reloadUrl, webviewHead);
                    }
                }, 1000);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP status errors are only logged for the main frame. They neither retry nor count
            // against the reload limit.
            if (request.isForMainFrame()) {
                L.e("MultiProcessWebViewActivity", "WebView HTTP 错误: statusCode=" + errorResponse.getStatusCode() + 
                    " url=" + request.getUrl());
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // didCrash and rendererPriorityAtExit are only read on API 26 (O) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                L.e("MultiProcessWebViewActivity", "WebView 渲染进程崩溃: didCrash=" + detail.didCrash() + 
                    " priority=" + detail.rendererPriorityAtExit());
            }
            
            // 取消超时任务
            if (mTimeoutRunnable != null) {
                view.removeCallbacks(mTimeoutRunnable);
                mTimeoutRunnable = null;
            }
            
            // 如果不是真正的崩溃（只是进程被系统回收），不重新加载
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) {
                // 进程被回收，不处理
                return true;
            }
            
            // 真正的崩溃：这个 WebView 不能再用，销毁它，重建页面时新建 WebView 重新加载
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
            // Recreating the activity builds its layout again, so a new WebView can load the page
            // in place of the destroyed one.
            context.recreate();
            
            // Returning true keeps the app process alive; returning false would let the system end
            // it along with the renderer.
            return true;
        }
    });

    // WebChromeClient
    webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressbar != null) {
                // At 100 the bar only hides. onPageStarted sets it back to visible at 0 for the
                // next load.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setProgress(newProgress);
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        }
    });

    // JS Interface 注册
    webView.addJavascriptInterface(new WebAppInterface(context, webView, context), "AndroidBridge");
    // Page scripts reach these objects as window.AndroidBridge and window.Android. Both are added
    // before the first loadUrl, so the first page can already call them.
    webView.addJavascriptInterface(new DownloadBlobFileJSInterface(context), "Android");

    // 加载初始页面（转换 HTTP/HTTPS/file:///android_asset/webapp/ URL，使用新目录）
    String finalUrl = convertToUpdatedH5Url(context, url);
    webView.loadUrl(finalUrl, webviewHead);
}
    /**
     * 复制文本到剪贴板
     */
    private static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        cm.setPrimaryClip(clipData);
        ToastUtil.show(R.string.copy_suc);
    }

    /**
     * 如果已登录，注入 token 到指定 WebView
     */
    private static void injectTokenIfLoggedIn(WebView webView) {
        try {
            if (CommonAppConfig.getInstance().isLogin()) {
                String token = CommonAppConfig.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    JSONObject json = new JSONObject();
                    json.put("token", token);
                    json.put("islogin", "1");
                    String js = String.format("window.receiveJsonDataFromNativeLogin(%s)", json.toString());
                    webView.evaluateJavascript(js, null);
                }
            }
        } catch (Exception e) {
            L.e("MultiProcessWebViewActivity", "注入 token 失败: " + e.getMessage());
        }
    }
    /**
     * Reads the three extras. Missing booleans default to false, so a plain forward gives the
     * normal, non-popup page.
     */
    @Override
    protected void getIntentParams() {
        mUrl = getIntent().getStringExtra("url");
        mIsBgWhite = getIntent().getBooleanExtra("isBgWhite", false);
        mIsPopup = getIntent().getBooleanExtra("isPopup", false);
    }

    @Override
    protected boolean isStatusBarWhite() {
        // Gives a white status bar for the default background and a dark one when the page
        // background is white.
        return !mIsBgWhite;
    }

    @Override
    protected int getLayoutId() {
        // 弹出窗口使用特殊布局，其他使用原有逻辑
        if (mIsPopup) {
            return R.layout.activity_webview_popup;
        } else {
            // The layout choice depends on mIsPopup and mIsBgWhite, so those fields must be filled
            // before the layout is chosen.
            return mIsBgWhite ? R.layout.activity_webview_white : R.layout.activity_webview;
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @SuppressWarnings("deprecated")
    @Override
    protected void main() {
        // Clears web storage for every origin in this process before loading, so each opening
        // starts without saved page storage from earlier pages.
        WebStorage.getInstance().deleteAllData();
        // Final because the WebViewClient below captures it and sends it with each redirected
        // load.
        final Map<String, String> webviewHead = new HashMap<>();
        webviewHead.put("Referer", CommonAppConfig.HOST);
        View rootView = findViewById(R.id.rootView);
        mProgressBar = findViewById(R.id.progressbar);
        mWebView = findViewById(R.id.webview1);
        
        // 弹出窗口特殊处理：点击外部关闭
        if (mIsPopup) {
            // 点击关闭按钮关闭窗口
            View closeBtn = findViewById(R.id.btn_close_popup);
            if (closeBtn != null) {
                closeBtn.setOnClickListener(v -> finish());
            }
            // 点击背景关闭窗口
            if (rootView != null) {
                // A tap on the background closes the popup. Taps that the WebView consumes do not
                // reach this listener.
                rootView.setOnClickListener(v -> finish());
            }
        }

        // Uses the same core settings as setupWebView, without the database, cache-mode,
        // background and layer changes made there.
        WebSettings settings = mWebView.getSettings();
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        
        // 启用媒体播放（允许自动播放音频）
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 只有应用自带的本地页面可以从文件页面读文件、访问其他来源
        boolean appFilePage = mUrl != null && mUrl.startsWith("file:") && WebViewActivity.isAppPageUrl(this, mUrl);
        settings.setAllowFileAccessFromFileURLs(appFilePage);
        settings.setAllowUniversalAccessFromFileURLs(appFilePage);
        
        // 允许访问本地存储
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // 支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // 设置文本缩放
        settings.setTextZoom(100);
        // 混合内容：图片和音视频照常，HTTP 脚本不加载
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 清除缓存
        mWebView.clearCache(true);
        
        // 设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            // This override always returns true, so every navigation either runs natively or is
            // reloaded here through loadUrl with the Referer header and the converted URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlstr) {
                // 处理特殊URL scheme（copy, cash, tel等）
                L.e("MultiProcessWebView-------->" + urlstr);
                if (urlstr.startsWith("copy://")) {
                    String text = urlstr.substring(7);
                    if (!TextUtils.isEmpty(text)) {
                        copy(text);
                    }
                    return true;
                }
                if (urlstr.startsWith("copycode://")) {
                    String text = urlstr.substring(11);
                    if (!TextUtils.isEmpty(text)) {
                        copy(text);
                    }
                    return true;
                }
                if (urlstr.startsWith("cash://")) {
                    RouteUtil.forwardCash(mContext);
                    return true;
                }
                if (urlstr.startsWith("tel:")) {
                    String telList = urlstr.substring(4);
                    // Everything after "tel:" is passed on; forwardCallPhone does nothing when it
                    // is empty.
                    forwardCallPhone(telList);
                    return true;
                }
                // 其他来源的网页不在带原生接口的 WebView 里打开
                if (!WebViewActivity.isTrustedLink(MultiProcessWebViewActivity.this, urlstr, view.getUrl())) {
                    WebViewActivity.openOutside(MultiProcessWebViewActivity.this, urlstr);
                    return true;
                }
                
                // 转换 HTTP/HTTPS/file:///android_asset/webapp/ URL 使用更新后的 H5 资源（新目录）
                String finalUrl = convertToUpdatedH5Url(MultiProcessWebViewActivity.this, urlstr);
                // 对当前WebView进行重定向，避免产生堆栈
                view.loadUrl(finalUrl, webviewHead);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Calls on every page finish; the chrome client also updates the title when one is
                // received.
                setTitle(view.getTitle());
                // 应用自己的页面加载完成后，如果已登录，主动注入 token
                if (WebViewActivity.isAppPageUrl(MultiProcessWebViewActivity.this, url)) {
                    // The token is pushed only into pages that isAppPageUrl accepts, so other
                    // pages are not sent the login data.
                    injectTokenIfLoggedIn();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL 证书错误时取消加载
                handler.cancel();
            }
        });
        
        // 设置WebChromeClient（支持文件选择器）
        webChromeClient = new CustomWebChromeClient(this);
        // Stored in the field so permission results can reach the same instance that holds the
        // pending WebRTC request.
        mWebView.setWebChromeClient(webChromeClient);
        
        // 添加JavaScript接口（用于向web端发送数据）
        WebAppInterface webAppInterface = new WebAppInterface(this, mWebView, this);
        mWebView.addJavascriptInterface(webAppInterface, "AndroidBridge");

        // 添加Blob下载JavaScript接口
        mDownloadBlobFileJSInterface = new DownloadBlobFileJSInterface(this);
        mWebView.addJavascriptInterface(mDownloadBlobFileJSInterface, "Android");
        // http(s) downloads go to DownloadManager, and blob: URLs are handed to the page as
        // script. Other schemes such as data: are ignored.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.allowScanningByMediaScanner();

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Saves to the public Downloads folder. The file name is guessed from the URL, the
                // Content-Disposition header and the MIME type.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                downloadManager.enqueue(request);
            } else if (url.startsWith("blob:") ) {
                // Handle Blob URLs
                String filename = DownloadBlobFileJSInterface.blobFileName(url, contentDisposition, mimetype);
                // A blob exists only inside the page, so the script string built by
                // getBase64StringFromBlobUrl is run there by loading it into the WebView.
                mWebView.loadUrl(DownloadBlobFileJSInterface.getBase64StringFromBlobUrl(url, filename));
            }
        });
        
        // With no URL the view stays blank, but the bridges and clients remain set up.
        if (!TextUtils.isEmpty(mUrl)) {
            // 转换 HTTP/HTTPS/file:///android_asset/webapp/ URL 使用更新后的 H5 资源（新目录）
            String finalUrl = convertToUpdatedH5Url(this, mUrl);
            mWebView.loadUrl(finalUrl, webviewHead);
        }
    }

    /**
     * 转换 HTTP/HTTPS/file:///android_asset/webapp/ URL 使用更新后的 H5 资源（新目录）
     * 如果使用更新后的资源，转换为 file:///data/data/包名/files/webapp/index.html
     * 只对支持的网址路径添加
     * 
     * @param context 上下文
     * @param originalUrl 原始 URL（支持 http://、https:// 或 file:///android_asset/webapp/）
     * @return 转换后的 URL，如果没有更新或不支持则返回原 URL
     */
    private static String convertToUpdatedH5Url(Context context, String originalUrl) {
        // Returns originalUrl unchanged when it is empty, when shouldUseUpdatedH5Resources rejects
        // it, when no local index.html exists, or when its scheme is neither http(s) nor the asset
        // webapp path.
        L.e("MultiProcessWebViewActivity", "判断是否使用更新后的 H5 资源（新目录）" + originalUrl);
        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }
        
        // 检查是否指向支持的网址路径
        if (!shouldUseUpdatedH5Resources(originalUrl)) {
            return originalUrl;
        }
        
        // The local page lives under the app's internal files directory. Whether this file exists
        // alone decides whether any rewrite happens.
        File indexFile = new File(context.getFilesDir(), "webapp/index.html");
        if (indexFile.exists()) {
            String fragment = "";
            // 处理 HTTP/HTTPS URL（如 http://localhost:62271/h5/#/mine）
            if (originalUrl.startsWith("http://") || originalUrl.startsWith("https://")) {
                    // 提取 fragment（hash）部分，例如 #/mine
                    // 支持从 localhost 和外部 HTTPS URL 提取
                    int hashIndex = originalUrl.indexOf('#');
                    int queryIndex = originalUrl.indexOf('?');
                    
                    // For a '#' URL, everything from the '#' on is kept, so ".../h5/#/mine?x=1"
                    // becomes index.html followed by "#/mine?x=1".
                    if (hashIndex > 0) {
                        // 有 # 标识，提取 # 及其后面的所有内容（包括查询参数）
                        fragment = originalUrl.substring(hashIndex);
                        L.e("MultiProcessWebViewActivity", "从 HTTPS URL 提取 hash: " + fragment);
                    } else if (queryIndex > 0) {
                        // 有 ? 但没有 #，尝试从 /h5/ 路径提取路由
                        int h5Index = originalUrl.indexOf("/h5/");
                        // For the mall prefix that ends in "/h5/?token=abc", the route between
                        // "/h5/" and '?' is empty, so the fragment becomes "#?token=abc".
                        if (h5Index > 0) {
                            int routeStart = h5Index + 4; // "/h5/".length()
                            String route = originalUrl.substring(routeStart, queryIndex);
                            // 将路由转换为 hash 参数（作为查询参数）
                            fragment = "#" + route + originalUrl.substring(queryIndex);
                            L.e("MultiProcessWebViewActivity", "从 HTTPS URL 提取路由: " + fragment);
                        }
                    } else {
                        // 没有 # 和 ?，尝试从 /h5/ 路径提取路由
                        int h5Index = originalUrl.indexOf("/h5/");
                        // For ".../h5/mine" with no '#' or '?', the fragment becomes "#mine". A
                        // URL with none of '#', '?' or "/h5/" maps to plain index.html.
                        if (h5Index > 0) {
                            int routeStart = h5Index + 4; // "/h5/".length()
                            String route = originalUrl.substring(routeStart);
                            fragment = "#" + route;
                            L.e("MultiProcessWebViewActivity", "从 HTTPS URL 提取路由（无参数）: " + fragment);
                        }
                    }
                
                // Any accepted http(s) URL returns here with the local file, even when the
                // fragment is empty.
                String fileUrl = "file://" + indexFile.getAbsolutePath() + fragment;
                L.e("MultiProcessWebViewActivity", "转换 HTTPS 商城 URL: " + originalUrl + " -> " + fileUrl);
                return fileUrl;
            }
            // 处理 file:///android_asset/webapp/ URL
            else if (originalUrl.startsWith("file:///android_asset/webapp/")) {
                // 提取 fragment（hash）部分，例如 #/search 或 #/goodsDetail?id=123
                int hashIndex = originalUrl.indexOf('#');
                int queryIndex = originalUrl.indexOf('?');
                
                // ".../webapp/index.html#/goodsDetail?id=123" keeps "#/goodsDetail?id=123". A URL
                // with only a query keeps "?id=1" as a query, not as a hash.
                if (hashIndex > 0) {
                    // 有 # 标识，提取 # 及其后面的所有内容（包括查询参数）
                    fragment = originalUrl.substring(hashIndex);
                } else if (queryIndex > 0) {
                    // 有 ? 但没有 #，提取从 ? 开始的内容
                    fragment = originalUrl.substring(queryIndex);
                }
                
                String fileUrl = "file://" + indexFile.getAbsolutePath() + fragment;
                L.e("MultiProcessWebViewActivity", "转换 URL: " + originalUrl + " -> " + fileUrl);
                return fileUrl;
            }
        } else {
            L.e("MultiProcessWebViewActivity", "未找到更新后的 H5 资源，使用原始 URL");
        }
        
        // Reached when index.html is missing or when a URL accepted through the token check uses
        // another scheme, such as a file: URL that is not under the asset webapp path.
        return originalUrl;
    }
    
    /**
     * 判断是否指向支持的网址路径：
     * 1. file:///android_asset/webapp/ 开头
     * 2. 商城 H5 地址（?token=）开头
     * 3. 已登录且包含当前 token
     */
    private static boolean shouldUseUpdatedH5Resources(String originalUrl) {
        // Three checks run in order, and the first match returns true. Only the third depends on
        // login state.
        if (TextUtils.isEmpty(originalUrl)) {
            return false;
        }
        
        // 检查 file:///android_asset/webapp/ 路径
        if (originalUrl.startsWith("file:///android_asset/webapp/")) {
            L.e("MultiProcessWebViewActivity", "检测到 android_asset 商城页面 URL: " + originalUrl);
            return true;
        }
        
        // 检查 HTTPS 商城 URL（支持登录后跳转回来的情况）
        if (originalUrl.startsWith("https://app.mall.example/h5/?token=")) {
            L.e("MultiProcessWebViewActivity", "检测到商城页面 URL: " + originalUrl);
            return true;
        }
        
        // 检查是否包含 token 参数（用户已登录，可能是从商城跳转后登录）
        // 只要用户已登录且 URL 包含 token，就认为可能是商城页面
        if (CommonAppConfig.getInstance().isLogin()) {
            String token = CommonAppConfig.getInstance().getToken();
            if (!TextUtils.isEmpty(token) && originalUrl.contains(token)) {
                L.e("MultiProcessWebViewActivity", "检测到包含 token 的商城页面 URL");
                return true;
            }
        }
        
        // For example, a logged-out user's link to an unrelated site returns false and loads as it
        // is.
        return false;
    }



    /**
     * Copies text to the clipboard as plain text labelled "text" and shows the shared success
     * toast.
     */
    private void copy(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        cm.setPrimaryClip(clipData);
        ToastUtil.show(R.string.copy_suc);
    }

    /**
     * Dials only when CALL_PHONE is already granted. Otherwise it asks for the permission under
     * code 300, which onRequestPermissionsResult does not handle, so that result starts no dial.
     */
    private void forwardCallPhone(String telList) {
        if (!TextUtils.isEmpty(telList)) {
            if (ContextCompat.checkSelfPermission(MultiProcessWebViewActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telList));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(MultiProcessWebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 300);
            }
        }
    }
    
    /**
     * 如果已登录，主动注入 token 到 WebView（页面加载完成后调用）
     */
    private void injectTokenIfLoggedIn() {
        try {
            if (CommonAppConfig.getInstance().isLogin()) {
                String token = CommonAppConfig.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    JSONObject json = new JSONObject();
                    json.put("token", token);
                    json.put("islogin", "1");
                    // The template's %s receives the JSON text, so the page function gets an
                    // object with "token" and "islogin" set to "1".
                    sendJsonDataToWeb(json,"window.receiveJsonDataFromNativeLogin(%s)");
                    // 如果用户已登录，主动发送登录信息到 web 端
                    L.e("MultiProcessWebViewActivity", "Muil页面加载完成，主动注入 token");
                } else {
                    L.e("MultiProcessWebViewActivity", "页面加载完成，已登录但 token 为空");
                }
            } else {
                L.e("MultiProcessWebViewActivity", "页面加载完成，未登录状态");
            }
        } catch (Exception e) {
            L.e("MultiProcessWebViewActivity", "注入 token 失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 在 WebView 线程中调用指定的 JS 函数并传入 JSON 数据
     */
    private void sendJsonDataToWeb(JSONObject jsonData, String jsFunction) {
        // Posting queues the script on the view's UI thread, where evaluateJavascript must run. A
        // null view sends nothing.
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    String javascript = String.format(jsFunction, jsonData.toString());
                         evaluateJavascriptSafe(javascript);
                }
            });
        }
    }

    private void evaluateJavascriptSafe(String javascript) {
            // Passing null for the result callback means the script's return value is discarded.
            mWebView.evaluateJavascript(javascript, null);
    }
    
    /**
     * 打开图片选择器Activity
     */
    private void openImageChooserActivity(final ValueCallback<Uri> uploadMsg) {
        // Opens a chooser of image pickers over external media images. The result comes back in
        // onActivityResult under CAMERA_PERMISSION_REQUEST.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, WordUtil.getString(R.string.choose_flie)), CAMERA_PERMISSION_REQUEST);
    }
    
    /**
     * 创建文件选择器Intent
     */
    private Intent createFileChooserIntent(WebChromeClient.FileChooserParams fileChooserParams) {
        // Limits the chooser to openable images, whatever accept types the page gave.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        
        // 支持相机拍摄
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent = Intent.createChooser(intent, "选择图片");
        
        // 如果有相机应用，添加相机选项
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // 创建临时文件用于保存拍摄的图片
            File photoFile = null;
            try {
                // Creates an empty placeholder file before capture, so the camera has a target to
                // write into.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("MultiProcessWebView", "创建图片文件失败", ex);
            }
            
            if (photoFile != null) {
                // The authority must match the FileProvider declared as package name plus
                // ".fileprovider". Without a file, the camera option is still offered with no
                // output target.
                Uri photoURI = FileProvider.getUriForFile(this, 
                    getPackageName() + ".fileprovider", 
                    photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            return chooserIntent;
        }
        
        return intent;
    }
    
    /**
     * 创建图片文件
     */
    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_", and createTempFile adds
        // random digits and ".jpg". handleCameraResult filters on that prefix and suffix.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Both the image picker and the file chooser return under this code.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (filePathCallback != null) {
                    Uri[] results = null;
                    
                    // Picker results carry a data URI or ClipData. A camera given EXTRA_OUTPUT may
                    // return no data at all, which routes to handleCameraResult.
                    if (data != null && (data.getDataString() != null || data.getClipData() != null)) {
                        // 来自文件选择器或相机的结果
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        
                        if (clipData != null) {
                            // 多选情况
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                results[i] = clipData.getItemAt(i).getUri();
                            }
                        } else if (dataString != null) {
                            // 单选情况
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    } else {
                        // 相机拍摄的情况（没有返回数据）- 查找最新的相机图片文件
                        results = handleCameraResult();
                    }
                    
                    // The callback is invoked once and dropped, so a later onShowFileChooser
                    // starts from an empty slot.
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            } else {
                // 用户取消了选择
                if (filePathCallback != null) {
                    // On cancel the page still gets null, which releases its file input for
                    // another try.
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }
    
    /**
     * 处理相机拍摄的结果
     */
    private Uri[] handleCameraResult() {
        try {
            // 查找最新的相机拍摄的图片
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // External files may be unavailable, in which case null is returned.
            if (storageDir != null && storageDir.exists()) {
                // 没拍成的空占位文件不算
                File[] files = storageDir.listFiles((dir, name) -> 
                    name.startsWith("JPEG_") && name.endsWith(".jpg") && new File(dir, name).length() > 0);
                
                if (files != null && files.length > 0) {
                    // 按修改时间排序，获取最新的文件
                    Arrays.sort(files, (f1, f2) -> 
                        Long.compare(f2.lastModified(), f1.lastModified()));
                    
                    File latestFile = files[0];
                    Uri photoUri = FileProvider.getUriForFile(this, 
                        getPackageName() + ".fileprovider", latestFile);
                    return new Uri[]{photoUri};
                }
            }
        } catch (Exception e) {
            Log.e("MultiProcessWebView", "处理相机结果失败", e);
        }
        return null;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, as when the dialog is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，通知WebChromeClient
                webChromeClient.onCameraPermissionGranted();
            } else {
                // 权限被拒绝
                webChromeClient.onCameraPermissionDenied();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is removed from its parent before destroy so no detached parent still holds
            // it.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            // Cleared so onBackPressed and sendJsonDataToWeb see a null view after destruction.
            mWebView = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when no history
        // is left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * 自定义WebChromeClient，处理标题、进度、文件选择、权限请求和全屏视频
     */
    private class CustomWebChromeClient extends android.webkit.WebChromeClient {
        /**
         * The activity used for permission checks, toasts, window flags and orientation.
         */
        private Activity activity;
        /**
         * The WebRTC request waiting for the camera permission result. It is answered once and
         * then cleared.
         */
        private PermissionRequest permissionRequest;
        /**
         * The resources to grant once the camera is allowed: video alone, or video plus audio.
         */
        private String[] grantResources;
        
        public CustomWebChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Unlike setupWebView's client, this never makes the bar visible again after it hides
            // at 100.
            if (progress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setProgress(progress);
            }
        }

        public void openFileChooser( ValueCallback<Uri> valueCallback) {
            openImageChooserActivity(valueCallback);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            openImageChooserActivity(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openImageChooserActivity(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier callback still pending is answered with null first, so it is not left
            // waiting when it is replaced.
            if (MultiProcessWebViewActivity.this.filePathCallback != null) {
                MultiProcessWebViewActivity.this.filePathCallback.onReceiveValue(null);
            }
            MultiProcessWebViewActivity.this.filePathCallback = filePathCallback;

            Intent intent = createFileChooserIntent(fileChooserParams);
            try {
                // Returning true promises the callback will be invoked, and onActivityResult does
                // that when the chooser returns.
                startActivityForResult(intent, CAMERA_PERMISSION_REQUEST);
            } catch (ActivityNotFoundException e) {
                MultiProcessWebViewActivity.this.filePathCallback = null;
                Toast.makeText(activity, "无法打开文件选择器", Toast.LENGTH_SHORT).show();
                // Returning false after clearing the slot tells the WebView the chooser was not
                // handled.
                return false;
            }
            return true;
        }
        
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // 处理WebRTC权限请求
            this.permissionRequest = request;
            // Scans the requested resources. Other types, such as protected media, are ignored and
            // not granted.
            boolean needCamera = false;
            boolean needRecordAudio = false;
            for (String resource : request.getResources()) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    needCamera = true;
                } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                    needRecordAudio = true;
                }
            }
            
            // Audio is granted without any OS permission check here. A request with neither camera
            // nor audio is denied outright.
            if (!needCamera) {
                if (needRecordAudio) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                } else {
                    request.deny();
                }
                return;
            }
            // For example, a call asking for video and audio while CAMERA is held grants both at
            // once.
            grantResources = needRecordAudio
                    ? new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}
                    : new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) 
                == PackageManager.PERMISSION_GRANTED) {
                request.grant(grantResources);
            } else {
                // 请求相机权限
                ActivityCompat.requestPermissions(activity, 
                    new String[]{Manifest.permission.CAMERA}, 
                    CAMERA_PERMISSION_REQUEST);
            }
        }
        
        public void onCameraPermissionGranted() {
            // 权限授予后，通知WebView权限已授予
            if (permissionRequest != null) {
                // A duplicate grant callback does nothing, because the request is cleared after
                // its first answer.
                permissionRequest.grant(grantResources);
                permissionRequest = null;
            }
        }
        
        public void onCameraPermissionDenied() {
            // 权限被拒绝，通知WebView
            if (permissionRequest != null) {
                permissionRequest.deny();
                permissionRequest = null;
            }
        }

        /**
         * Full-screen video state, kept between onShowCustomView and onHideCustomView.
         */
        private  View customView;
        private  int originalOrientation;
        private FrameLayout fullscreenContainer;
        private  CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // 保存原始方向
            originalOrientation = activity.getRequestedOrientation();

            // Saves the page's orientation first, then forces portrait and hides the status bar
            // while the video is full screen.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置全屏时的方向
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
           
  
            // 初始化 fullscreenContainer
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            // A black container on the decor view covers the whole window, including the activity
            // layout beneath it.
            fullscreenContainer = new FrameLayout(activity);
            fullscreenContainer.setBackgroundColor(Color.BLACK);
            decor.addView(fullscreenContainer);
    
            // 将自定义视图添加到 fullscreenContainer
            customView = view;
            customView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullscreenContainer.addView(customView);
    
            // 保存回调
            this.customViewCallback = callback;
        }
    
        @Override
        public void onHideCustomView() {
            // A hide without a matching show, or a second hide, returns here without touching the
            // window.
            if (customView == null) {
                return;
            }
    
            // 恢复原始方向
            activity.setRequestedOrientation(originalOrientation);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            if (customViewCallback != null) {
                // Telling the WebView the custom view is gone lets it move the video back into the
                // page.
                customViewCallback.onCustomViewHidden();
            }
        }


    }
}
