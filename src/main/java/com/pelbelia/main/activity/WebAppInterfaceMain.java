/*
 * Bridges a WebView page and the native app: the public methods marked @JavascriptInterface are
 * called from page script, and the results come back by evaluating script in the same WebView.
 * Most of those calls hop onto the UI thread and then branch on a string key to navigate, pay,
 * authorize, share, download, locate or open a live room. Asynchronous results from HTTP
 * callbacks, pay callbacks, EventBus events and two in-app broadcasts all reach the page through
 * sendJsonData, which posts a formatted script call onto the WebView's queue. The constructor
 * wires this up in a fixed order: WeChat API, pay presenter and balance request, broadcast
 * receivers, EventBus registration. A lifecycle observer on the host activity undoes the
 * registrations when that activity is destroyed.
 */
package com.pelbelia.main.activity;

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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.LiveBean;
import com.pelbelia.common.dialog.PerMissonDiagFragment;
import com.pelbelia.common.event.LocationCityEvent;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.event.SwitchSuccessEvent;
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
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.UmengUtil;
import com.pelbelia.live.activity.LiveAudienceActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Instances are built with the three-argument constructor, which takes the host Activity, its
 * WebView and the FragmentActivity. All work goes through the host activity and its lifecycle
 * rather than through this class's own.
 */
public class WebAppInterfaceMain extends AppCompatActivity {

    // 定义权限请求常量
    public static final int REQUEST_CODE_STORAGE = 1002;
    /**
     * Compared against nothing in this class; SCAN_REQUEST_CODE holds the same number.
     */
    public static final int REQUEST_CODE_SCAN = 1001;
    /**
     * Checked in onRequestPermissionsResult; a granted first result leads to launchScanner,
     * otherwise a toast is shown.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1002;
    // 待处理的文件信息
    private File pendingSourceFile;
    /**
     * Set together with pendingSourceFile when a pre-Android-10 copy has to wait for storage
     * permission. Both are read and cleared in handlePermissionResult, so only the latest waiting
     * file is kept.
     */
    private String pendingFileName;

    private Context context;
    private final WeakReference<Activity> activityRef;
    /**
     * Target of every runOnUiThread, startActivity, registerReceiver, Toast and permission check
     * in this class. It is held strongly for the bridge's whole lifetime.
     */
    private final Activity activity;
    /**
     * Supplies the lifecycle whose ON_DESTROY tears down the registrations, builds the
     * PayPresenter, and receives the storage permission request.
     */
    private final FragmentActivity fragmentActivity;
    /**
     * Every reply to the page is posted and evaluated on this view, including sendJsonData,
     * sendDataFromNative and onScanResult.
     */
    private WebView webView;
    /**
     * Whole-unit balance filled in by initPay's HTTP callback. It stays 0 until that response
     * arrives, so getBalance and getAppParams report "0" before then.
     */
    private long mBalanceValue;
    private static final int SCAN_REQUEST_CODE = 1001;
    private ScanResultCallback mCallback;
    private ActivityResultLauncher<Intent> scanLauncher;

    /**
     * Created in the constructor before initPay runs, because the balance callback writes Alipay
     * and WeChat settings into it. getWebDataPay reconfigures it on every call.
     */
    private PayPresenter mPayPresenter;
    private MobShareUtil mMobShareUtil;
    /**
     * Created lazily on the first shareGoods call and reused for later shares.
     */
    private MobCallback mMobCallback;
    /**
     * Reused by downloadFile only; startDownload creates its own DownloadUtil for each call.
     */
    private DownloadUtil mDownloadUtil;

    // ===== 初始页面状态 =====
    private String mInitialPage = "";
    /**
     * Defaults to the text "{}" and never becomes null, because setInitialParams maps null back to
     * "{}".
     */
    private String mInitialParams = "{}";

    // ===== 支付宝支付结果广播 =====
    private BroadcastReceiver mAliPayResultReceiver;

    // ===== 微信 received 结果广播（跳转小程序授权回调） =====
    private BroadcastReceiver mWxReceivedReceiver;

    // ===== 正在等待支付宝支付结果标志（区分直接支付和发起支付） =====
    private boolean mExpectingAliPayResult = false;

    // ===== WXAPI用于调用微信 open 接口（如跳转小程序） =====
    private final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Created and registered in the constructor before anything can call into the bridge.
     * launchWechatMiniProgram and the pay_wx_new branch rely on it to check whether WeChat is
     * installed.
     */
    private final IWXAPI wxApi;

    /**
     * 注册支付宝支付结果广播接收器
     * 接收支付结果广播，通过 JS 回调分发给 H5
     */
    private void registerAliPayResultReceiver() {
        // Reports the Alipay result to the page only once per armed payment: the flag is cleared
        // before anything is sent, so a repeated broadcast finds it false and is ignored. When the
        // code extra is missing, "0" is sent.
        mAliPayResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again inside onReceive even though the filter matches only
                // this action.
                if ("com.pelbelia.common.action.ALI_PAY_RESULT_FOR_WEB".equals(intent.getAction())) {
                    // 只在正在等待支付宝支付结果时处理（pay_ali_new 发起支付）
                    if (!mExpectingAliPayResult) {
                        Log.d("WebAppInterfaceMain", "忽略支付宝支付结果广播(非发起者)");
                        return;
                    }
                    // Cleared first, so the page receives exactly one result per pay_ali_new or
                    // pay_wx_new request.
                    mExpectingAliPayResult = false;

                    String code = intent.getStringExtra("code");
                    Log.e("WebAppInterfaceMain", "收到支付宝支付结果广播, code=" + code);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", code != null ? code : "0");
                        // Posts the result to the page, for example
                        // window.receiveJsonDataFromNative({"code":"9000"}) when the broadcast
                        // carries code 9000.
                        sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The filter matches only this one action string, so no other broadcast reaches the
        // receiver.
        IntentFilter filter = new IntentFilter("com.pelbelia.common.action.ALI_PAY_RESULT_FOR_WEB");
        // Android 13+ 指定 RECEIVER_NOT_EXPORTED
        // 使用 Context.RECEIVER_NOT_EXPORTED 反射调用，兼容编译 SDK < 33 的环境
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // The constant is read as a static field through reflection; get(null) works
                // because the field is static.
                int flag = (int) Context.class.getField("RECEIVER_NOT_EXPORTED").get(null);
                activity.registerReceiver(mAliPayResultReceiver, filter, flag);
            } catch (Exception e) {
                // Any failure to read the flag leads to plain registration without flags.
                activity.registerReceiver(mAliPayResultReceiver, filter);
            }
        } else {
            activity.registerReceiver(mAliPayResultReceiver, filter);
        }
        // Logged after every successful path, whichever registerReceiver overload was used.
        Log.d("WebAppInterfaceMain", "支付宝支付结果广播接收器注册成功");
    }

    /**
     * 注册微信小程序授权回调广播接收器
     * 通过 JS 回调返回给 H5 小程序授权页
     */
    private void registerWxReceivedReceiver() {
        // Forwards each matching broadcast to the page as {"received": content}. Unlike the Alipay
        // receiver it is not gated by a flag, so every broadcast is delivered.
        mWxReceivedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.pelbelia.common.action.WX_RECEIVED_FOR_WEB".equals(intent.getAction())) {
                    String content = intent.getStringExtra("content");
                    Log.d("WebAppInterfaceMain", "收到微信received广播: " + content);
                    try {
                        JSONObject json = new JSONObject();
                        // 无内容时填入 received 标记，便于上层判断
                        json.put("received", content != null ? content : "received");
                        // Any exception here, not only a JSON error, is caught and printed, so a
                        // failed send never escapes onReceive.
                        sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The same registration scheme as the Alipay receiver, including the reflective flag
        // lookup and the fallback.
        IntentFilter filter = new IntentFilter("com.pelbelia.common.action.WX_RECEIVED_FOR_WEB");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                int flag = (int) Context.class.getField("RECEIVER_NOT_EXPORTED").get(null);
                activity.registerReceiver(mWxReceivedReceiver, filter, flag);
            } catch (Exception e) {
                activity.registerReceiver(mWxReceivedReceiver, filter);
            }
        } else {
            activity.registerReceiver(mWxReceivedReceiver, filter);
        }
        Log.d("WebAppInterfaceMain", "微信received广播接收器注册成功");
    }

    /**
     * 注销微信 received 广播接收器
     */
    public void unregisterWxReceivedReceiver() {
        // A null field means this receiver is not registered or was already removed, so a second
        // call does nothing.
        if (mWxReceivedReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered; the error is
                // logged and the field is still cleared.
                activity.unregisterReceiver(mWxReceivedReceiver);
            } catch (Exception e) {
                Log.e("WebAppInterfaceMain", "注销微信received广播接收器失败: " + e.getMessage());
            }
            // Clearing the field makes this method safe to call repeatedly, for example from the
            // ON_DESTROY observer and again by hand.
            mWxReceivedReceiver = null;
        }
    }

    /**
     * 注销支付宝支付结果广播接收器
     */
    public void unregisterAliPayResultReceiver() {
        if (mAliPayResultReceiver != null) {
            try {
                // Any exception from unregistering is swallowed, unlike the WeChat variant, which
                // logs it.
                activity.unregisterReceiver(mAliPayResultReceiver);
            } catch (Exception e) {
                // 忽略重复注销异常
            }
            mAliPayResultReceiver = null;
        }
    }

    // ===== JS 接口方法 =====
    @JavascriptInterface
    public String getToken() {
        // Returns the token held by the app-wide config at the moment of the call; nothing is
        // cached here.
        return CommonAppConfig.getInstance().getToken();
    }

    @JavascriptInterface
    public String getUid() {
        return CommonAppConfig.getInstance().getUid();
    }

    @JavascriptInterface
    public String getNickname() {
        // Falls back to an empty string when no user bean is loaded, so the page never receives a
        // null nickname.
        return CommonAppConfig.getInstance().getUserBean() != null ?
                CommonAppConfig.getInstance().getUserBean().getUserNiceName() : "";
    }

    @JavascriptInterface
    public String getAvatar() {
        // The same null fallback as getNickname, applied to the avatar.
        return CommonAppConfig.getInstance().getUserBean() != null ?
                CommonAppConfig.getInstance().getUserBean().getAvatar() : "";
    }

    @JavascriptInterface
    public String getBalance() {
        // Returns the truncated whole-unit value stored by initPay; before the balance response
        // arrives this is "0".
        return String.valueOf(mBalanceValue);
    }

    @JavascriptInterface
    public String getAppVersion() {
        try {
            // Reads versionName from the package manager; any lookup failure returns an empty
            // string instead of throwing into script.
            return CommonAppContext.getInstance().getPackageManager()
                    .getPackageInfo(CommonAppContext.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    @JavascriptInterface
    public String getPackageName() {
        // Overrides the Activity method and delegates to the host activity, so the page sees the
        // host's package name.
        return activity.getPackageName();
    }

    @JavascriptInterface
    public String getPlatform() {
        // 统一返回小写字符串，便于前端按照 'android' 判断
        return "android";
    }

    @JavascriptInterface
    public String getAppParams() {
        // Collects every single-value getter into one JSON string so the page can read all of them
        // in a single call.
        try {
            JSONObject p = new JSONObject();
            p.put("token", getToken());
            p.put("uid", getUid());
            p.put("nickname", getNickname());
            p.put("avatar", getAvatar());
            // The balance is stored as a string, for example "12", not as a number.
            p.put("balance", getBalance());
            p.put("appVersion", getAppVersion());
            p.put("platform", getPlatform());
            p.put("packageName", getPackageName());
            // fastjson serializes the object, for example
            // {"token":"…","uid":"…","platform":"android",…}; the key order is whatever the
            // JSONObject keeps.
            return p.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the page receives the text "{}" rather than null, so it can always
            // parse the result.
            return "{}";
        }
    }

    @JavascriptInterface
    public boolean isLogin() {
        // Reads the login state from the app-wide config on every call.
        return CommonAppConfig.getInstance().isLogin();
    }

    // ===== 初始页面相关方法 =====
    public void setInitialPage(String page) {
        // Null is stored as an empty string, so getInitialPage never hands null to script.
        mInitialPage = page != null ? page : "";
    }

    @JavascriptInterface
    public String getInitialPage() {
        // Returns the value last passed to setInitialPage, or the empty string when none was set.
        return mInitialPage;
    }

    public void setInitialParams(String params) {
        // Null becomes "{}" so the page can always parse the value as JSON.
        mInitialParams = params != null ? params : "{}";
    }

    @JavascriptInterface
    public String getInitialParams() {
        return mInitialParams;
    }

    /**
     * Delivered on the main thread while this bridge is registered with EventBus, that is from
     * construction until the host activity's ON_DESTROY.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        try {
            JSONObject p = new JSONObject();
            p.put("token", CommonAppConfig.getInstance().getToken());
            // islogin is sent as the string "1", not as a number or boolean.
            p.put("islogin", "1");
            // Uses the separate callback window.receiveJsonDataFromNativeLogin, not the general
            // receiveJsonDataFromNative.
            this.sendJsonData(p, "window.receiveJsonDataFromNativeLogin(%s)");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup order matters: the scan launcher is registered first, then the fields are assigned,
     * then the WeChat API is created, then the PayPresenter is built before initPay fills it.
     * Receivers and EventBus are registered last, and the lifecycle observer unregisters them.
     */
    public WebAppInterfaceMain(Activity activity, WebView webView, FragmentActivity fragmentActivity) {
        // 扫码结果回调给 H5
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // Only a RESULT_OK result carrying a non-null SCAN_RESULT extra reaches the page;
            // cancellations and empty results are dropped silently.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String scanResult = data.getStringExtra("SCAN_RESULT");
                    if (scanResult != null) {
                        // Backslashes are doubled first and single quotes escaped second, so the
                        // text stays inside the quoted argument: a'b becomes onScanResult('a\'b').
                        this.webView.evaluateJavascript("javascript:onScanResult('"
                                + scanResult.replace("\\", "\\\\").replace("'", "\\'") + "')", null);
                    }
                }
            }
        });
        // The weak reference holds the same activity as the strong field assigned on the next
        // line.
        this.activityRef = new WeakReference<>(activity);
        this.activity = activity;
        this.fragmentActivity = fragmentActivity;
        this.webView = webView;

        // 初始化微信SDK
        wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        // Registers the app ID with the WeChat SDK so later sendReq calls are accepted for it.
        wxApi.registerApp(WX_APP_ID);

        mPayPresenter = new PayPresenter(fragmentActivity);
        // Starts the balance request at construction, so mBalanceValue and the presenter's pay
        // keys are filled in asynchronously.
        initPay();

        // 注册支付宝支付结果广播接收器
        registerAliPayResultReceiver();
        // 注册微信received结果广播接收器（小程序授权回调）
        registerWxReceivedReceiver();
        // 页面存在期间接收登录等事件，页面销毁时注销事件和广播
        EventBus.getDefault().register(this);
        // Observes the host's lifecycle rather than this object's own. On ON_DESTROY it removes
        // the EventBus subscription and both receivers, which keeps events from reaching a WebView
        // whose page is gone.
        fragmentActivity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Unregistering here balances the EventBus register call made just above in the
                // constructor.
                EventBus.getDefault().unregister(this);
                unregisterWxReceivedReceiver();
                unregisterAliPayResultReceiver();
            }
        });
    }

    @JavascriptInterface
    public void launchWechatMiniProgram(String userName, String path) {
        // Script calls arrive off the UI thread, and both Toast and the confirmation dialog need
        // the UI thread.
        activity.runOnUiThread(() -> {
            Log.d("WX_DEBUG", "isWXAppInstalled: " +userName);
            Log.d("WX_DEBUG", "isWXAppInstalled: " + path);
            // 检查微信是否安装
            if (!wxApi.isWXAppInstalled()) {
                // When WeChat is missing, the user only sees a toast and the page gets no reply.
                Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            // The request is built and sent only after the user confirms in the jump dialog; if
            // the user declines, nothing is sent.
            DialogUitl.showJumpConfirmDialog(activity, "微信", "小程序", () -> {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;                 // 小程序原始ID
                req.path = path;                        // 拉起小程序时页面路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 0 正式版 1 开发版 2 体验版
                // 发起拉起小程序请求
                wxApi.sendReq(req);
            });
        });
    }

    /**
     * 启动扫码功能
     */
    @JavascriptInterface
    public void startScan(String callback) {
        // 接收JS传递的回调函数名
        startScan(callback, "qr_code");
    }

    @JavascriptInterface
    public void startScan(String callback, String scanType) {
        // Logs the request, then forwards it only when the host activity is a MainActivity; with
        // any other host the call does nothing and the page gets no reply.
        Log.d("WebAppInterface", "JS调用扫码，回调: " + callback + ", 类型: " + scanType);
        
        // 调用MainActivity的扫码方法
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).startScan(callback, scanType);
        }
    }

    /**
     * 获取web数据
     */
    @JavascriptInterface
    public void getWebData(String str) {
        // Each recognized key triggers one native action on the UI thread; an unknown key falls
        // through every branch and does nothing.
        activity.runOnUiThread(() -> {
            Log.d("getWebData", "runOnUiThread: " + str);
            if ("live".equals(str)) {
                // 返回首页
                Intent intent = new Intent(activity, MainActivity.class);
                // SINGLE_TOP | CLEAR_TOP，已有 MainActivity 则复用并清除其上面的所有页面
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The flags bring an existing MainActivity to the front and close everything above
                // it instead of creating another instance.
                activity.startActivity(intent);
            } else if ("livelist".equals(str)) {
                // 返回直播间列表页
                LiveSquareActivity.forward(activity);
            } else if ("adback".equals(str)) {
                // 发送广告返回广播
                Intent intent = new Intent("com.pelbelia.video.action.GOODS_AD_BACK");
                // setPackage limits delivery of the broadcast to receivers inside this app.
                intent.setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);
            } else if ("video".equals(str)) {
                // 返回视频列表页（通过反射调用DramaMainActivity的static forward方法）
                try {
                    // The activity class is looked up by name at runtime; if it is missing or the
                    // invoke fails, the exception is printed and nothing else happens.
                    Class<?> dramaClass = Class.forName("com.pelbelia.video.activity.DramaMainActivity");
                    java.lang.reflect.Method method = dramaClass.getMethod("forward", Context.class);
                    // forward is static, so invoke takes null as the target and the application
                    // context as its only argument.
                    method.invoke(null, CommonAppContext.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("location".equals(str)) {
                // h5返回经纬度；无定位权限且未申请过时先申请权限
                if (!hasLocationPermission()
                        && (!Hawk.contains("定位服务") || !Hawk.<Boolean>get("定位服务"))) {
                    // This branch runs only when a location permission is missing and the stored
                    // location-service flag is absent or false. The page gets no coordinates from
                    // it; the location utility is told to post its result as an event instead.
                    PerMissonDiagFragment perMissonDiagFragment = new PerMissonDiagFragment();
                    perMissonDiagFragment.setContent("DemoMall对定位权限申请说明", "当您使用APP时，DemoMall会在获取同城、聊天发送位置时申请您的定位权限。不授权上述权限、不影响APP其他功能使用。");
                    // Assumes the host activity is an AbsActivity; both the dialog and
                    // PermissionUtil.request cast it.
                    perMissonDiagFragment.show(((AbsActivity) activity).getSupportFragmentManager(), "AgentDialogFragment");
                    PermissionUtil.request(((AbsActivity) activity), new PermissionCallback() {
                        @Override
                        public void onAllGranted() {
                            Log.e("开启定位服务", "onAllGranted: ");
                        }

                        @Override
                        public void onResult(HashMap<String, Boolean> result) {
                            super.onResult(result);
                            perMissonDiagFragment.dismiss();
                            Log.e("开启定位服务", "onResult: " + result.size());
                            // Stored for any outcome, granted or not, so later "location" calls
                            // take the else branch and do not ask again.
                            Hawk.put("定位服务", true);
                            Log.e("开启定位服务", "onAllGranted: ");
                            LocationUtil.getInstance().setNeedPostLocationEvent(true);
                            LocationUtil.getInstance().startLocation();
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    Log.e("开启定位服务", "onAllGranted: ");
                    // This branch starts a new location fix but answers right away with the
                    // coordinates already stored in the config, which may come from an earlier
                    // fix.
                    LocationUtil.getInstance().setNeedPostLocationEvent(false);
                    LocationUtil.getInstance().startLocation();
                    Double lat = CommonAppConfig.getInstance().getLat();
                    Double lng = CommonAppConfig.getInstance().getLng();
                    try {
                        JSONObject locationData = new JSONObject();
                        locationData.put("lat", lat);
                        locationData.put("lng", lng);
                        // Sends, for example, {"lat":30.5,"lng":114.3} through
                        // receiveJsonDataFromNative.
                        sendJsonData(locationData, "window.receiveJsonDataFromNative(%s)");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("statusChange1".equals(str)) {
                // 修改状态栏背景
                RelativeLayout rl_status = activity.findViewById(R.id.statusbar);
                // Looks up a view with the statusbar id inside the host activity and changes its
                // background.
                rl_status.setBackgroundResource(R.drawable.bg_webview);
            } else if ("statusChange2".equals(str)) {
                // 修改状态栏背景
                RelativeLayout rl_status = activity.findViewById(R.id.statusbar);
                // Parses a fixed hex color string and sets it as the status bar background.
                rl_status.setBackgroundColor(Color.parseColor("#CF1322"));
            } else if ("statusChange3".equals(str)) {
                // 修改状态栏背景
                RelativeLayout rl_status = activity.findViewById(R.id.statusbar);
                rl_status.setBackgroundResource(R.drawable.bg_webview_shop);
            } else if ("login".equals(str)) {
                // 打开登陆
                RouteUtil.forwardLoginType(activity);
            } else if ("logout".equals(str)) {
                // 退出登陆
                EventBus.getDefault().post(new LoginInvalidEvent());
            }else if ("back".equals(str)){
                // 返回
                activity.finish();
            }else if ("versionCode".equals(str)) {
                // 获取版本号
                try {
                    // Despite the key, the value sent is versionName, not the numeric version
                    // code.
                    String versionName = CommonAppContext.getInstance().getPackageManager().getPackageInfo(CommonAppContext.getInstance().getPackageName(), 0).versionName;
                    JSONObject json = new JSONObject();
                    json.put("versionCode", versionName);
                    // A lookup failure is printed and nothing is sent to the page.
                    this.sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    //h5权限申请判断
    public boolean hasLocationPermission() {
        // Both coarse and fine location must be granted for this method to return true; a
        // coarse-only grant counts as no permission.
        int coarseLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        return (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) &&
                (fineLocationPermission == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * 获取web支付信息
     */
    @JavascriptInterface
    public void getWebDataPay(String str, String data) {
        // The presenter's service names and callback are set again on every call, so the latest
        // call's PayCallback is the one that reports results to the page.
        activity.runOnUiThread(() -> {
            Log.d("getWebData", "runOnUiThread: " + str);

            // 设置url生成订单
            mPayPresenter.setServiceNameAli("/kytest/api/member/getAliOrder");
            // The WeChat and PayPal order service names are method-style names, while the Alipay
            // one set above is a path.
            mPayPresenter.setServiceNameWx("Charge.getWxOrder");
            mPayPresenter.setServiceNamePaypal("Charge.getBraintreePaypalOrder");

            // 设置支付宝回调处理
            mPayPresenter.setAliCallbackUrl(HtmlConfig.ALI_PAY_COIN_URL);

            // Success sends code "1" and failure sends code "-1" through
            // receiveJsonDataFromNative; the null check on the presenter guards both paths.
            mPayPresenter.setPayCallback(new PayCallback() {
                @Override
                public void onSuccess() {
                    if (mPayPresenter != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", "1");
                            sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (mPayPresenter != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", "-1");
                            sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            // Alipay data containing "gateway.do?" is cut down to the part after it, for example
            // "…gateway.do?a=1&b=2" becomes "a=1&b=2", and other data is passed through unchanged.
            if ("pay_ali".equals(str)) {
                // 支付宝支付逻辑
                String payData = data;
                if (data.contains("gateway.do?")) {
                    String[] spilt = data.split("gateway.do\\?");
                    payData = spilt[1];
                }
                // The "ali" channel is given the trimmed order string computed just above.
                mPayPresenter.pay_h5("ali", payData);
            } else if ("pay_wx".equals(str)) {
                // 微信支付逻辑
                mPayPresenter.pay_h5("wx", data);
            } else if ("playletPaySuccess".equals(str)) {
                // 通知支付成功并关闭当前 H5 页面
                Intent intent = new Intent("com.pelbelia.video.action.PLAYLET_PAY_SUCCESS");
                // setPackage limits delivery to this app before the broadcast is sent and the H5
                // page is closed.
                intent.setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);
                // The page is closed right after the broadcast is sent, so it gets no reply.
                activity.finish();
            } else if ("pay_ali_new".equals(str)) {
                // 支付宝支付逻辑，数据是字符串
                mExpectingAliPayResult = true;
                // The flag is armed before the payment starts, so the Alipay result broadcast that
                // follows is forwarded to the page once.
                mPayPresenter.pay_h5("ali_new", data);
            } else if ("pay_wx_new".equals(str)) {
                // 微信支付逻辑，数据是字符串

                if (wxApi.isWXAppInstalled()) {
                    // The same flag is armed for the WeChat path, and only when WeChat is
                    // installed; otherwise the user sees a toast and no payment starts.
                    mExpectingAliPayResult = true;
                    mPayPresenter.pay_h5("wx_new", data);
                } else {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /*
     * getWebDataParams 函数
     */
    @JavascriptInterface
    public void getWebDataParams(String str, String param1, String param2) {
        activity.runOnUiThread(() -> {
            // Only "switchUser" is handled; any other key is logged and ignored.
            Log.d("getWebDataParams", "runOnUiThread: " + str);

            if ("switchUser".equals(str)) {
                // 切换用户
                CommonHttpUtil.login_switch(param1, param2, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // The switch response goes through the same handling as a login response:
                        // it stores the session and posts SwitchSuccessEvent.
                        onLoginSuccess(code, msg, info);
                    }
                });
            }
        });
    }

    /*
     * 公共模块
     */
    @JavascriptInterface
    public void getWebDataCommon(String str, String id) {
        activity.runOnUiThread(() -> {
            Log.d("getWebDataCommon", "runOnUiThread: " + str);

            // Only "liveroom" is handled; the id is checked with the server before the live room
            // opens.
            if ("liveroom".equals(str)) {
                // 直播间接口
                CommonHttpUtil.checkIdRoom(id, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // A non-zero code or an empty info array shows the server message instead
                        // of opening the room.
                        if (code == 0 && info.length > 0) {
                            // 检查roombean 是否有isLock
                            JSONObject obj = JSON.parseObject(info[0]);
                            // The first info entry is parsed twice: once as a generic object to
                            // read is_lock, where 2 means the lock flag is passed on, and once as
                            // a LiveBean.
                            boolean isShow = obj != null && obj.getIntValue("is_lock") == 2;

                            LiveBean liveBean = JSON.parseObject(info[0], LiveBean.class);

                            // 头像、昵称为空时取自用户信息
                            if (TextUtils.isEmpty(liveBean.getAvatar()) && liveBean.getUserBean() != null) {
                                // When the room's own avatar is empty, it falls back to the nested
                                // user's avatar, but only if that user is present.
                                liveBean.setAvatar(liveBean.getUserBean().getAvatar());
                            }
                            if (TextUtils.isEmpty(liveBean.getUserNiceName()) && liveBean.getUserBean() != null) {
                                liveBean.setUserNiceName(liveBean.getUserBean().getUserNiceName());
                            }

                            // Opens the live room with the filled-in bean and the is_lock flag as
                            // the last argument.
                            LiveAudienceActivity.forward(activity, liveBean, 0, 0, "", 0, 1, "", isShow);
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
            }
        });
    }

    /*
     * 公共模块
     */
    @JavascriptInterface
    public void getWebDataGuide(String str, String latitude, String longitude, String deslabel) {
        activity.runOnUiThread(() -> {

            // Coordinates arrive as strings; a value that is not a number throws inside the try,
            // and the outer catch prints it with no message to the user.
            if ("guide".equals(str)) {
                try {
                    // 将字符串转为double类型
                    double lat = Double.parseDouble(latitude);
                    double lng = Double.parseDouble(longitude);
                    String name = "";
                    // The first installed app in the order of this chain names the dialog, and the
                    // confirm callback checks the same order again, so the app opened matches the
                    // name shown.
                    if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.autonavi.minimap")) {
                        name = "高德地图";
                    } else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.baidu.BaiduMap")) {
                        name = "百度地图";
                    } else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.tencent.map")) {
                        name = "腾讯地图";
                    } else {
                        // 如果没有安装任何地图应用，提示用户安装
                        ToastUtil.show(R.string.location_no);
                        // Returns out of the lambda when no supported map app is installed, after
                        // a toast.
                        return;
                    }

                    DialogUitl.showJumpConfirmDialog(activity, name, "进行导航", () -> {
                        try {
                            if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.autonavi.minimap")) {
                                // Start coordinates are left empty; for a destination at 30.5,
                                // 114.3 the link carries dlat=30.5 and dlon=114.3, with the label
                                // encoded by Uri.encode.
                                String url = "amapuri://route/plan?slat=&slon=&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(deslabel) + "&dev=0";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.autonavi.minimap");
                                intent.setData(Uri.parse(url));
                                activity.startActivity(intent);
                            } else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.baidu.BaiduMap")) {
                                // Builds destination=latlng:30.5,114.3 for that example, followed
                                // by the encoded label after |name:.
                                String url = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(deslabel);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.baidu.BaiduMap");
                                intent.setData(Uri.parse(url));
                                activity.startActivity(intent);
                            } else if (PackageUtil.isAvilible(CommonAppContext.getInstance(), "com.tencent.map")) {
                                // 腾讯地图支持直接传经纬度
                                String url = "qqmap://map/routeplan?type=drive&to=" + Uri.encode(deslabel) + "&tocoord=" + lat + "," + lng;
                                // Coordinates go in tocoord as "lat,lng", and the encoded label
                                // goes in to.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.tencent.map");
                                intent.setData(Uri.parse(url));
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // A failure to start the map app, for example when no activity handles
                            // the link, is only printed.
                            e.printStackTrace();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /*
     * postAliAuthCode
     */
    @JavascriptInterface
    public void postAliAuthCode(String url) {
        activity.runOnUiThread(() -> {
            Log.d("postAliAuthCode", "runOnUiThread: " + url);
            // A new builder is made for each call, so each authorization gets its own callback.
            AliAuthBuilder aliAuthBuilder = new AliAuthBuilder(activity);
            aliAuthBuilder.setPayCallback(new AuthCallback() {
                @Override
                public void onSuccess(String resultCode) {
                    JSONObject json = new JSONObject();
                    // The result code from the authorization is passed through unchanged; a
                    // failure sends "-1" instead.
                    json.put("code", resultCode);
                    sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                }

                @Override
                public void onFailed() {
                    JSONObject json = new JSONObject();
                    json.put("code", "-1");
                    sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                }
            });

            // 执行授权
            aliAuthBuilder.openAuthScheme(url);
        });
    }

    @JavascriptInterface
    public void shareGoods(String typeStr, String link, String title, String img) {
        // The callback is created once and reused; only success shows a toast, while cancel,
        // finish and error do nothing.
        if (mMobCallback == null) {
            mMobCallback = new MobCallback() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtil.show("分享成功");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError() {

                }
            };
        }
        // The title, image and link are copied into ShareData exactly as given; none of them is
        // checked.
        ShareData shareData = new ShareData();
        shareData.setTitle(title);
        shareData.setImgUrl(img);
        shareData.setWebUrl(link);
        if (mMobShareUtil == null) {
            mMobShareUtil = new MobShareUtil();
        }
        // The type string given by the page selects the share channel inside MobShareUtil.
        mMobShareUtil.execute(typeStr, shareData, mMobCallback);
    }

    @JavascriptInterface
    public void downloadFile(String imgUrl) {
        // MediaStore date columns are stored in seconds, hence the division of the millisecond
        // clock by 1000.
        long timeStamp = System.currentTimeMillis() / 1000;
        // Every download is named and typed as a PNG, whatever the image at the URL actually is.
        String fileName = StringUtil.generateFileName() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, timeStamp);
        values.put(MediaStore.Images.Media.DATE_ADDED, timeStamp);
        // From Android 10 the file is placed by a path relative to DCIM; earlier versions store an
        // absolute path in the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.Media.DATA, CommonAppConfig.IMAGE_DOWNLOAD_PATH + fileName);
        }
        // Creates the MediaStore row first; the download then writes the image bytes into this
        // URI.
        Uri insertedUri = CommonAppContext.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadUtil();
        }
        // Only success is handled here and shows a toast with the file name; no error callback is
        // overridden.
        mDownloadUtil.download("save_img", insertedUri, imgUrl, new DownloadCallback<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Toast.makeText(activity, "下载成功：" + fileName, Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * 扩展的文件下载接口 - 适用于PDF等文档文件
     * 支持更多文件类型：PDF、Word、Excel、PPT等
     */
    @JavascriptInterface
    public void downloadFileExt(String downloadUrl) {
        // A null or empty URL shows a toast and stops before any file name is derived.
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.show("下载链接为空");
            return;
        }

        // 从URL中提取文件名
        String fileName = getFileNameFromUrl(downloadUrl);
        // Downloads to app storage first; startDownload then copies the file to the public
        // Downloads folder.
        startDownload(downloadUrl, fileName);
    }

    /**
     * 从URL中提取文件名
     */
    private String getFileNameFromUrl(String url) {
        // Returns "unknown_file" for a null or empty URL.
        if (TextUtils.isEmpty(url)) {
            return "unknown_file";
        }

        // 尝试从URL中提取文件名
        String fileName = url.substring(url.lastIndexOf('/') + 1);

        // 如果URL包含参数,去掉参数部分
        if (fileName.contains("?")) {
            // Drops the query, for example "a.pdf?t=1" becomes "a.pdf".
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }

        // 如果仍然没有有效的文件名,使用时间戳
        if (TextUtils.isEmpty(fileName)) {
            // A URL ending in a slash, or a name that is only a query, ends up here, for example
            // download_1700000000000.
            fileName = "download_" + System.currentTimeMillis();
        }

        return fileName;
    }

    /**
     * 开始下载文件
     * 下载到应用私有目录后复制到公共下载目录
     */
    private void startDownload(String downloadUrl, String fileName) {
        // The start toast shows before the download begins, so the user sees the derived file name
        // right away.
        ToastUtil.show("开始下载：" + fileName);

        // A fresh DownloadUtil is used for each document, separate from the shared mDownloadUtil
        // that downloadFile uses.
        DownloadUtil downloadUtil = new DownloadUtil();

        // 保存到应用专属目录
        File rootDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal files
        // storage is used instead.
        if (rootDir == null) {
            rootDir = activity.getFilesDir();
        }

        // The same subfolder name is used for the private copy and the public copy.
        File targetDir = new File(rootDir, "DemoMall");

        downloadUtil.download("downloadFile", targetDir, fileName, downloadUrl, new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // The public copy is attempted before the toast is shown; on older Android it may
                // still be waiting for the storage permission.
                copyToPublicDirectory(file, fileName);
                ToastUtil.show("下载完成，请到文件管理中查看文档：" + fileName);
            }

            @Override
            public void onError(Throwable error) {
                // Shows the error's message, or a generic text when the error is null.
                ToastUtil.show("下载失败：" + (error != null ? error.getMessage() : "未知错误"));
            }
        });
    }

    /**
     * 复制文件到公共下载目录
     */
    private void copyToPublicDirectory(File source, String fileName) {
        // Any exception from either copy path is only printed, so startDownload's completion toast
        // still shows.
        try {
            // Android 10+ 使用 MediaStore
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The MediaStore path needs no storage permission from Android 10 onward.
                copyWithMediaStore(source, fileName);
            } else {
                // 检查权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    copyToDownloadLegacy(source, fileName);
                } else {
                    // 请求权限
                    pendingSourceFile = source;
                    // The file is kept so handlePermissionResult can finish the copy once the user
                    // answers the permission dialog.
                    pendingFileName = fileName;
                    // Returns right after asking; the copy happens later in
                    // handlePermissionResult.
                    requestStoragePermission();
                }
            }
        } catch (Exception e) {
            // Any exception from either copy path is only printed here.
            e.printStackTrace();
        }
    }

    /**
     * Android 10+ 使用 MediaStore 复制文件
     */
    private void copyWithMediaStore(File source, String fileName) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(fileName));
        // Places the file under Downloads in a subfolder with the app's folder name.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/DemoMall");
        // IS_PENDING set to 1 keeps other apps from seeing the entry while its bytes are being
        // written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        // A null URI means the insert failed; in that case nothing is copied and no error is
        // raised.
        if (uri != null) {
            // Both streams are closed by try-with-resources before the pending flag is cleared.
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri);
                    FileInputStream in = new FileInputStream(source)) {
                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }

            values.clear();
            // Clearing IS_PENDING publishes the finished file to other apps.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            activity.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * Android 9 及以下使用传统方式复制文件
     */
    private void copyToDownloadLegacy(File source, String fileName) throws Exception {
        // The public Downloads directory is used directly, which needs WRITE_EXTERNAL_STORAGE
        // before Android 10.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File targetDir = new File(downloadDir, "DemoMall");

        if (!targetDir.exists()) {
            // mkdirs creates any missing parent folders; its result is not checked, so a failure
            // shows up later in copyFile.
            targetDir.mkdirs();
        }

        File targetFile = new File(targetDir, fileName);
        // A file that already has this name in the target folder is overwritten.
        copyFile(source, targetFile);

        // 通知媒体扫描器
        notifyDownloadComplete(targetFile);
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        // With no FragmentActivity, no request is made and the pending file stays set until the
        // next handlePermissionResult.
        if (fragmentActivity != null) {
            // The result comes back with REQUEST_CODE_STORAGE, which handlePermissionResult
            // checks.
            ActivityCompat.requestPermissions(fragmentActivity,
                new String[]{
                     Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                },
                REQUEST_CODE_STORAGE);
        }
    }

    /**
     * 处理权限回调结果
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     * @return true表示已处理，false表示未处理
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CODE_STORAGE is handled; any other code returns false so the caller can
        // handle it.
        if (requestCode == REQUEST_CODE_STORAGE) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in
            // requestStoragePermission's array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，继续执行文件复制操作
                if (pendingSourceFile != null && pendingFileName != null) {
                    try {
                        // Finishes the copy that copyToPublicDirectory deferred, using the stashed
                        // file and name.
                        copyToDownloadLegacy(pendingSourceFile, pendingFileName);
                        ToastUtil.show("文件已保存到下载目录");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("文件保存失败");
                    }
                }
            } else {
                // 权限被拒绝，文件已在私有目录，给用户提示
                ToastUtil.show("未授予存储权限，文件已保存在应用私有目录");
            }

            // 清空待处理的文件信息
            pendingSourceFile = null;
            // Both pending fields are cleared whatever the outcome, so an old file is never copied
            // by a later grant.
            pendingFileName = null;
            return true;
        }
        return false;
    }

    /**
     * 复制文件
     */
    private void copyFile(File source, File dest) throws Exception {
        // A plain stream copy with a 1 KB buffer; an existing destination file is truncated first.
        try (FileInputStream in = new FileInputStream(source);
                FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * 通知媒体扫描器更新文件索引
     */
    private void notifyDownloadComplete(File file) {
        // Sends a scan request so the copied file is indexed and appears in file and media apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a content URI from FileProvider is used; the authority must match a
            // provider named after the package with ".fileprovider", or getUriForFile throws.
            contentUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    file);
        } else {
            // Before Android 7 a plain file URI is used.
            contentUri = Uri.fromFile(file);
        }

        intent.setData(contentUri);
        // The broadcast is sent without a package restriction, unlike the app-internal broadcasts
        // elsewhere in this class.
        activity.sendBroadcast(intent);
    }

    /**
     * 根据文件名获取MIME类型
     */
    private String getMimeType(String fileName) {
        if (fileName.endsWith(".pdf")) {
            return "application/pdf";
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        } else if (fileName.endsWith(".mp4")) {
            return "video/mp4";
        } else if (fileName.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            return "application/msword";
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            return "application/vnd.ms-excel";
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            return "application/vnd.ms-powerpoint";
        } else if (fileName.endsWith(".txt")) {
            return "text/plain";
        } else if (fileName.endsWith(".zip")) {
            return "application/zip";
        } else if (fileName.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else {
            // The wildcard type is used for any extension not listed above.
            return "*/*";
        }
    }

    private void onLoginSuccess(int code, String msg, String[] info) {
        // A non-zero code or an empty info array only shows the server message.
        if (code == 0 && info.length > 0) {
            JSONObject obj = JSON.parseObject(info[0]);
            // uid and token are read from the first info entry and saved together below.
            String uid = obj.getString("uid");
            String token = obj.getString("token");
            // 是否为新用户
            boolean isRegister = obj.getIntValue("isreg") == 1;
            // Logs whether both uid and token are non-empty; the values are saved below either
            // way.
            Log.e("WebAppInterfaceMain", "checkUidAndToken: " + !(TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)));
            // 保存腾讯IM的usersign
            SpUtil.getInstance().setStringValue("txImUserSign", obj.getString("usersign"));
            // Stores the new session in the app-wide config before the switch event is posted, so
            // subscribers read the new uid and token.
            CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
            UmengUtil.userLogin("phone", uid);
            // isRegister is true only when isreg equals 1.
            EventBus.getDefault().post(new SwitchSuccessEvent(uid, isRegister));
        } else {
            // Shows the server message when the response code is non-zero or info is empty.
            ToastUtil.show(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationCityEvent(LocationCityEvent e) {
        String city = e.getCity();
    }

    public void sendDataFromNative(final String data) {
        // Posting to the WebView's queue runs the script on the UI thread even when this is called
        // from a background callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The text is escaped and wrapped in single quotes, for example it's becomes
                // window.receiveDataFromNative('it\'s').
                String javascriptCode = String.format("window.receiveDataFromNative('%s')",
                        escapeJavaScriptString(data));
                evaluateJavascript(javascriptCode);
            }
        });
    }

    /**
     * jsTemplate must contain one %s, which receives the JSON text; for example the template with
     * {"code":"1"} becomes window.receiveJsonDataFromNative({"code":"1"}).
     */
    public void sendJsonData(final JSONObject jsonData, final String jsTemplate) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The JSON is inserted as a literal object, not a quoted string, so no escaping is
                // applied.
                String javascriptCode = String.format(jsTemplate, jsonData.toString());
                evaluateJavascript(javascriptCode);
            }
        });
    }

    private void initPay() {

        // Asynchronous; until it returns, the balance is 0 and the presenter has no Alipay or
        // WeChat keys from this response.
        CommonHttpUtil.getBalance(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code or an empty info array leaves the balance and the presenter
                // untouched.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    String coin = obj.getString("coin");
                    // The coin string is parsed exactly; longValue truncates toward zero, so
                    // "12.9" becomes 12.
                    BigDecimal bigDecimal = new BigDecimal(coin);
                    mBalanceValue = bigDecimal.longValue();
                    // The presenter gets the same truncated balance that getBalance reports.
                    mPayPresenter.setBalanceValue(mBalanceValue);
                    // The Alipay and WeChat settings are copied from the same response into the
                    // presenter.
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

    private void evaluateJavascript(String javascriptCode) {
        // 添加调试日志
        webView.evaluateJavascript(javascriptCode, new ValueCallback<String>() {
            // The callback only logs the script's return value; nothing is sent back to the page.
            @Override
            public void onReceiveValue(String value) {
                Log.d("JS_EVAL", "Result: " + value);
            }
        });
    }

    // 对特殊字符进行转义
    private String escapeJavaScriptString(String input) {
        // Backslashes are doubled first so the escapes added after them are not doubled again:
        // a\b'c becomes a\\b\'c, and newline, carriage return and tab become \n, \r and \t.
        return input.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    // Interface for callback
    public interface ScanResultCallback {
        /**
         * Implementations receive the scanned text here on success and an error text in
         * onScanFailed.
         */
        void onScanSuccess(String result);

        void onScanFailed(String error);
    }

    // 将扫码结果通过 JS 回调返回给 WebView，供前端 window.onScanResult 调用
    public void onScanResult(String contents) {
        // 传递给 WebView 的内容需要安全转义（反斜杠、单引号与换行等）
        String safeContents = contents
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n");
        // Escapes backslashes, single quotes, double quotes and newlines, but not carriage returns
        // or tabs, then posts the call to window.onScanResult onto the WebView's queue.
        webView.post(() -> webView.evaluateJavascript("javascript:window.onScanResult('" + safeContents + "')", null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass call runs first, then only CAMERA_PERMISSION_REQUEST is checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchScanner();
            } else {
                Toast.makeText(this, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void launchScanner() {
    }

    @JavascriptInterface
    public void startScan() {
    }

}
