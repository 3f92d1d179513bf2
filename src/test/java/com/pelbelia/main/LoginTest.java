/*
 * Drives the login screens end to end under Robolectric against a local test server: the
 * login-type chooser, password login, binding a phone after WeChat auth, WeChat login itself, and
 * registration. Each test starts its own server and registers the test on the default EventBus, so
 * every LoginSuccessEvent lands in logins and tests can count successful logins. Helpers open the
 * chooser through RouteUtil, fill fields, read the single pending captcha from the server, and
 * answer the captcha dialog that guards SMS codes. Requests finish asynchronously, so steps wait
 * on server maps, toasts or finishing screens with Wait.until before asserting.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.TestServer;
import com.pelbelia.Wechat;
import com.pelbelia.Wait;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.main.activity.LoginBindActivity;
import com.pelbelia.main.activity.LoginPassActivty;
import com.pelbelia.main.activity.LoginTypeActivty;
import com.pelbelia.main.activity.RegisterActivty;
import com.pelbelia.main.wxapi.WXEntryActivity;
import com.pelbelia.server.StandInServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Recreated for each test; its public maps hold the captchas, SMS codes, tokens and WeChat
     * codes that tests read or seed, because the UI never shows those values.
     */
    private StandInServer server;
    /**
     * Never cleared, yet counts stay per test because JUnit 4 builds a new instance of the class
     * for each test method.
     */
    private final List<LoginSuccessEvent> logins = new ArrayList<>();

    /**
     * With EventBus's default thread mode this runs on whatever thread posts the event, and only
     * while the instance is registered.
     */
    @Subscribe
    public void onLogin(LoginSuccessEvent e) {
        logins.add(e);
    }

    /**
     * Registering per test, not in a field initializer, keeps logins posted during one test out of
     * another; tearDown undoes both steps in reverse order.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is a process-wide singleton, so an old instance left registered
        // would keep receiving later tests' events.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Starts from a plain host activity rather than building LoginTypeActivty directly, so the
     * test also checks that RouteUtil.forwardLoginType targets it.
     */
    private LoginTypeActivty openChooser() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RouteUtil.forwardLoginType(from);
        // Robolectric only records the started intent, so the chooser is then built and run
        // through setup by hand from that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginTypeActivty.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginTypeActivty.class, intent).setup().get();
    }

    /**
     * Sets the text directly, without simulating key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Reads the only captcha the server has drawn since the last one was used. */
    private String captcha() {
        // Waiting for exactly one entry makes the returned value unambiguous; the wait holds while
        // a second captcha is still pending.
        Wait.until(() -> server.captchas.size() == 1);
        Wait.settle();
        return server.captchas.values().iterator().next();
    }

    /**
     * Call after tapping a get-code button: fills the captcha dialog from the server and returns
     * once the server holds an SMS code for phone, which callers then read from smsCodes.
     */
    private void answerCodeDialog(String phone) {
        // isShowing is checked as well because getLatestDialog can still return an earlier dialog
        // that has been dismissed.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_code)).setText(captcha());
        dialog.findViewById(R.id.btn_confirm).performClick();
        Wait.until(() -> server.smsCodes.containsKey(phone));
    }

    /**
     * No WeChat is installed under Robolectric, so the WeChat button only toasts, while the
     * password button starts LoginPassActivty.
     */
    @Test
    public void chooserOffersPasswordAndWechatLogin() {
        LoginTypeActivty chooser = openChooser();
        // Once set up, the chooser is published in the static typeActivty field; later tests
        // expect it to finish after a login on another screen.
        assertEquals(chooser, LoginTypeActivty.typeActivty);
        chooser.findViewById(R.id.btn_login_wx).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.btn_login_pass).performClick();
        assertEquals(LoginPassActivty.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordLoginStoresTheUserClosesBothScreensAndRegistersPush() {
        // Unregistering first makes the isRegistered check below depend on this login rather than
        // on earlier state.
        com.pelbelia.im.tpns.ImPushUtil.unRegister();
        org.robolectric.android.controller.ActivityController<?> main = Robolectric.buildActivity(com.pelbelia.main.activity.MainActivity.class).setup();
        assertFalse(com.tencent.qcloud.tim.push.TIMPushManager.getInstance().isRegistered());
        LoginTypeActivty chooser = openChooser();
        // Built without the chooser's intent; the chooser stays open so the test can check that a
        // successful login finishes it too.
        LoginPassActivty login = Robolectric.buildActivity(LoginPassActivty.class).setup().get();
        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_pass, "123456");
        // The login screen requests a captcha when it opens, so one is already pending right after
        // setup.
        type(login, R.id.edit_code, captcha());

        // The agreement box is not ticked yet, so this tap only toasts; after idling the looper
        // one captcha is still pending, showing that the refused attempt neither used nor redrew
        // it.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请先阅读并同意《隐私政策》和《服务协议》", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.captchas.size());

        // The eye icon takes the password field off PasswordTransformationMethod, so the password
        // shows as plain text.
        login.findViewById(R.id.ivShowPass).performClick();
        assertFalse(((EditText) login.findViewById(R.id.edit_pass)).getTransformationMethod() instanceof PasswordTransformationMethod);
        // Ticking the agreement box is what lets the second tap reach the server.
        login.findViewById(R.id.btn_login_check).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // On success both the login screen and the chooser finish, uid, token and nickname match
        // server user 1001, exactly one event arrives and push becomes registered.
        Wait.until(login::isFinishing);
        assertTrue(chooser.isFinishing());
        assertEquals("1001", CommonAppConfig.getInstance().getUid());
        assertEquals(server.tokens.get("1001"), CommonAppConfig.getInstance().getToken());
        assertEquals("小美", CommonAppConfig.getInstance().getUserBean().getUserNiceName());
        assertEquals(1, logins.size());
        assertTrue(com.tencent.qcloud.tim.push.TIMPushManager.getInstance().isRegistered());
        main.destroy();

        // Robolectric still records the register start after the screen began finishing.
        login.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterActivty.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrCaptchaShowsTheServerMessageAndANewCaptcha() {
        openChooser();
        LoginPassActivty login = Robolectric.buildActivity(LoginPassActivty.class).setup().get();
        // The agreement box is ticked first so both failures come from the server, not from the
        // local check.
        login.findViewById(R.id.btn_login_check).performClick();
        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_pass, "000000");
        String first = captcha();
        type(login, R.id.edit_code, first);
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt used the first captcha, so waiting for a single pending entry again
        // yields the one drawn after the error.
        String second = captcha();

        type(login, R.id.edit_pass, "123456");
        // Types whichever of "0000" or "1111" differs from the real captcha: if second is "0000"
        // it types "1111", otherwise "0000", so the code is wrong whatever the server drew.
        type(login, R.id.edit_code, second.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure logs in or closes the screen.
        assertFalse(CommonAppConfig.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void bindingANewPhoneAttributesTheShopAndLogsIn() {
        LoginTypeActivty chooser = openChooser();
        // With a source_member in the deep-link bundle, the bind flow later shows a store picker,
        // here with two shops.
        CommonAppConfig.getInstance().getDeepLinkBundle().putString("source_member", "m88");
        // mLoginType "wx" with an openid makes this a WeChat bind; the final assertions find that
        // openid stored on the new user as openid_2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginBindActivity.class).putExtra("mLoginType", "wx").putExtra("openid", "oWX1");
        LoginBindActivity bind = Robolectric.buildActivity(LoginBindActivity.class, intent).setup().get();
        type(bind, R.id.edit_phone, "13900000009");
        bind.findViewById(R.id.btn_get_code).performClick();
        answerCodeDialog("13900000009");
        // The get-code button shows a countdown once the SMS is sent; reading "59s" confirms it
        // started.
        Wait.until(() -> "59s".contentEquals(((TextView) bind.findViewById(R.id.btn_get_code)).getText()));

        // Same trick as with captchas: it picks a code different from the real SMS code, so this
        // attempt must fail.
        type(bind, R.id.edit_code, "999999".equals(server.smsCodes.get("13900000009")) ? "000000" : "999999");
        bind.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> "手机验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Replaces the generated SMS code with a known one so the correct attempt does not depend
        // on the generated value.
        server.smsCodes.put("13900000009", "246810");
        type(bind, R.id.edit_code, "246810");
        bind.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_store_list) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView stores = picker.findViewById(R.id.rv_store_list);
        assertEquals(2, stores.getAdapter().getItemCount());
        // A Robolectric test has no real layout pass; measuring and laying out here creates the
        // view holders that findViewHolderForAdapterPosition needs.
        stores.measure(0, 0);
        stores.layout(0, 0, 1000, 1000);
        // Selects the second shop, then deletes S002 on the server so that confirming the choice
        // fails.
        stores.findViewHolderForAdapterPosition(1).itemView.performClick();
        server.list("shops").removeIf(shop -> "S002".equals(shop.get("code")));
        picker.findViewById(R.id.btn_select_confirm).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected choice leaves the picker open so the user can pick again.
        assertTrue(picker.isShowing());
        // The first row is S001, the shop the user is attributed to in the end.
        stores.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.btn_select_confirm).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After binding, a dialog asks the user to set a pay password; cancelling it lets the bind
        // screen finish.
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        assertEquals("请先设置支付密码，保障后续使用与资金安全", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Wait.until(bind::isFinishing);

        assertTrue(chooser.isFinishing());
        String uid = CommonAppConfig.getInstance().getUid();
        assertNotEquals("", uid);
        assertEquals("S001", server.findUser(uid).get("shop"));
        assertEquals("oWX1", server.findUser(uid).get("openid_2"));
        // Only the successful bind posts a LoginSuccessEvent; the wrong code and the missing shop
        // add none.
        assertEquals(1, logins.size());
    }

    @Test
    public void wechatLoginBindsANewUserThenLogsInTheBoundOne() {
        LoginTypeActivty chooser = openChooser();
        // A cancelled auth response makes WXEntryActivity finish at once and toast the response's
        // errStr.
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.errStr = "用户取消";
        assertTrue(Wechat.answer(WXEntryActivity.class, cancelled).isFinishing());
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());

        // Maps auth code "code1" to openid oNew7, which no user has yet, so the entry screen
        // forwards to binding instead of logging in.
        server.wxCodes.put("code1", "oNew7");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code1";
        WXEntryActivity entry = Wechat.answer(WXEntryActivity.class, auth);
        Wait.until(entry::isFinishing);
        assertFalse(CommonAppConfig.getInstance().isLogin());
        Intent toBind = shadowOf(entry).getNextStartedActivity();
        assertEquals("oNew7", toBind.getStringExtra("openid"));
        LoginBindActivity bind = Robolectric.buildActivity(LoginBindActivity.class, toBind).setup().get();
        // 店铺列表取不到（网络断开）时照常完成登录
        CommonAppConfig.getInstance().getDeepLinkBundle().putString("source_member", "m88");
        // Every call to this endpoint throws, so the shop lookup fails and the flow below goes
        // straight to the pay-password dialog with no store picker.
        server.on("Main.getBelongShopInfoByMemberId", req -> {
            throw new IllegalStateException("connection dropped");
        });
        type(bind, R.id.edit_phone, "13900000011");
        bind.findViewById(R.id.btn_get_code).performClick();
        answerCodeDialog("13900000011");
        // A disabled get-code button confirms the countdown started after the SMS was sent.
        Wait.until(() -> !bind.findViewById(R.id.btn_get_code).isEnabled());
        type(bind, R.id.edit_code, server.smsCodes.get("13900000011"));
        bind.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Wait.until(bind::isFinishing);
        String uid = CommonAppConfig.getInstance().getUid();
        assertTrue(chooser.isFinishing());

        // Logs out locally and reopens the chooser, then maps a new code to the same openid for a
        // second WeChat login.
        CommonAppConfig.getInstance().setLoginInfo("", "", false);
        chooser = openChooser();
        server.wxCodes.put("code2", "oNew7");
        auth.code = "code2";
        entry = Wechat.answer(WXEntryActivity.class, auth);
        Wait.until(entry::isFinishing);
        // oNew7 is now bound, so the entry screen logs in the bound user directly; the nickname
        // ends with the last four digits of 13900000011, giving 0011.
        assertEquals(uid, CommonAppConfig.getInstance().getUid());
        assertEquals("用户0011", CommonAppConfig.getInstance().getUserBean().getUserNiceName());
        assertTrue(chooser.isFinishing());
        // Two events: one from the bind, one from this direct login.
        assertEquals(2, logins.size());
    }

    /**
     * Registers through the SMS-code flow, then logs in with the new password to show the server
     * stored the account.
     */
    @Test
    public void registrationCreatesAUserWhoCanLogIn() {
        RegisterActivty register = Robolectric.buildActivity(RegisterActivty.class).setup().get();
        type(register, R.id.edit_phone, "13700000007");
        register.findViewById(R.id.btn_get_code).performClick();
        answerCodeDialog("13700000007");
        type(register, R.id.edit_code, server.smsCodes.get("13700000007"));
        type(register, R.id.edit_pass, "secret77");
        register.findViewById(R.id.btn_register).performClick();
        Wait.until(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        openChooser();
        LoginPassActivty login = Robolectric.buildActivity(LoginPassActivty.class).setup().get();
        login.findViewById(R.id.btn_login_check).performClick();
        type(login, R.id.edit_phone, "13700000007");
        type(login, R.id.edit_pass, "secret77");
        type(login, R.id.edit_code, captcha());
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(login::isFinishing);
        // The default nickname ends with the phone's last four digits: 13700000007 gives 0007.
        assertEquals("用户0007", CommonAppConfig.getInstance().getUserBean().getUserNiceName());
    }
}
