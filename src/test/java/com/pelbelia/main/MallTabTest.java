/*
 * Exercises MainActivity's mall tab, a WebView page, with user 1001 logged in on a local test
 * server. openMall builds a visible MainActivity and clicks the second bottom tab. Tests then
 * drive the page's side directly through Robolectric's ShadowWebView, calling the installed
 * WebViewClient, WebChromeClient, download listener and AndroidBridge JavaScript interface, and
 * read back what the app loaded or evaluated. The last two tests cover offline H5 package updates,
 * one served by a local HttpServer with a truncated zip. tearDown ends the activity's lifecycle
 * before stopping the server.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelbelia.FailedLoad;
import com.pelbelia.MediaRequest;
import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.activity.ScanNewActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.WebAppInterfaceMain;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.LiveAudienceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.pelbelia.common.manager.H5ResourceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MallTabTest {

    private StandInServer server;
    /**
     * Stays null when a test fails before openMall, hence the null check in tearDown.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Logging in before the activity is built is why the first loaded URL carries token1001.
        TestServer.login(server, "1001");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private MainActivity openMall() {
        // Also kept in the field so tearDown can pause, stop and destroy it.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        ((LinearLayout) main.findViewById(R.id.bottom)).getChildAt(1).performClick();
        return main;
    }

    private static WebView webView(Activity a) {
        return a.findViewById(R.id.webview);
    }

    /**
     * Only the most recent evaluation is visible, so a matching script that is overwritten before
     * the wait checks it is missed; the whole script is returned.
     */
    private static String sent(ShadowWebView web, String part) {
        Wait.until(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().contains(part));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void mallTabLoadsTheBundledAppAndPassesBackResultsAndErrors() {
        MainActivity main = openMall();
        WebView view = webView(main);
        ShadowWebView web = shadowOf(view);
        // The bundled page comes from assets, with the login token in the hash query.
        assertEquals("file:///android_asset/webapp/index.html#/?token=token1001", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("AndroidBridge") instanceof WebAppInterfaceMain);

        // The shadow loads nothing, so onPageFinished is called by hand; the app then pushes login
        // data containing the token through receiveJsonDataFromNativeLogin.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertTrue(sent(web, "receiveJsonDataFromNativeLogin").contains("token1001"));

        web.getWebViewClient().shouldOverrideUrlLoading(view, "cash://");
        assertEquals("com.pelbelia.common.activity.CashActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The one-element array lets the lambda store the chosen Uris for the assertion.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // The chooser shows a picker dialog; the gallery button starts an activity for result, and
        // feeding back RESULT_OK with a data Uri hands that Uri to the page's callback.
        web.getWebChromeClient().onShowFileChooser(view, callback, null);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/3");
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, chosen[0][0]);

        // With history, back goes back inside the WebView; without it the activity returns to the
        // home tab instead of finishing.
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_home).getVisibility());
        assertTrue(!main.isFinishing());

        // Each failure is followed by two seconds of looper time so any delayed retry runs before
        // the next error; after four failures the error view shows.
        for (int i = 0; i < 4; i++) {
            web.getWebViewClient().onReceivedError(view, FailedLoad.of(web.getLastLoadedUrl()), FailedLoad.OFFLINE);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void pageMediaRequestsAndBlobDownloadsAreAnswered() {
        MainActivity main = openMall();
        WebView view = webView(main);
        ShadowWebView web = shadowOf(view);
        // Only CAMERA is granted, yet each request below is answered with exactly the resources it
        // asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE, audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        MediaRequest both = new MediaRequest(video, audio), mic = new MediaRequest(audio), camera = new MediaRequest(video);
        for (MediaRequest r : new MediaRequest[]{both, mic, camera}) web.getWebChromeClient().onPermissionRequest(r);
        // answer holds the granted resources comma-joined in request order: video then audio for
        // both.
        assertEquals(video + "," + audio, both.answer);
        assertEquals(audio, mic.answer);
        assertEquals(video, camera.answer);

        // For a blob: URL the app loads a javascript: URL into the page, quoting the filename
        // taken from the Content-Disposition header.
        web.getDownloadListener().onDownloadStart("blob:file:///5f1d", "ua", "attachment; filename=\"order.pdf\"", "application/pdf", 2);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:") && web.getLastLoadedUrl().contains("'order.pdf'"));
    }

    @Test
    public void bridgeAnswersThePageAndOpensWhatItAsks() {
        MainActivity main = openMall();
        ShadowWebView web = shadowOf(webView(main));
        WebAppInterfaceMain bridge = (WebAppInterfaceMain) web.getJavascriptInterface("AndroidBridge");
        // The bridge reports the login made in setUp.
        assertEquals("token1001", bridge.getToken());
        assertEquals("1001", bridge.getUid());
        assertTrue(bridge.isLogin());

        // A liveroom request for id 1003 starts LiveAudienceActivity with isShow set; the start
        // happens asynchronously, hence the wait on peek.
        bridge.getWebDataCommon("liveroom", "1003");
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getBooleanExtra("isShow", false));

        bridge.getWebDataPay("pay_ali", "biz=1");
        // The Alipay request fails here, and the page receives code -1 through
        // receiveJsonDataFromNative.
        assertEquals("window.receiveJsonDataFromNative({\"code\":\"-1\"})", sent(web, "code"));

        bridge.launchWechatMiniProgram("gh_1", "pages/index");
        // Without WeChat installed the mini-program launch only toasts, as on the login chooser.
        assertEquals("请先安装微信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLogoutLeavesTheAppLoggedOutAndReloadsWithoutAToken() {
        MainActivity main = openMall();
        ShadowWebView web = shadowOf(webView(main));
        ((WebAppInterfaceMain) web.getJavascriptInterface("AndroidBridge")).getWebData("logout");
        Wait.until(() -> web.getLastLoadedUrl().endsWith("token="));
        assertFalse(CommonAppConfig.getInstance().isLogin());
        assertFalse(com.tencent.qcloud.tim.push.TIMPushManager.getInstance().isRegistered());
    }

    @Test
    public void switchingToALinkedAccountLoadsItsInfoAndToken() {
        MainActivity main = openMall();
        ShadowWebView web = shadowOf(webView(main));
        WebAppInterfaceMain bridge = (WebAppInterfaceMain) web.getJavascriptInterface("AndroidBridge");
        // Switches to the account for 13800000002 with country code 86; the nickname changing
        // marks the end, after which uid 1002 and a reload with 1002's token are checked.
        bridge.getWebDataParams("switchUser", "13800000002", "86");
        Wait.until(() -> "阿强".equals(bridge.getNickname()));
        assertEquals("1002", CommonAppConfig.getInstance().getUid());
        assertTrue(web.getLastLoadedUrl().endsWith("token=" + server.tokens.get("1002")));
    }

    @Test
    public void pageScanGoesThroughTheScannerAndBackToThePage() throws Exception {
        MainActivity main = openMall();
        ShadowWebView web = shadowOf(webView(main));
        WebAppInterfaceMain bridge = (WebAppInterfaceMain) web.getJavascriptInterface("AndroidBridge");
        // JavaScript interface methods run off the main thread, so startScan is called from a
        // separate thread; join ensures it returned before the wait.
        Thread bridgeThread = new Thread(() -> bridge.startScan("onScan", "qr_code"));
        bridgeThread.start();
        bridgeThread.join();
        Wait.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanNewActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result is delivered under EXTRA_RESULT and forwarded to the page as a
        // result JSON.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanNewActivity.EXTRA_RESULT, "CODE-9"));
        assertEquals("window.receiveJsonDataFromNative({\"result\":\"CODE-9\"})", sent(web, "CODE-9"));
    }

    @Test
    public void newerH5OnTheServerIsUnpackedAndLoaded() {
        MainActivity main = openMall();
        WebView view = webView(main);
        ShadowWebView web = shadowOf(view);
        // Finishing the page triggers the update check; the server offers 1.0.1, which is unpacked
        // under filesDir/webapp and loaded from that file path.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/index.html");
        Wait.until(() -> web.getLastLoadedUrl().startsWith("file://" + index.getAbsolutePath()));
        assertTrue(index.isFile());
        assertEquals("1.0.1", CommonAppContext.getInstance().getH5Version());
    }

    @Test
    public void aBrokenH5PackageKeepsThePagesInUseAndTheCheckReportsTheNewerOne() throws Exception {
        // Writes about 4000 paragraphs into one entry so the archive is big enough that cutting it
        // in half breaks it.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            for (int i = 0; i < 4000; i++) out.write(("<p>" + i + "</p>").getBytes(StandardCharsets.UTF_8));
        }
        // Keeping size / 2 bytes leaves a truncated zip that cannot be unpacked.
        byte[] half = Arrays.copyOf(zip.toByteArray(), zip.size() / 2);
        // Port 0 lets the system pick a free port, read back below to build packageUrl.
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] fetched = new int[1];
        cdn.createContext("/h5.zip", ex -> {
            fetched[0]++;
            ex.sendResponseHeaders(200, half.length);
            ex.getResponseBody().write(half);
            ex.close();
        });
        cdn.start();
        String packageUrl = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/h5.zip";
        // The server reports version 9.0.0 with the local package URL, so the app downloads the
        // broken zip.
        server.on("Common.getOfflineVersion", req -> StandInServer.info(Map.of("version", "9.0.0", "downloadNewUrl", packageUrl)));
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/index.html");
        index.getParentFile().mkdirs();
        // Pages already in use are written first so the test can check that the failed install
        // leaves them untouched.
        Files.write(index.toPath(), "in use".getBytes(StandardCharsets.UTF_8));

        MainActivity main = openMall();
        WebView view = webView(main);
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        H5ResourceManager manager = H5ResourceManager.getInstance(main);
        // Exactly one fetch and no download in progress mark the end of the attempt.
        Wait.until(() -> fetched[0] == 1 && !manager.isDownloading());
        cdn.stop(0);
        assertEquals("in use", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        // The recorded H5 version is still the empty string, not 9.0.0, since the install failed.
        assertEquals("", CommonAppContext.getInstance().getH5Version());

        String[] found = new String[1];
        // Because the failed install recorded no version, an explicit check afterwards still
        // reports 9.0.0 through onUpdateAvailable.
        manager.checkH5ResourceUpdate(new H5ResourceManager.H5UpdateCheckCallback() {
            @Override
            public void onUpdateAvailable(String downloadUrl, String newVersion) {
                found[0] = newVersion;
            }

            @Override
            public void onNoUpdate() {
                found[0] = "none";
            }

            @Override
            public void onError(String error) {
                found[0] = error;
            }
        });
        Wait.until(() -> found[0] != null);
        assertEquals("9.0.0", found[0]);
    }
}
