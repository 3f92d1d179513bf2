/*
 * Stores and reads strings, booleans and ints in one private SharedPreferences file through a
 * lazily created singleton.
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbelia.common.CommonAppContext;

/**
 * SharedPreferences 存取
 */
public class SpUtil {

    private static SpUtil sInstance;

    private SpUtil() {
    }

    /**
     * Fetched from the application context on each call rather than cached; every method uses the
     * same file name, so all of them share one store.
     */
    private SharedPreferences prefs() {
        return CommonAppContext.getInstance().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null.
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }

    public void setStringValue(String key, String value) {
        // apply writes to disk asynchronously; a read right afterwards already sees the new value
        // in memory.
        prefs().edit().putString(key, value).apply();
    }

    public String getStringValue(String key) {
        // A missing key gives an empty string, not null.
        return prefs().getString(key, "");
    }

    public void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getIntValue(String key) {
        // A missing key gives 0, so a cleared value and a never-written one read the same.
        return prefs().getInt(key, 0);
    }
}
