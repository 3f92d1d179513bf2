/*
 * Tests the web page activity's JavaScript bridge by calling its methods the way page script
 * would. It reads what comes back through evaluated script, toasts, started activities, broadcasts
 * and EventBus. Before each test the local server starts, user 1001 is logged in, the activity
 * opens on a page address, and the test takes the interface the activity added under the name
 * AndroidBridge. The test itself subscribes to EventBus to count LoginInvalidEvent posts. Answers
 * to the page are read from the WebView shadow's most recent evaluated script, so each check waits
 * for a marker to appear there.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.Wechat;
import com.pelbelia.common.activity.MultiProcessWebViewActivity;
import com.pelbelia.common.activity.WebAppInterface;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.main.wxapi.WXEntryActivity;
import com.pelbelia.main.wxapi.WXPayEntryActivity;
import com.pelbelia.server.StandInServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private StandInServer server;
    private ActivityController<MultiProcessWebViewActivity> controller;
    private MultiProcessWebViewActivity page;
    private WebAppInterface bridge;
    private ShadowWebView web;
    /**
     * Filled by onEvent with every LoginInvalidEvent posted while the test is registered.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(LoginInvalidEvent e) {
        events.add(e);
    }

    /** The media store: each inserted image is written to one file. */
    public static class Media extends android.content.ContentProvider {
        /**
         * Set by openFile to the file it hands out, so the test can compare its length with the
         * source; every open points at the same saved.png in the cache folder.
         */
        static java.io.File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Any insert answers with row 9 under the given uri, and that uri is then used only to
            // open the file below.
            return android.net.Uri.withAppendedPath(uri, "9");
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.png");
            // The caller's mode string is parsed, so a write-mode open can create and fill the
            // file.
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        server = TestServer.start();
        // User 1001 gets token token1001, which a later test expects the page to receive.
        TestServer.login(server, "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiProcessWebViewActivity.class).putExtra("url", "https://example.org/h5");
        controller = Robolectric.buildActivity(MultiProcessWebViewActivity.class, intent).setup();
        page = controller.get();
        web = shadowOf((WebView) page.findViewById(R.id.webview1));
        // The activity must have added its WebAppInterface under this name during setup; the tests
        // call it directly instead of through page script.
        bridge = (WebAppInterface) web.getJavascriptInterface("AndroidBridge");
        // Registering after the page is built means only events posted during the test body are
        // counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private String sentToPage(String part) {
        // Runs the main looper until the most recent script contains part, then returns the whole
        // script for an exact comparison.
        Wait.until(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().contains(part));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void getWebDataKeysActOnTheApp() {
        bridge.getWebData("versionCode");
        // Each getWebData answer is a call to window.receiveJsonDataFromNative with a JSON object
        // keyed by the request.
        assertEquals("window.receiveJsonDataFromNative({\"versionCode\":\"1.0.0\"})", sentToPage("versionCode"));

        bridge.getWebData("statusChange2");
        // statusChange2 paints the status bar a solid colour; statusChange1 then replaces it with
        // a background that is not a plain colour.
        assertEquals(0xFFCF1322, ((ColorDrawable) page.findViewById(R.id.statusbar).getBackground()).getColor());
        bridge.getWebData("statusChange1");
        assertFalse(page.findViewById(R.id.statusbar).getBackground() instanceof ColorDrawable);

        bridge.getWebData("login");
        assertEquals("com.pelbelia.main.activity.LoginTypeActivty", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Permissions, an enabled network provider and a simulated fix are all in place before
        // asking, so the answer carries 30.25 and 120.17.
        shadowOf(lm).simulateLocation(fix);
        bridge.getWebData("location");
        String location = sentToPage("lat");
        assertTrue(location, location.contains("\"lat\":30.25") && location.contains("\"lng\":120.17"));

        bridge.getWebData("logout");
        // logout posts exactly one LoginInvalidEvent and finishes the page.
        assertEquals(1, events.size());
        assertTrue(page.isFinishing());
    }

    @Test
    public void paymentsAndAuthNeverEndPaid() {
        // None of these steps ends in a paid state: the Alipay order answers code -1, and the
        // WeChat order only shows a toast.
        bridge.getWebDataPay("pay_ali", "https://openapi.alipay.example/gateway.do?biz=1");
        assertEquals("window.receiveJsonDataFromNative({\"code\":\"-1\"})", sentToPage("code"));

        bridge.getWebDataPay("pay_wx_new", "{}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        bridge.postAliAuthCode("alipays://auth?x=1");
        assertEquals("window.receiveJsonDataFromNative({\"code\":\"-1\"})", sentToPage("-1"));

        // A WeChat pay result broadcast with errCode 0, limited to the app's own package, is what
        // becomes code 1 for the page.
        page.sendBroadcast(new Intent("com.pelbelia.common.action.WX_PAY_RESULT_FOR_WEB").putExtra("errCode", 0).setPackage(page.getPackageName()));
        assertEquals("window.receiveJsonDataFromNative({\"code\":\"1\"})", sentToPage("\"1\""));

        // playletPaySuccess broadcasts PLAYLET_PAY_SUCCESS restricted to the app's own package and
        // closes the page.
        bridge.getWebDataPay("playletPaySuccess", "");
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.pelbelia.video.action.PLAYLET_PAY_SUCCESS".equals(i.getAction())).findFirst().get();
        assertEquals(page.getPackageName(), broadcast.getPackage());
        assertTrue(page.isFinishing());
    }

    @Test
    public void wechatPaymentAndMiniProgramAnswersReachTheOpenPage() {
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Wechat.answer delivers the response through the WeChat SDK into the entry activity,
        // which must finish at once and forward the outcome to the open page: a user cancel
        // becomes code -1.
        assertTrue(Wechat.answer(WXPayEntryActivity.class, pay).isFinishing());
        assertEquals("window.receiveJsonDataFromNative({\"code\":\"-1\"})", sentToPage("code"));

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "auth-ok";
        assertTrue(Wechat.answer(WXEntryActivity.class, mini).isFinishing());
        // A mini program's extMsg reaches the page unchanged under the key received.
        assertEquals("window.receiveJsonDataFromNative({\"received\":\"auth-ok\"})", sentToPage("received"));
    }

    @Test
    public void switchUserLogsInTheLinkedAccount() {
        // The first number has no linked account: a toast appears and uid 1001 stays logged in.
        bridge.getWebDataParams("switchUser", "13800000003", "86");
        Wait.until(() -> "该账号未关联".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", CommonAppConfig.getInstance().getUid());

        // A linked number logs in 1002 with the token the server issued for it, then closes the
        // page.
        bridge.getWebDataParams("switchUser", "13800000002", "86");
        Wait.until(page::isFinishing);
        assertEquals("1002", CommonAppConfig.getInstance().getUid());
        assertEquals(server.tokens.get("1002"), CommonAppConfig.getInstance().getToken());
    }

    @Test
    public void guideMiniProgramShareAndDownload() throws Exception {
        bridge.getWebDataGuide("guide", "30.2", "120.1", "西湖");
        // With no map app installed, the guide only shows a toast.
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());
        PackageInfo map = new PackageInfo();
        map.packageName = "com.tencent.map";
        // Once a package with this name is installed, the guide offers it in a dialog. Confirming
        // and idling the looper starts a route intent whose destination name and coordinates come
        // from the arguments, latitude first.
        shadowOf(page.getPackageManager()).installPackage(map);
        bridge.getWebDataGuide("guide", "30.2", "120.1", "西湖");
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("qqmap://map/routeplan?type=drive&to=西湖&tocoord=30.2,120.1", shadowOf(page).getNextStartedActivity().getDataString());

        bridge.launchWechatMiniProgram("gh_1", "pages/index");
        // Without WeChat installed, the mini program launch shows the same toast as the WeChat
        // payment.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        bridge.shareGoods("wx", "https://shop.example/g/1", "好物", "https://shop.example/g/1.png");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing goes through a chooser whose wrapped intent carries the link in EXTRA_TEXT, and
        // a success toast follows.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("https://shop.example/g/1"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The media provider is registered only now, just before the download that saves into it.
        Robolectric.setupContentProvider(Media.class, android.provider.MediaStore.AUTHORITY);
        bridge.downloadFile(server.url() + "/files/avatar/1002.png");
        Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("下载成功："));
        // The saved file must have the served file's length.
        assertEquals(new java.io.File("stubs/server/data/files/avatar/1002.png").length(), Media.file.length());
    }

    @Test
    public void subscribersFollowThePageLife() {
        // A login event reaches the page carrying the token that TestServer.login stored.
        EventBus.getDefault().post(new LoginSuccessEvent("1001", false));
        assertTrue(sentToPage("receiveJsonDataFromNativeLogin").contains("token1001"));
        controller.destroy();
        // Destroying the activity must unregister the bridge from EventBus, so it receives no
        // further events.
        assertFalse(EventBus.getDefault().isRegistered(bridge));
    }
}
