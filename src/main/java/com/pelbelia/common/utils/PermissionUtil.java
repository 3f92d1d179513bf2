/*
 * Requests runtime permissions and reports a map from each permission to whether it was granted.
 */
package com.pelbelia.common.utils;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelbelia.common.interfaces.PermissionCallback;

import java.util.HashMap;

/**
 * 申请运行时权限
 */
public class PermissionUtil {

    private static int sRequestCount;

    public static void request(FragmentActivity activity, PermissionCallback callback, String... permissions) {
        HashMap<String, Boolean> result = new HashMap<>();
        for (String permission : permissions) {
            result.put(permission, ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }
        // When every permission is already granted, the callback runs at once with that map and no
        // dialog is shown; an empty permission list takes this path too.
        if (!result.containsValue(false)) {
            callback.onResult(result);
            return;
        }
        // The one-element array lets the result lambda reach its own launcher, so it can
        // unregister after the first result.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // The counter gives each registration a distinct key, such as permission0 and then
        // permission1, so overlapping requests do not share one.
        launcher[0] = activity.getActivityResultRegistry().register("permission" + (sRequestCount++),
                new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                    launcher[0].unregister();
                    callback.onResult(new HashMap<>(granted));
                });
        launcher[0].launch(permissions);
    }
}
