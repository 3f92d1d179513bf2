package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (not served): sign-ins are only logged.
 */
public class MobclickAgent {

    public static void onProfileSignIn(String provider, String uid) {
        Log.i("MobclickAgent", "sign in " + provider + " " + uid);
    }
}
