package com.norlabex.weishuo.inteface;

/**
 * 权限回调
 */

public interface PermissionListener {
    /**
     * 处理权限申请
     */
    void requestPermissions();
}
