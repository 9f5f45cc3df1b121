/*
 * Tracks which permissions one request is still waiting on and turns per-permission results into a
 * single onGranted or onDenied callback. PermissionsManager registers the names and feeds in the
 * results. A true return from onResult tells it to drop this action.
 */
package com.norlabex.weishuo.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 一次权限申请的结果：全部同意时 onGranted，任一被拒时 onDenied（只回调一次）
 */
public abstract class PermissionsResultAction {
    private final Set<String> permissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(String[] perms) {
        Collections.addAll(permissions, perms);
    }

    /**
     * @return 这次申请是否已结束
     */
    synchronized final boolean onResult(String permission, int result) {
        // Removing the name first means a permission reported twice counts only once. A name that
        // was never registered returns false and changes nothing.
        if (!permissions.remove(permission)) {
            return false;
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            onDenied(permission);
            return true;
        }
        // For example, with two permissions registered and both granted in turn, the first result
        // returns false. The second empties the set and fires onGranted.
        if (permissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
