/*
 * Requests camera and external storage permissions through RxPermissions and hands the combined
 * grant result to the caller.
 */
package com.hyphenate.easeui.utils;

import android.Manifest;
import android.app.Activity;

import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 权限申请
 */
public class PermissionsUtil {
    /**
     * 相机和存储权限，结果（是否都已授予）交给 consumer
     */
    public static void requestCamera(Activity activity, Consumer<Boolean> consumer) {
        // The consumer gets true only if both permissions are granted; if the stream errors, the
        // trace is printed and the consumer is not called.
        new RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(consumer, Throwable::printStackTrace);
    }
}
