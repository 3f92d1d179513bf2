/*
 * Permission-result callback: onResult forwards to onAllGranted only when no permission maps to
 * false.
 */
package com.pelbelia.common.interfaces;

import java.util.HashMap;

/**
 * 权限申请结果
 */
public abstract class PermissionCallback {

    public abstract void onAllGranted();

    /**
     * 每个权限是否授予，全部授予时调用 onAllGranted
     */
    public void onResult(HashMap<String, Boolean> permissions) {
        // An empty map contains no false value, so it counts as all granted.
        if (!permissions.containsValue(false)) {
            onAllGranted();
        }
    }
}
