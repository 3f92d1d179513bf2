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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MallTabTest {

    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = TestServer.start();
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
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        ((LinearLayout) main.findViewById(R.id.bottom)).getChildAt(1).performClick();
        return main;
    }

    private static WebView webView(Activity a) {
        return a.findViewById(R.id.webview);
    }

    private static String sent(ShadowWebView web, String part) {
        Wait.until(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().contains(part));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void mallTabLoadsTheBundledAppAndPassesBackResultsAndErrors() {
        MainActivity main = openMall();
        WebView view = webView(main);
        ShadowWebView web = shadowOf(view);
        assertEquals("file:///android_asset/webapp/index.html#/?token=token1001", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("AndroidBridge") instanceof WebAppInterfaceMain);

        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertTrue(sent(web, "receiveJsonDataFromNativeLogin").contains("token1001"));

        web.getWebViewClient().shouldOverrideUrlLoading(view, "cash://");
        assertEquals("com.pelbelia.common.activity.CashActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        web.getWebChromeClient().onShowFileChooser(view, callback, null);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/3");
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, chosen[0][0]);

        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_home).getVisibility());
        assertTrue(!main.isFinishing());

        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(web.getLastLoadedUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        android.webkit.WebResourceError error = new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        };
        for (int i = 0; i < 4; i++) {
            web.getWebViewClient().onReceivedError(view, request, error);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void bridgeAnswersThePageAndOpensWhatItAsks() {
        MainActivity main = openMall();
        ShadowWebView web = shadowOf(webView(main));
        WebAppInterfaceMain bridge = (WebAppInterfaceMain) web.getJavascriptInterface("AndroidBridge");
        assertEquals("token1001", bridge.getToken());
        assertEquals("1001", bridge.getUid());
        assertTrue(bridge.isLogin());

        bridge.getWebDataCommon("liveroom", "1003");
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getBooleanExtra("isShow", false));

        bridge.getWebDataPay("pay_ali", "biz=1");
        assertEquals("window.receiveJsonDataFromNative({\"code\":\"-1\"})", sent(web, "code"));

        bridge.launchWechatMiniProgram("gh_1", "pages/index");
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
        Thread bridgeThread = new Thread(() -> bridge.startScan("onScan", "qr_code"));
        bridgeThread.start();
        bridgeThread.join();
        Wait.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanNewActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanNewActivity.EXTRA_RESULT, "CODE-9"));
        assertEquals("window.receiveJsonDataFromNative({\"result\":\"CODE-9\"})", sent(web, "CODE-9"));
    }

    @Test
    public void newerH5OnTheServerIsUnpackedAndLoaded() {
        MainActivity main = openMall();
        WebView view = webView(main);
        ShadowWebView web = shadowOf(view);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/index.html");
        Wait.until(() -> web.getLastLoadedUrl().startsWith("file://" + index.getAbsolutePath()));
        assertTrue(index.isFile());
        assertEquals("1.0.1", CommonAppContext.getInstance().getH5Version());
    }
}
