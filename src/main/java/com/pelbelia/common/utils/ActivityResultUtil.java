/*
 * Launches an Intent through the activity's ActivityResultRegistry under a fresh one-shot key.
 * RESULT_OK goes to onSuccess with the returned Intent; any other result, including cancel, goes
 * to onFailure.
 */
package com.pelbelia.common.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.pelbelia.common.interfaces.ActivityResultCallback;

/**
 * 打开页面并在回调里拿到它的结果
 */
public class ActivityResultUtil {

    /**
     * Keeps each registry key unique, e.g. activityResult0 then activityResult1, so concurrent
     * launches do not collide.
     */
    private static int sRequestCount;

    public static void startActivityForResult(FragmentActivity activity, Intent intent, ActivityResultCallback callback) {
        // The one-element array lets the result lambda reach its own launcher and unregister it
        // after the first result.
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("activityResult" + (sRequestCount++),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        callback.onSuccess(result.getData());
                    } else {
                        callback.onFailure();
                    }
                });
        launcher[0].launch(intent);
    }
}
