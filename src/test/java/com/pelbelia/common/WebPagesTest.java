/*
 * Drives the in-app web page host through Robolectric against a local test server. Pages are
 * opened in one of two ways: by building the activity from the intent that a forward helper
 * starts, or by setting up a WebView directly. The test then invokes the WebView's client, chrome
 * client, download listener and bridge objects by hand through ShadowWebView, and checks the
 * loads, started intents, clipboard, toasts and files that result. Each test starts its own server
 * in setUp and stops it in tearDown. Asynchronous results are awaited with Wait.until or
 * Wait.settle before asserting.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelbelia.FailedLoad;
import com.pelbelia.MediaRequest;
import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.activity.CashActivity;
import com.pelbelia.common.activity.MultiProcessWebViewActivity;
import com.pelbelia.common.activity.ScanNewActivity;
import com.pelbelia.common.activity.WebAppInterface;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Held so tearDown stops the same instance setUp started; tests also pass it to
     * TestServer.login and read its url() for download links.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pops the next started intent, so successive calls walk through the activities started from
     * that activity in order and return null once none remain, which the file-link check relies
     * on.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Runs the real forward helper, then builds the page from exactly the intent it started, so
     * the page sees the extras a real caller would produce; that intent is consumed from the queue
     * on the way.
     */
    private static MultiProcessWebViewActivity open(Activity from, String url) {
        MultiProcessWebViewActivity.forward(from, url);
        return Robolectric.buildActivity(MultiProcessWebViewActivity.class, started(from)).setup().get();
    }

    /**
     * Shadow of the page's webview1, which exposes the last loaded URL, its headers, the last
     * evaluated script and the installed clients.
     */
    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview1));
    }

    /**
     * Reads the text of the first clip item; it fails with an exception if nothing has been copied
     * yet, so it is only called after a copy scheme has been handled.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void forwardOpensThePageHostWithItsUrlAndHandlesItsSchemes() {
        // Logging in as user 1001 is what makes forward append the uid and token: "page?id=3"
        // becomes "page?id=3&uid=1001&token=token1001".
        TestServer.login(server, "1001");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.forward(from, CommonAppConfig.HOST + "/appapi/page?id=3");
        Intent intent = started(from);
        assertEquals(MultiProcessWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CommonAppConfig.HOST + "/appapi/page?id=3&uid=1001&token=token1001", intent.getStringExtra("url"));

        // The page must load the URL from the extra, send HOST as the Referer header, and expose a
        // bridge under the name AndroidBridge.
        MultiProcessWebViewActivity page = Robolectric.buildActivity(MultiProcessWebViewActivity.class, intent).setup().get();
        ShadowWebView web = web(page);
        assertEquals(intent.getStringExtra("url"), web.getLastLoadedUrl());
        assertEquals(CommonAppConfig.HOST, web.getLastAdditionalHttpHeaders().get("Referer"));
        assertNotNull(web.getJavascriptInterface("AndroidBridge"));

        WebView view = page.findViewById(R.id.webview1);
        // A finished load of an unrelated page must inject nothing; Wait.settle lets pending work
        // run first, so the null check cannot pass merely because injection had not happened yet.
        web.getWebViewClient().onPageFinished(view, "https://example.org/other");
        Wait.settle();
        assertNull(web.getLastEvaluatedJavascript());
        // Once the bundled webapp index finishes, the login data is pushed in by script; comparing
        // the length and the token substring instead of the whole string leaves the order of the
        // two JSON fields unpinned.
        web.getWebViewClient().onPageFinished(view, "file:///android_asset/webapp/index.html");
        Wait.until(() -> web.getLastEvaluatedJavascript() != null);
        assertEquals("window.receiveJsonDataFromNativeLogin({\"token\":\"token1001\",\"islogin\":\"1\"})".length(),
                web.getLastEvaluatedJavascript().length());
        assertTrue(web.getLastEvaluatedJavascript().contains("\"token\":\"token1001\""));

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "copy://ABC123"));
        assertEquals("ABC123", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        web.getWebViewClient().shouldOverrideUrlLoading(view, "cash://");
        assertEquals(CashActivity.class.getName(), started(page).getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
        Intent dial = started(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // 同源链接原地打开，其他网页交给浏览器，本地文件不打开
        String next = CommonAppConfig.HOST + "/appapi/next";
        // A same-host link is loaded inside the WebView itself, so the last loaded URL changes to
        // it.
        web.getWebViewClient().shouldOverrideUrlLoading(view, next);
        assertEquals(next, web.getLastLoadedUrl());
        // An external https link is handed out as an ACTION_VIEW intent, while the local file link
        // is neither loaded nor started; that is why the last URL stays at next and only one
        // intent is queued.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/next");
        web.getWebViewClient().shouldOverrideUrlLoading(view, "file:///sdcard/Download/a.html");
        assertEquals(next, web.getLastLoadedUrl());
        Intent browser = started(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/next", browser.getDataString());
        assertNull(started(page));
        // Back steps through WebView history while it can go back, and finishes the activity only
        // when it cannot.
        web.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageDownloadsAreSavedOverHttpAndFromBlobs() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MultiProcessWebViewActivity page = open(from, "https://example.org/files");
        ShadowWebView web = web(page);
        // An ordinary HTTP download is passed to DownloadManager as exactly one request for the
        // same URL.
        web.getDownloadListener().onDownloadStart(server.url() + "/files/avatar/1001.png", "ua", "", "image/png", 10);
        android.app.DownloadManager dm = (android.app.DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        android.app.DownloadManager.Request request = shadowOf(dm).getRequest(0) != null ? shadowOf(dm).getRequest(0) : shadowOf(dm).getRequest(1);
        assertEquals(server.url() + "/files/avatar/1001.png", ((org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(request)).getUri().toString());

        // For a blob URL the listener loads a javascript: URL into the page instead, carrying the
        // file name taken from the filename query parameter.
        web.getDownloadListener().onDownloadStart("blob:https://example.org/5f1c?filename=note.txt", "ua", "", "text/plain", 2);
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:") && web.getLastLoadedUrl().contains("'note.txt'"));
        ((com.pelbelia.common.interfaces.DownloadBlobFileJSInterface) web.getJavascriptInterface("Android")).getBase64FromBlobData("data:text/plain;base64,aGk=", "note.txt");
        // The test calls the Android bridge's getBase64FromBlobData directly with a data URL; its
        // base64 body is decoded and written to the public Downloads folder under the given name,
        // yielding "hi".
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "note.txt");
        assertEquals("hi", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
        // When the URL has no filename parameter, the name is taken from the Content-Disposition
        // header instead.
        web.getDownloadListener().onDownloadStart("blob:https://example.org/5f1d", "ua", "attachment; filename=\"report.pdf\"", "application/pdf", 2);
        assertTrue(web.getLastLoadedUrl().contains("'report.pdf'"));
    }

    @Test
    public void pageMediaRequestsAndCameraShotsReachThePage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MultiProcessWebViewActivity page = open(from, "file:///android_asset/webapp/index.html");
        ShadowWebView web = web(page);
        // With CAMERA granted, a video-plus-audio request is granted both resources and an
        // audio-only request is granted just audio; MediaRequest records the granted resources
        // joined by commas.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE, audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        MediaRequest both = new MediaRequest(video, audio), mic = new MediaRequest(audio);
        web.getWebChromeClient().onPermissionRequest(both);
        web.getWebChromeClient().onPermissionRequest(mic);
        assertEquals(video + "," + audio, both.answer);
        assertEquals(audio, mic.answer);

        // 相机返回不带数据的结果：取最新拍下的照片，空的占位文件不算
        File pictures = page.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // One real shot with content, and one empty file whose modified time is 5000 ms later; the
        // chooser must still return the non-empty shot, so recency alone does not decide.
        File shot = new File(pictures, "JPEG_1_.jpg");
        java.nio.file.Files.write(shot.toPath(), new byte[]{1, 2, 3});
        File placeholder = new File(pictures, "JPEG_2_.jpg");
        assertTrue(placeholder.createNewFile() && placeholder.setLastModified(shot.lastModified() + 5000));
        // A one-element array lets the lambda store the URIs that the chooser callback receives.
        Uri[][] chosen = new Uri[1][];
        web.getWebChromeClient().onShowFileChooser(page.findViewById(R.id.webview1), value -> chosen[0] = value, null);
        // The camera answers RESULT_OK with an empty intent carrying no data, which forces the
        // lookup in the pictures folder.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(String.valueOf(chosen[0][0]).endsWith("/JPEG_1_.jpg"));
    }

    @Test
    public void whiteAndPopupFormsUseTheirLayouts() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The boolean overload opens the white form, whose root background is opaque white
        // (0xFFFFFFFF in ARGB).
        WebViewActivity.forward(from, "https://example.org/a", true);
        MultiProcessWebViewActivity white = Robolectric.buildActivity(MultiProcessWebViewActivity.class, started(from)).setup().get();
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) white.findViewById(R.id.rootView).getBackground()).getColor());

        // The popup form loads its URL and finishes when its close button is clicked.
        WebViewActivity.forwardPopup(from, "https://example.org/b");
        MultiProcessWebViewActivity popup = Robolectric.buildActivity(MultiProcessWebViewActivity.class, started(from)).setup().get();
        assertEquals("https://example.org/b", web(popup).getLastLoadedUrl());
        popup.findViewById(R.id.btn_close_popup).performClick();
        assertTrue(popup.isFinishing());

        // forwardNoArgs puts the URL into the url extra exactly as given.
        WebViewActivity.forwardNoArgs(from, "https://example.org/c");
        assertEquals("https://example.org/c", started(from).getStringExtra("url"));
    }

    @Test
    public void bundledH5UrlsMoveToTheDownloadedCopyOnceItExists() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The part after # carries the page route and query, and it must survive the switch to the
        // downloaded copy below.
        String bundled = "file:///android_asset/webapp/index.html#/pages/goods?id=5";
        MultiProcessWebViewActivity app = open(from, bundled);
        assertEquals(bundled, web(app).getLastLoadedUrl());
        // While only the bundled asset exists, the URL loads unchanged and the WebView allows
        // universal access from file URLs.
        assertTrue(((WebView) app.findViewById(R.id.webview1)).getSettings().getAllowUniversalAccessFromFileURLs());

        // Writing filesDir/webapp/index.html creates a downloaded copy; a new page opened with the
        // same asset URL then loads that file and keeps the "#/pages/goods?id=5" part.
        File webapp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp");
        webapp.mkdirs();
        try (FileWriter w = new FileWriter(new File(webapp, "index.html"))) {
            w.write("<html></html>");
        }
        String loaded = web(open(from, bundled)).getLastLoadedUrl();
        assertEquals("file://" + webapp.getAbsolutePath() + "/index.html#/pages/goods?id=5", loaded);
        // A remote page gets neither file-URL access setting and uses compatibility mode for mixed
        // content.
        MultiProcessWebViewActivity other = open(from, "https://example.org/other");
        assertEquals("https://example.org/other", web(other).getLastLoadedUrl());
        WebSettings settings = ((WebView) other.findViewById(R.id.webview1)).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
    }

    @Test
    public void setupWebViewGivesAnEmbeddedPageTheSameHost() {
        // A plain FragmentActivity hosts the WebView, showing that setupWebView works outside the
        // page activity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        // Only the loadUrl(url, headers) overload is counted; the initial load from setupWebView
        // makes the count 1 before any retry.
        int[] loads = new int[1];
        WebView view = new WebView(host) {
            @Override
            public void loadUrl(String url, java.util.Map<String, String> headers) {
                loads[0]++;
                super.loadUrl(url, headers);
            }
        };
        host.setContentView(view);
        MultiProcessWebViewActivity.setupWebView(host, view, new ProgressBar(host), "https://example.org/embedded");
        ShadowWebView web = shadowOf(view);
        assertEquals("https://example.org/embedded", web.getLastLoadedUrl());
        assertEquals(CommonAppConfig.HOST, web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.getJavascriptInterface("AndroidBridge") instanceof WebAppInterface);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "copycode://X9"));
        assertEquals("X9", clip());

        // 加载超时或出错后自动重载，最多三次；点开链接后重新计数
        WebViewClient client = web.getWebViewClient();
        // Each onPageStarted followed by a 4 s idle lets the load timeout fire; five rounds
        // produce only three reloads, so the count goes from 1 to 4.
        for (int i = 0; i < 5; i++) {
            client.onPageStarted(view, "https://example.org/embedded", null);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        }
        assertEquals(4, loads[0]);
        // A clicked link returns false, so the WebView loads it itself without using the counted
        // overload, and the retry budget starts over.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/embedded/2"));
        // Five load errors with a 2 s idle each again yield three reloads, 4 + 3 = 7.
        for (int i = 0; i < 5; i++) {
            client.onReceivedError(view, FailedLoad.of("https://example.org/embedded/2"), FailedLoad.OFFLINE);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        assertEquals(7, loads[0]);

        // 渲染进程崩溃后不再用这个 WebView
        assertTrue(client.onRenderProcessGone(view, new android.webkit.RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        assertNull(view.getParent());
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void webViewActivityRegistersTheBridgeSharesAndScans() {
        // The share link checked below ends in uid 1001, which comes from this login.
        TestServer.login(server, "1001");
        loadConfigAndUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "https://example.org/agent");
        // WebViewActivity is launched directly with a url extra rather than through forward.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = web(page);
        assertEquals("https://example.org/agent", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("AndroidBridge") instanceof WebAppInterface);
        // Only the AndroidBridge name is registered; AndroidBridge1 stays absent.
        assertNull(web.getJavascriptInterface("AndroidBridge1"));

        WebView view = page.findViewById(R.id.webview1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MediaRequest both = new MediaRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        web.getWebChromeClient().onPermissionRequest(both);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE + "," + PermissionRequest.RESOURCE_AUDIO_CAPTURE, both.answer);
        web.getDownloadListener().onDownloadStart("blob:https://example.org/5f1d", "ua", "attachment; filename=\"report.pdf\"", "application/pdf", 2);
        assertTrue(web.getLastLoadedUrl().contains("'report.pdf'"));
        // A link to another host is handed out as a started intent whose data is that URL.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x");
        assertEquals("https://other.example/x", started(page).getDataString());
        web.getWebViewClient().shouldOverrideUrlLoading(view, "agentshare://");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment share = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("CommonShareDialogFragment");
        // The link button copies HtmlConfig.MAKE_MONEY_SHARE followed by the uid, here with "1001"
        // appended.
        share.getDialog().findViewById(R.id.btn_share_link).performClick();
        assertEquals(HtmlConfig.MAKE_MONEY_SHARE + "1001", clip());

        web.getWebViewClient().shouldOverrideUrlLoading(view, "agentshare://");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        share = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("CommonShareDialogFragment");
        // The other share button starts an intent that wraps an inner intent in EXTRA_INTENT, and
        // the inner intent's EXTRA_TEXT carries the invitation text.
        share.getDialog().findViewById(R.id.btn_share_wx).performClick();
        Intent sent = started(page);
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("邀请你一起来看短剧"));

        // startScan opens ScanNewActivity for a result; the text returned in EXTRA_RESULT is
        // pushed into the page as {"result":...} through receiveJsonDataFromNative.
        page.startScan("cb", null);
        android.content.Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ScanNewActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanNewActivity.EXTRA_RESULT, "QR-42"));
        Wait.until(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().contains("QR-42"));
        assertEquals("window.receiveJsonDataFromNative({\"result\":\"QR-42\"})", web.getLastEvaluatedJavascript());

        web.getWebViewClient().shouldOverrideUrlLoading(view, "userreport://");
        assertTrue(page.isFinishing());
    }

    /**
     * Requests the app config and waits until it is stored, then installs a user with only an
     * avatar thumbnail set; the share dialogs in the bridge test are opened after this has run.
     */
    private static void loadConfigAndUser() {
        com.pelbelia.common.http.CommonHttpUtil.getConfig();
        Wait.until(() -> CommonAppConfig.getInstance().getConfig() != null);
        com.pelbelia.common.bean.UserBean u = new com.pelbelia.common.bean.UserBean();
        u.setAvatarThumb("http://127.0.0.1/a.png");
        CommonAppConfig.getInstance().setUserBean(u);
    }

    @Test
    public void cashScreenShowsTheBalanceAndSendsAWithdrawal() {
        TestServer.login(server, "1001");
        // The balance loads as 88.00; asking for 100 exceeds it and is refused with a toast, while
        // asking for 8 succeeds and the shown balance drops to 80.00 (88 − 8).
        CashActivity cash = Robolectric.buildActivity(CashActivity.class).setup().get();
        android.widget.TextView balance = cash.findViewById(R.id.balance);
        Wait.until(() -> "88.00".contentEquals(balance.getText()));
        ((android.widget.EditText) cash.findViewById(R.id.money)).setText("100");
        cash.findViewById(R.id.btn_cash).performClick();
        Wait.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        ((android.widget.EditText) cash.findViewById(R.id.money)).setText("8");
        cash.findViewById(R.id.btn_cash).performClick();
        Wait.until(() -> "80.00".contentEquals(balance.getText()));
    }
}
