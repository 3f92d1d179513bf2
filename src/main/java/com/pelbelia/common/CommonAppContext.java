/*
 * Application subclass that publishes itself as a static instance, sets up Hawk storage with no
 * encryption, and fills CommonAppConfig.HOST and its Referer header from the host string resource;
 * it also keeps the local H5 package version in the "app" shared preferences.
 */
package com.pelbelia.common;

import android.app.Application;
import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

public class CommonAppContext extends Application {

    private static final String KEY_H5_VERSION = "h5Version";
    private static CommonAppContext sInstance;

    public static CommonAppContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance is non-null for anything that runs later.
        sInstance = this;
        Hawk.init(this).setEncryption(new NoEncryption()).build();
        CommonAppConfig.HOST = getString(R.string.host);
        CommonAppConfig.HEADER.put("Referer", CommonAppConfig.HOST);
    }

    /**
     * 本地 H5 离线包版本，未下载过为空
     */
    public String getH5Version() {
        return getSharedPreferences("app", Context.MODE_PRIVATE).getString(KEY_H5_VERSION, "");
    }

    public void setH5Version(String version) {
        getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString(KEY_H5_VERSION, version).apply();
    }
}
