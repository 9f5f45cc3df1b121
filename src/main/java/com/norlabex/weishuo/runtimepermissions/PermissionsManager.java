/*
 * Requests the manifest-declared permissions that are not yet granted, and routes the results back
 * to waiting PermissionsResultAction objects. A request first registers the missing names on the
 * action and then queues it. The activity must forward onRequestPermissionsResult to
 * notifyPermissionsChange. That method feeds each permission and result pair to every queued
 * action and drops the ones that report they are finished. Both public methods are synchronized on
 * the one shared instance.
 */
package com.norlabex.weishuo.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 运行时权限申请。申请结果要由 Activity 的 onRequestPermissionsResult 交给 notifyPermissionsChange
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager instance = new PermissionsManager();
    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    /**
     * 申请清单里声明的、还没有授予的所有权限；都已授予时直接 onGranted
     */
    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        String[] declared;
        try {
            declared = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be read counts as declaring no permissions, which leads
            // straight to onGranted below.
            declared = null;
        }
        List<String> missing = new ArrayList<>();
        if (declared != null) {
            for (String permission : declared) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        String[] perms = missing.toArray(new String[0]);
        action.registerPermissions(perms);
        // The action is registered and queued before the system request, so a result that arrives
        // later finds it waiting.
        pendingActions.add(action);
        ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
    }

    /**
     * 把申请结果分发给等待中的 action，已结束的移除
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<PermissionsResultAction> it = pendingActions.iterator();
        while (it.hasNext()) {
            PermissionsResultAction action = it.next();
            // Stops at the shorter of the two arrays. onResult ignores a permission the action
            // never registered, and the first result that finishes the action removes it from the
            // queue.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (action.onResult(permissions[i], results[i])) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
