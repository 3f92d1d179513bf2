/*
 * Bridges a WebView page and the native app. Page script calls the @JavascriptInterface methods
 * with string keys, and most of them hop onto the UI thread and dispatch on an exact key match to
 * navigation, payment, account switching, location, map guidance, sharing, scanning or image
 * download. Replies go back by formatting a JSON object into a script call such as
 * window.receiveJsonDataFromNative(...) and evaluating it on the WebView's thread. The constructor
 * sets up a scan result launcher, the WeChat API object, a PayPresenter that an asynchronous
 * balance request fills in, three payment-result broadcast receivers and an EventBus registration.
 * The receivers and the EventBus registration are torn down together when the supplied
 * FragmentActivity reaches ON_DESTROY.
 */
package com.pelbelia.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.hawk.Hawk;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.R;
import com.pelbelia.common.bean.LiveBean;
import com.pelbelia.common.dialog.PerMissonDiagFragment;
import com.pelbelia.common.event.LocationCityEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.DownloadCallback;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.PermissionCallback;
import com.pelbelia.common.mob.MobCallback;
import com.pelbelia.common.mob.MobShareUtil;
import com.pelbelia.common.mob.ShareData;
import com.pelbelia.common.pay.AuthCallback;
import com.pelbelia.common.pay.PayCallback;
import com.pelbelia.common.pay.PayPresenter;
import com.pelbelia.common.pay.ali.AliAuthBuilder;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.DownloadUtil;
import com.pelbelia.common.utils.LocationUtil;
import com.pelbelia.common.utils.PackageUtil;
import com.pelbelia.common.utils.PermissionUtil;
import com.pelbelia.common.utils.ProcessCommunicator;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.UmengUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebAppInterface extends AppCompatActivity {
   /**
    * Callback pair for scan outcomes: either the decoded scan text or an error message.
    */
   public interface ScanResultCallback {
        void onScanSuccess(String result);
        void onScanFailed(String error);
    }

    public static final int REQUEST_CODE_SCAN = 1001;

    /**
     * Host activity used for receiver registration and removal, dialogs, toasts, navigation,
     * broadcasts and finish() calls throughout the bridge.
     */
    private final Activity activity;
    private final WeakReference<Activity> activityRef;
    private final String WX_APP_ID = "YOUR_WX_APP_ID";
    private final IWXAPI wxApi;
    private DownloadUtil mDownloadUtil;
    private WebView webView;
    private ScanResultCallback mCallback;
    private Context context;
    /**
     * Shared between getWebDataPay and the Alipay result receiver: a true value lets exactly one
     * ALI_PAY_RESULT_FOR_WEB broadcast through to the page, after which the receiver resets it to
     * false.
     */
    private boolean mExpectingAliPayResult = false;
    // 广播接收器
    private BroadcastReceiver mWxPayResultReceiver;
    /**
     * Like the two payment receivers beside it, this is assigned during construction and set back
     * to null by its unregister method, so null means not registered and a repeated unregister
     * does nothing.
     */
    private BroadcastReceiver mWxReceivedReceiver;
    private BroadcastReceiver mAliPayResultReceiver;
    /**
     * Registered in the constructor so scan results arrive through the callback that escapes the
     * text and calls onScanResult in the page.
     */
    private ActivityResultLauncher<Intent> scanLauncher;


    // 全局变量
    private PayPresenter mPayPresenter;
    /**
     * Integer part of the coin balance returned by the server, for example "123.45" becomes 123;
     * it stays 0 until the initPay request succeeds.
     */
    private long mBalanceValue;

    /**
     * Created on the first shareGoods call and reused afterwards, together with mMobCallback.
     */
    private MobShareUtil mMobShareUtil;
    private MobCallback mMobCallback;

    /**
     * Order matters: PayPresenter must exist before initPay() because the balance callback writes
     * its configuration into it. The receivers and the EventBus subscription are undone only by
     * the ON_DESTROY observer on fragmentActivity, so that activity's lifetime bounds how long
     * this bridge keeps receiving events.
     */
    public WebAppInterface(Activity activity, WebView webView, FragmentActivity fragmentActivity) {
        // 初始化扫码启动器
        this.scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK result whose data carries a non-null SCAN_RESULT extra
                    // reaches the page; cancelled scans and empty data are dropped silently.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String scanResult = data.getStringExtra("SCAN_RESULT");
                            if (scanResult != null) {
                                // Backslashes are doubled before quotes are escaped so the added
                                // escape backslashes are not doubled again; for example it's
                                // becomes it\'s inside the single-quoted call.
                                webView.evaluateJavascript(
                                        "javascript:onScanResult('" + scanResult.replace("\\", "\\\\").replace("'", "\\'") + "')",
                                        null
                                );
                            }
                        }
                    }
                }
        );
        this.activityRef = new WeakReference<>(activity);
        this.activity = activity;
        this.webView = webView;
        // The same app id is used both to create the API object with signature checking on and to
        // register the app, so they must stay in step.
        this.wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        this.wxApi.registerApp(WX_APP_ID);
        //初始化支付
        mPayPresenter = new PayPresenter(fragmentActivity);

        initPay();
        // 注册微信支付结果广播接收器
        registerWxPayResultReceiver();
        // 注册微信received广播接收器
        registerWxReceivedReceiver();
        // 注册支付宝支付结果广播接收器
        registerAliPayResultReceiver();
        // 页面存在期间接收登录等事件，页面销毁时注销事件和广播
        EventBus.getDefault().register(this);
        // ON_DESTROY is the only event handled. The three unregister methods null their fields, so
        // a later manual unregister call is harmless.
        fragmentActivity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                EventBus.getDefault().unregister(this);
                unregisterWxPayResultReceiver();
                unregisterWxReceivedReceiver();
                unregisterAliPayResultReceiver();
            }
        });
    }

    /**
     * 注册微信支付结果广播接收器
     * 收到支付结果广播时转发给 JS
     */
    private void registerWxPayResultReceiver() {
        mWxPayResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits delivery to this action; the check keeps the handler
                // from acting on any other intent passed to it.
                if (!"com.pelbelia.common.action.WX_PAY_RESULT_FOR_WEB".equals(intent.getAction())) {
                    return;
                }
                // A missing errCode extra defaults to -1. The value is then reduced to the page's
                // two codes: 0 becomes "1" and anything else, including the default, becomes "-1".
                // Only that code is forwarded.
                int errCode = intent.getIntExtra("errCode", -1);
                String errStr = intent.getStringExtra("errStr");
                String transaction = intent.getStringExtra("transaction");

                Log.d("WebAppInterface", "收到微信支付结果广播，errCode=" + errCode);

                // 将微信支付结果映射为 code：0 → "1"，其他 → "-1"
                String code;
                if (errCode == 0) {
                    code = "1";
                } else {
                    code = "-1";
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("code", code);
                    sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.pelbelia.common.action.WX_PAY_RESULT_FOR_WEB");
        // On API 33 and above, the RECEIVER_NOT_EXPORTED constant is read by reflection and passed
        // as the flags argument. If the lookup or the three-argument call throws, registration
        // falls back to the two-argument form that older versions use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                int flag = Context.class.getField("RECEIVER_NOT_EXPORTED").getInt(null);
                activity.registerReceiver(mWxPayResultReceiver, filter, flag);
            } catch (Exception e) {
                activity.registerReceiver(mWxPayResultReceiver, filter);
            }
        } else {
            activity.registerReceiver(mWxPayResultReceiver, filter);
        }
        Log.d("WebAppInterface", "微信支付结果广播接收器注册成功");
    }

    /**
     * 注册微信received回调广播接收器
     * 收到 received 广播时转发给 JS
     */
    private void registerWxReceivedReceiver() {
        mWxReceivedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!"com.pelbelia.common.action.WX_RECEIVED_FOR_WEB".equals(intent.getAction())) {
                    return;
                }
                String content = intent.getStringExtra("content");
                Log.d("WebAppInterface", "收到微信received广播: " + content);

                try {
                    JSONObject json = new JSONObject();
                    // A broadcast without a content extra still notifies the page, with the
                    // literal value "received".
                    json.put("received", content != null ? content : "received");
                    sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.pelbelia.common.action.WX_RECEIVED_FOR_WEB");
        // Same version-dependent registration scheme as the WeChat payment receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                int flag = Context.class.getField("RECEIVER_NOT_EXPORTED").getInt(null);
                activity.registerReceiver(mWxReceivedReceiver, filter, flag);
            } catch (Exception e) {
                activity.registerReceiver(mWxReceivedReceiver, filter);
            }
        } else {
            activity.registerReceiver(mWxReceivedReceiver, filter);
        }
        Log.d("WebAppInterface", "微信received广播接收器注册成功");
    }

    /**
     * 注销微信received广播接收器
     */
    public void unregisterWxReceivedReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // catch logs it, and the field is cleared either way so the next call skips the attempt.
        if (mWxReceivedReceiver != null) {
            try {
                activity.unregisterReceiver(mWxReceivedReceiver);
            } catch (Exception e) {
                Log.e("WebAppInterface", "注销微信received广播接收器失败: " + e.getMessage());
            }
            mWxReceivedReceiver = null;
        }
    }

    /**
     * 注销微信支付结果广播接收器
     */
    public void unregisterWxPayResultReceiver() {
        // Same clear-after-try pattern as the received receiver, but failures are swallowed
        // without logging.
        if (mWxPayResultReceiver != null) {
            try {
                activity.unregisterReceiver(mWxPayResultReceiver);
            } catch (Exception ignored) {}
            mWxPayResultReceiver = null;
        }
    }

    /**
     * 注册支付宝支付结果广播接收器
     * 收到支付结果广播时转发给JS，code 为空时回传 "0"
     */
    private void registerAliPayResultReceiver() {
        mAliPayResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!"com.pelbelia.common.action.ALI_PAY_RESULT_FOR_WEB".equals(intent.getAction())) {
                    return;
                }
                // 只处理自己发起的支付结果
                if (!mExpectingAliPayResult) {
                    Log.d("WebAppInterface", "忽略支付宝支付结果广播(非发起者)");
                    return;
                }
                // Cleared before the page is notified, so a second broadcast for the same payment
                // is ignored until getWebDataPay sets the flag again.
                mExpectingAliPayResult = false;
                String code = intent.getStringExtra("code");
                Log.d("WebAppInterface", "收到支付宝支付结果广播, code=" + code);

                try {
                    JSONObject json = new JSONObject();
                    // A broadcast without a code extra is reported as {"code":"0"}, a value
                    // distinct from the "1" and "-1" that the other payment paths send.
                    json.put("code", code != null ? code : "0");
                    sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.pelbelia.common.action.ALI_PAY_RESULT_FOR_WEB");
        // Same version-dependent registration scheme as the other two receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                int flag = Context.class.getField("RECEIVER_NOT_EXPORTED").getInt(null);
                activity.registerReceiver(mAliPayResultReceiver, filter, flag);
            } catch (Exception e) {
                activity.registerReceiver(mAliPayResultReceiver, filter);
            }
        } else {
            activity.registerReceiver(mAliPayResultReceiver, filter);
        }
        Log.d("WebAppInterface", "支付宝支付结果广播接收器注册成功");
    }

    /**
     * 注销支付宝支付结果广播接收器
     */
    public void unregisterAliPayResultReceiver() {
        if (mAliPayResultReceiver != null) {
            try {
                activity.unregisterReceiver(mAliPayResultReceiver);
            } catch (Exception ignored) {}
            mAliPayResultReceiver = null;
        }
    }

    /**
     * Delivered on the main thread by EventBus while the bridge is registered. It sends the
     * current token with islogin "1" to a separate page function, receiveJsonDataFromNativeLogin,
     * rather than the shared receiveJsonDataFromNative.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent loginSuccessEvent) {
        try{
            JSONObject json = new JSONObject();
            json.put("token", CommonAppConfig.getInstance().getToken());
            json.put("islogin", "1");
            sendJsonData(json, "window.receiveJsonDataFromNativeLogin(%s)");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 启动小程序
     */
    @JavascriptInterface
    public void launchWechatMiniProgram(String userName, String path) {
        // JavascriptInterface methods are called on a WebView background thread, so toasts and
        // dialogs are posted to the UI thread. Nothing is sent unless WeChat is installed and the
        // user confirms the jump dialog, and the request always targets the release build of the
        // mini program.
        activity.runOnUiThread(() -> {
            Log.d("WX_DEBUG", "isWXAppInstalled: " + userName);
            Log.d("WX_DEBUG", "isWXAppInstalled: " + path);
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUitl.showJumpConfirmDialog(activity, "微信", "小程序", () -> {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;
                req.path = path;
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

                wxApi.sendReq(req);
            });
        });
    }

    @JavascriptInterface
    public void startScan() {

    }

    @JavascriptInterface
    public void startScan(String callbackId) {
        // Defaults the scan type to "qr_code".
        startScan(callbackId, "qr_code");
    }

    /**
     * JavaScript调用此方法启动扫码（支持指定扫码类别）
     * @param callbackId 回调ID
     * @param scanType 扫码类别，默认 qr_code
     */
    @JavascriptInterface
    public void startScan(String callbackId, String scanType) {
        Log.d("WebAppInterface", "JS调用扫码，回调: " + callbackId + ", 类型: " + scanType);
        // Scanning is delegated only when the host is a WebViewActivity; with any other host this
        // call does nothing and the page gets no reply.
        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).startScan(callbackId, scanType);
        }
    }



    @JavascriptInterface
    public void getWebData(String key) {
        // Exact key match; an unknown key does nothing. Several keys close the host with finish(),
        // so anything queued for the page afterwards may not be seen.
        activity.runOnUiThread(() -> {
            Log.e("getWebData", "runOnUiThread: "+key );
            if ("live".equals(key)){
                activity.finish();
            }else if ("video".equals(key)){
                // 反射调用
                try {
                    // The target class and its static forward(Context) method are resolved by name
                    // at run time. If either is absent, the exception is only printed and no
                    // navigation happens.
                    Class<?> clazz = Class.forName("com.pelbelia.video.activity.DramaMainActivity");
                    clazz.getMethod("forward", Context.class).invoke(null, CommonAppContext.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if ("adback".equals(key)){
                try {
                    ProcessCommunicator.sendGoodsAdBack(activity);
                } catch (Exception e) {
                    Log.e("WebAppInterface", "sendGoodsAdBack 失败: " + e.getMessage());
                    e.printStackTrace();
                }
            }else if ("livelist".equals(key)){
                // 反射调用
                try {
                    // Same run-time lookup as the video key, but the host activity, not the
                    // application context, is passed to forward.
                    Class<?> clazz = Class.forName("com.pelbelia.main.activity.LiveSquareActivity");
                    clazz.getMethod("forward", Context.class).invoke(null, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if ("location".equals(key)){
                boolean  serviceflag=false;
                // serviceflag is true when both location permissions are granted. Otherwise it
                // takes the Hawk-stored "定位服务" flag, which is absent, and so false, until one
                // permission prompt has completed.
                if (!hasLocationPermission()){//定位权未授权

                if (Hawk.contains("定位服务")){
                    serviceflag= (Boolean) Hawk.get("定位服务");
                }else {
                    serviceflag=false;
                }
                    }else {
                    serviceflag=true;
                }

                // The cast to AbsActivity assumes the host is one. onResult stores the flag as
                // true whatever the individual results are, so later calls take the else branch
                // and the explanation dialog is not shown again.
                if (!serviceflag){
                    PerMissonDiagFragment perMissonDiagFragment = new PerMissonDiagFragment();
                    perMissonDiagFragment.setContent("星河优选对定位权限申请说明"
                            , "当您使用APP时，星河优选会在获取同城、聊天发送位置时申请您的定位权限。不授权上述权限、不影响APP其他功能使用。"
                    );
                    perMissonDiagFragment.show(((AbsActivity) activity).getSupportFragmentManager(), "AgentDialogFragment");
                    PermissionUtil.request((AbsActivity) activity, new PermissionCallback() {
                        @Override
                        public void onAllGranted() {
                            Log.e("开启定位服务", "onAllGranted: ");
                        }

                        @Override
                        public void onResult(HashMap<String, Boolean> permissions) {
                            super.onResult(permissions);
                            perMissonDiagFragment.dismiss();
                            Log.e("开启定位服务", "onResult: "+permissions.size());
                            Hawk.put("定位服务", true);
                            Log.e("开启定位服务", "onAllGranted: ");
                            // This path sends nothing to the page directly; the location request
                            // runs with event posting turned on.
                            LocationUtil.getInstance().setNeedPostLocationEvent(true);
                            LocationUtil.getInstance().startLocation();
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                }else {
                    Log.e("开启定位服务", "onAllGranted: ");
                    // Starts a refresh without an event and replies at once with the lat and lng
                    // cached in CommonAppConfig, so the page can receive values from before this
                    // refresh completes.
                    LocationUtil.getInstance().setNeedPostLocationEvent(false);
                    LocationUtil.getInstance().startLocation();
                    Double lat=CommonAppConfig.getInstance().getLat();
                    Double lng=CommonAppConfig.getInstance().getLng();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("lat", lat);
                        json.put("lng", lng);
                        sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if ("statusChange1".equals(key)){
                // The three statusChange keys assume the host layout contains R.id.statusbar as a
                // RelativeLayout.
                RelativeLayout statusbar = activity.findViewById(R.id.statusbar);
                statusbar.setBackgroundResource(R.drawable.bg_webview);
            }else if ("statusChange2".equals(key)){
                RelativeLayout statusbar = activity.findViewById(R.id.statusbar);
                statusbar.setBackgroundColor(Color.parseColor("#CF1322"));
            }else if ("statusChange3".equals(key)){
                RelativeLayout statusbar = activity.findViewById(R.id.statusbar);
                statusbar.setBackgroundResource(R.drawable.bg_webview_shop);
            }else if ("login".equals(key)){
                RouteUtil.forwardLoginType(activity);
            }else if ("logout".equals(key)){
                // Other processes are told the login is invalid before this page closes.
                ProcessCommunicator.sendLoginInvalid(activity);
                activity.finish();
            }else if ("back".equals(key)){
                activity.finish();
            }else if ("versionCode".equals(key)){
                try {
                    // The reply field is named versionCode, but it carries the versionName string
                    // from PackageManager.
                    String versionName = CommonAppContext.getInstance().getPackageManager()
                            .getPackageInfo(CommonAppContext.getInstance().getPackageName(), 0).versionName;

                    JSONObject json = new JSONObject();
                    json.put("versionCode", versionName);
                    sendJsonData(json, "window.receiveJsonDataFromNative(%s)");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 发起支付
     */
    @JavascriptInterface
    public void getWebDataPay(String key, String url) {
        // Each call resets the presenter's endpoint names and replaces its PayCallback, so the
        // latest call's callback reports the outcome as {"code":"1"} or {"code":"-1"}. The
        // new-style keys report instead through the broadcast receivers.
        activity.runOnUiThread(() -> {
            Log.d("getWebData", "runOnUiThread: "+key );
            //设置服务器
            mPayPresenter.setServiceNameAli("/kytest/api/member/getAliOrder");
            mPayPresenter.setServiceNameWx("Charge.getWxOrder");
            mPayPresenter.setServiceNamePaypal("Charge.getBraintreePaypalOrder");
            mPayPresenter.setAliCallbackUrl(HtmlConfig.ALI_PAY_COIN_URL);

            mPayPresenter.setPayCallback(new PayCallback() {
                @Override
                public void onSuccess() {
                    // 支付成功
                    if (mPayPresenter != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", "1"); // 支付成功
                            sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed() {
                    // 支付失败
                    if (mPayPresenter != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", "-1"); // 支付失败
                            sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            if ("pay_ali".equals(key)){
// 支付宝支付处理
                String orderInfo = url;

                // 检查url是否包含"gateway.do?"，防止数组越界
                if (url.contains("gateway.do?")) {
                    String[] parts = url.split("gateway.do\\?");
                    orderInfo = parts[1]; // get order info
                }

                mPayPresenter.pay_h5("ali",orderInfo);
            }else if ("pay_wx".equals(key)){
                mPayPresenter.pay_h5("wx",url);
            }else if ("playletPaySuccess".equals(key)){
                // 短剧支付成功，通知短剧播放Activity刷新剧集列表（跨进程通信）
                Log.e("WebAppInterface", "短剧支付成功，发送广播通知播放页面刷新剧集列表（跨进程通信）");
                // Setting the package keeps the broadcast inside this app while still reaching
                // receivers in its other processes.
                Intent payIntent = new Intent("com.pelbelia.video.action.PLAYLET_PAY_SUCCESS");
                payIntent.setPackage(activity.getPackageName());
                activity.sendBroadcast(payIntent);
                // 关闭当前页面
                activity.finish();
            }
            else if ("pay_ali_new".equals(key)) {
                // 支付宝支付（新版）：标记等待支付结果广播
                mExpectingAliPayResult = true;
                // The flag is set before paying so the Alipay result receiver forwards the next
                // result broadcast.
                mPayPresenter.pay_h5("ali_new", url);
            } else if ("pay_wx_new".equals(key)) {
                // 微信支付（新版）
                if (wxApi.isWXAppInstalled()) {
                    // 标记等待支付结果广播
                    mExpectingAliPayResult = true;
                    // The same flag is set here, but only when WeChat is installed; otherwise the
                    // user gets a toast and no payment starts.
                    mPayPresenter.pay_h5("wx_new", url);
                } else {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取web参数
     */
    @JavascriptInterface
    public void getWebDataParams(String key, String url,String countryCode) {
        // For switchUser, url and countryCode are handed to login_switch and the reply goes to
        // onLoginSuccess. For live_buy_msg, the url string is forwarded to other processes
        // unchanged.
        activity.runOnUiThread(() -> {
            Log.d("getWebDataParams", "runOnUiThread: "+key );
            if ("switchUser".equals(key)) {
                CommonHttpUtil.login_switch(url,countryCode, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        onLoginSuccess(code, msg, info);
                    }
                });
            }else if ("live_buy_msg".equals(key)) {
                Log.e("live_buy_msg", "接收到live_buy_msg消息"+url);
                ProcessCommunicator.sendLiveBuyMsg(activity,url);
            }
        });
    }

    /**
     * 获取web参数
     */
    @JavascriptInterface
    public void getWebDataCommon(String key, String url) {
        activity.runOnUiThread(() -> {
            Log.d("getWebDataCommon", "runOnUiThread: "+key );
            if ("liveroom".equals(key)) {
                // url is sent as the room identifier. Only a zero code with at least one info
                // entry opens the room; otherwise the server message is shown as a toast.
                CommonHttpUtil.checkIdRoom(url, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0 && info.length > 0) {
                            try {
                                LiveBean liveBean = JSON.parseObject(info[0], LiveBean.class);
                                // An empty avatar or nickname is copied from the nested user bean
                                // when one exists, so the audience page has display data.
                                if (TextUtils.isEmpty(liveBean.getAvatar())){
                                    if (liveBean.getUserBean() != null) {
                                        liveBean.setAvatar(liveBean.getUserBean().getAvatar());
                                    }
                                }
                                if (TextUtils.isEmpty(liveBean.getUserNiceName())){
                                    if (liveBean.getUserBean() != null) {
                                        liveBean.setUserNiceName(liveBean.getUserBean().getUserNiceName());
                                    }
                                }
                                // 反射调用
                                Class<?> audienceClazz = Class.forName("com.pelbelia.live.activity.LiveAudienceActivity");
                                // Signature and arguments must match the audience activity's
                                // static forward method exactly. A missing class, a mismatched
                                // signature or a parse failure all end in the same "跳转直播间失败"
                                // toast.
                                audienceClazz.getMethod("forward", Context.class, LiveBean.class, int.class, int.class, String.class, int.class, int.class, String.class)
                                        .invoke(null, activity, liveBean, 0, 0, "", 0, 1, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show("跳转直播间失败");
                            }
                        } else {
                            ToastUtil.show(msg);
                        }

                    }
                });
            }
        });
    }

    /**
     * 获取web参数
     */
    @JavascriptInterface
    public void getWebDataGuide(String key, String lat,String lng,String address) {
        activity.runOnUiThread(() -> {
            if ("guide".equals(key)) {
                try {
                    // Coordinates are parsed before any dialog. A non-numeric lat or lng throws
                    // into the outer catch, so nothing is shown.
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lng);
                    String appName = "";
                    // Picks the first installed map app in a fixed package order; the string is
                    // only the name shown in the confirm dialog. If none is installed, a toast is
                    // shown and the method returns.
                    if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.tencent.map")) {
                        appName = "腾讯地图";
                    } else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.baidu.BaiduMap")) {
                        appName = "百度地图";
                    } else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.autonavi.minimap")) {
                        appName = "高德地图";
                    } else {
                        ToastUtil.show(R.string.location_no);
                        return;
                    }
                    DialogUitl.showJumpConfirmDialog(activity, appName, "进行导航", () -> {
                        try {
                            // Installation is checked again, in the same order, when the user
                            // confirms, and the first match builds the intent.
                            if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.tencent.map")) {
                                String uri = "qqmap://map/routeplan?type=drive&to=" + address + "&tocoord=" + latitude + "," + longitude;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.tencent.map");
                                intent.setData(Uri.parse(uri));
                                activity.startActivity(intent);
                            }else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.baidu.BaiduMap")) {
                                String uri = "baidumap://map/direction?destination=latlng:" + latitude + "," + longitude + "|name:" + address;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.baidu.BaiduMap");
                                intent.setData(Uri.parse(uri));
                                activity.startActivity(intent);
                            }else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.autonavi.minimap")) {
                                // The start coordinates are left empty; only the destination
                                // fields and name are filled.
                                String uri = "amapuri://route/plan?slat=&slon=&dlat=" + latitude + "&dlon=" + longitude +"&dname=" + address + "&dev=0";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.autonavi.minimap");
                                intent.setData(Uri.parse(uri));
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回传支付宝授权码
     */
    @JavascriptInterface
    public void postAliAuthCode(String codeStr) {
        // codeStr is passed to openAuthScheme. On success the page receives the string returned by
        // the auth flow as code; on failure it receives "-1". These puts are not wrapped in try
        // because fastjson's JSONException is unchecked.
        activity.runOnUiThread(() -> {
            Log.d("postAliAuthCode", "runOnUiThread: "+codeStr );
           //支付宝授权
            AliAuthBuilder aliAuthBuilder = new AliAuthBuilder(activity);
            aliAuthBuilder.setPayCallback(new AuthCallback() {
                @Override
                public void onSuccess(String url) {
                    JSONObject json = new JSONObject();
                    json.put("code", url);
                    sendJsonData(json,"window.receiveJsonDataFromNative(%s)" );
                }

                @Override
                public void onFailed() {
                    JSONObject json = new JSONObject();
                    json.put("code", "-1");
                    sendJsonData(json,"window.receiveJsonDataFromNative(%s)" );
                }
            });
            aliAuthBuilder.openAuthScheme(codeStr);
        });
    }

    /**
     * 分享商品
     */
    @JavascriptInterface
    public void shareGoods(String platform,String goodsUrl,String title,String goodsImg) {
        // Unlike most entry points, this does not switch to the UI thread. Only a successful share
        // shows a toast; errors, cancels and finish are ignored.
        if (mMobCallback == null) {
            mMobCallback = new MobCallback() {

                @Override
                public void onSuccess(Object object) {
                    ToastUtil.show("分享成功");
                }

                @Override
                public void onError() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {

                }
            };
        }
        ShareData shareData = new ShareData();
        shareData.setTitle(title);
        shareData.setImgUrl(goodsImg);
        shareData.setWebUrl(goodsUrl);
        if (mMobShareUtil == null) {
            mMobShareUtil = new MobShareUtil();
        }
        mMobShareUtil.execute(platform, shareData, mMobCallback);
    }

    /**
     * 下载文件
     */
    @JavascriptInterface
    public void downloadFile(String url) {
        // A MediaStore image row is inserted first, and its Uri becomes the write target passed to
        // DownloadUtil. The name always ends in .png with MIME image/png, whatever the url serves.
        long dateTaken = SystemClock.uptimeMillis();
        String fileName = StringUtil.generateFileName() + ".png";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken);
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, dateTaken);
        // From API 29 the row is placed by relative path under DCIM; earlier versions need an
        // absolute file path in the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            contentValues.put(MediaStore.MediaColumns.DATA, CommonAppConfig.IMAGE_DOWNLOAD_PATH + fileName);
        }
        Uri uri = CommonAppContext.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadUtil();
        }
        mDownloadUtil.download("save_img", uri, url, new DownloadCallback<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Toast.makeText(activity, "下载成功："+fileName, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Only a zero code with at least one info entry counts as success; otherwise msg is shown as a
     * toast. On success, the IM user signature is stored, login info is saved, analytics is
     * notified, and other processes get both a switch-success and a sync message before the page
     * closes. A missing isreg reads as 0, so isReg is false.
     */
    private void onLoginSuccess(int code, String msg, String[] info) {
        if (code == 0 && info.length > 0) {
            JSONObject obj = JSON.parseObject(info[0]);
            String uid = obj.getString("uid");
            String token = obj.getString("token");
            boolean isReg = obj.getIntValue("isreg") == 1;// 是否为新注册用户

            // The result of this check is only logged and does not gate the steps below.
            boolean checkUidAndToken = (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token));
            Log.e("WebAppInterface","checkUidAndToken: "+checkUidAndToken );

            SpUtil.getInstance().setStringValue("txImUserSign", obj.getString("usersign"));

            CommonAppConfig.getInstance().setLoginInfo(uid, token, true);

            UmengUtil.userLogin("phone", uid);

            ProcessCommunicator.sendSwitchSuccess(activity, uid, token, isReg);
            ProcessCommunicator.sendSyncLoginInfo(activity, uid, token);
            activity.finish();
        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * 定位城市改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationCityEvent(LocationCityEvent e) {
        e.getCity();
    }

    // 发送字符串数据给JavaScript
    public void sendDataFromNative(final String str) {
        // Posting to the WebView lets callers on any thread use this method. The text is escaped
        // and wrapped in single quotes, so a"b becomes window.receiveDataFromNative('a\"b').
        webView.post(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.receiveDataFromNative('%s')", escapeJavaScriptString(str));
                evaluateJavascript(js);
            }
        });
    }
    /**
     * jsTemplate must contain exactly one %s and no other format specifiers. The JSON goes in raw
     * as an object literal, so {"code":"1"} becomes
     * window.receiveJsonDataFromNative({"code":"1"}). Posting allows broadcast receivers and HTTP
     * callbacks to call this from any thread.
     */
    public void sendJsonData(final JSONObject jsonObject,String jsTemplate) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String js = String.format(jsTemplate, jsonObject.toString());
                evaluateJavascript(js);
            }
        });
    }

    /**
     * 初始化支付
     */
    private void initPay() {
        // Asynchronous: until this request succeeds, the presenter has no balance, Alipay partner,
        // seller id, key or WeChat app id, so a payment started earlier runs without them.
        CommonHttpUtil.getBalance(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    String coin = obj.getString("coin");
                    //后台返回的余额，取整数部分
                    BigDecimal coinValue = new BigDecimal(coin);
                    mBalanceValue = coinValue.longValue();
                    mPayPresenter.setBalanceValue(mBalanceValue);

                    mPayPresenter.setAliPartner(obj.getString("aliapp_partner"));
                    mPayPresenter.setAliSellerId(obj.getString("aliapp_seller_id"));
                    mPayPresenter.setAliPrivateKey(obj.getString("aliapp_key"));
                    mPayPresenter.setWxAppID(obj.getString("wx_appid"));
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 通用的JavaScript执行方法
     */
    private void evaluateJavascript(String javascript) {
        // The result of each evaluated script is only logged.
        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d("JS_EVAL", "Result: " + value);
            }
        });
    }

    /**
     * 转义JavaScript字符串中的特殊字符
     */
    private String escapeJavaScriptString(String str) {
        // Backslashes are replaced first so the backslashes added by the later replacements are
        // not doubled; for example a'b becomes a\'b and a line break becomes \n.
        return str.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    /**
     * Escapes backslashes, quotes and newlines, but not \r or \t, then calls window.onScanResult
     * with the text in single quotes on the WebView's thread. For example, line1 followed by a
     * newline and line2 arrives as 'line1\nline2'.
     */
    public void onScanResult(String result) {
        // 处理扫描结果
        String escapedResult = result.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n");

        webView.post(() -> {
            webView.evaluateJavascript(
                    "javascript:window.onScanResult('" + escapedResult + "')",
                    null
            );
        });
    }


    /**
     * Request code used to match the camera permission reply in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1002;
    private static final int SCAN_REQUEST_CODE = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request code is handled, and only the first grant result decides between
        // launching the scanner and showing a toast.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchScanner();
            } else {
                Toast.makeText(this, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getMimeType(String url) {
        return "*/*";
    }

    private void launchScanner() {

    }
}
