/*
 * Checks whether an app with the given package name is installed by asking PackageManager for its
 * info and treating NameNotFoundException as not installed.
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * 手机上是否安装了某个应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
