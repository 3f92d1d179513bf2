/*
 * Result handler in which onSuccess must be implemented and onFailure defaults to doing nothing.
 */
package com.pelbelia.common.interfaces;

import android.content.Intent;

/**
 * startActivityForResult 的结果，RESULT_OK 时调用 onSuccess
 */
public abstract class ActivityResultCallback {

    public abstract void onSuccess(Intent intent);

    public void onFailure() {
    }
}
