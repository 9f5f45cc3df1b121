/*
 * Turns a motion id into the string resource for its display name. Callers must handle the -1
 * returned for unknown ids before passing it to getString.
 */
package com.norlabex.weishuo.motion.util;

import com.norlabex.weishuo.R;

public final class MotionUtil {
    /**
     * 动作编号（0 眨眼、1 张嘴、2 摇头、3 点头）对应的名称字符串；未知编号返回 -1
     */
    public static int getMotionNameId(int motion) {
        switch (motion) {
            case 0:
                return R.string.motion_blink;
            case 1:
                return R.string.motion_mouth;
            case 2:
                return R.string.motion_yaw;
            case 3:
                return R.string.motion_nod;
            default:
                return -1;
        }
    }
}
