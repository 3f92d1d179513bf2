/*
 * Holds app-wide state behind one lazily created instance: login uid and token, the user profile
 * as JSON, the city and teenager mode are kept through SpUtil, while the server config, location
 * and deep-link bundle live only in memory. isLogin needs both uid and token to be non-empty, and
 * getUserBean depends on it, so clearing the login also hides any stored profile. HOST and HEADER
 * are static and are filled in when the application starts.
 */
package com.pelbelia.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.utils.SpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommonAppConfig {

    //域名，启动时由字符串资源 host 设置
    public static String HOST = "";
    //播放器请求视频时带的请求头
    public static final Map<String, String> HEADER = new HashMap<>();
    //图片保存目录
    public static final String IMAGE_DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator;

    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CITY = "city";
    private static final String KEY_TEENAGER = "teenagerMode";
    private static final String KEY_USER = "userInfo";

    private static CommonAppConfig sInstance;
    private final Bundle mDeepLinkBundle = new Bundle();
    private double mLat;
    private double mLng;
    private ConfigBean mConfig;

    private CommonAppConfig() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            synchronized (CommonAppConfig.class) {
                if (sInstance == null) {
                    sInstance = new CommonAppConfig();
                }
            }
        }
        return sInstance;
    }

    public String getUid() {
        return SpUtil.getInstance().getStringValue(KEY_UID);
    }

    public String getToken() {
        return SpUtil.getInstance().getStringValue(KEY_TOKEN);
    }

    public boolean isLogin() {
        return !getUid().isEmpty() && !getToken().isEmpty();
    }

    /**
     * 登录成功后保存 uid 和 token，save 为 false 时清除
     */
    public void setLoginInfo(String uid, String token, boolean save) {
        // Empty strings are stored rather than keys removed, which is what makes isLogin false
        // after setLoginInfo(x, y, false).
        SpUtil.getInstance().setStringValue(KEY_UID, save ? uid : "");
        SpUtil.getInstance().setStringValue(KEY_TOKEN, save ? token : "");
    }

    public ConfigBean getConfig() {
        return mConfig;
    }

    public void setConfig(ConfigBean config) {
        mConfig = config;
    }

    /**
     * 登录用户的信息，未登录为 null
     */
    public UserBean getUserBean() {
        String json = SpUtil.getInstance().getStringValue(KEY_USER);
        // The profile is parsed only when logged in and the stored text is non-empty, so a profile
        // left behind after logout gives null; setUserBean(null) stores "" for the same check.
        return isLogin() && !json.isEmpty() ? JSON.parseObject(json, UserBean.class) : null;
    }

    public void setUserBean(UserBean bean) {
        SpUtil.getInstance().setStringValue(KEY_USER, bean == null ? "" : JSON.toJSONString(bean));
    }

    public String getCity() {
        return SpUtil.getInstance().getStringValue(KEY_CITY);
    }

    public void setCity(String city) {
        SpUtil.getInstance().setStringValue(KEY_CITY, city);
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    /**
     * Takes longitude first, then latitude; both are kept only in this instance and read as 0
     * until set.
     */
    public void setLocation(double lng, double lat) {
        mLng = lng;
        mLat = lat;
    }

    /**
     * 青少年模式，1 为开启
     */
    public int getTeenagerMode() {
        return SpUtil.getInstance().getIntValue(KEY_TEENAGER);
    }

    public void setTeenagerMode(int mode) {
        SpUtil.getInstance().setIntValue(KEY_TEENAGER, mode);
    }

    /**
     * 外部链接带进来的参数
     */
    public Bundle getDeepLinkBundle() {
        return mDeepLinkBundle;
    }

    /**
     * Reads an integer from the application's manifest meta-data and returns 0 when there is no
     * meta-data bundle or the package lookup fails; Bundle.getInt also gives 0 for a missing key,
     * so 0 cannot tell absence from a stored zero.
     */
    public static int getMetaDataInt(String key) {
        try {
            ApplicationInfo info = CommonAppContext.getInstance().getPackageManager()
                    .getApplicationInfo(CommonAppContext.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getInt(key) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
