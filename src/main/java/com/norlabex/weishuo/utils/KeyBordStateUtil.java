/*
 * Detects soft keyboard show and hide for one activity by watching global layout passes on its
 * content view. Each pass compares the visible window frame with the root view height, and only
 * changes of state are reported to the single registered listener.
 */
package com.norlabex.weishuo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 监听软键盘弹出和收起：界面可见区域的底部比根布局高出四分之一以上时视为键盘弹出
 */
public class KeyBordStateUtil {
    private final View rootLayout;
    /**
     * Only one listener is kept; adding another replaces it.
     */
    private onKeyBordStateListener listener;
    /**
     * Starts false, so layouts with no keyboard report nothing until the keyboard first appears.
     */
    private boolean isShow;

    public KeyBordStateUtil(Activity activity) {
        rootLayout = activity.findViewById(android.R.id.content);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
    }

    private void onGlobalLayout() {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootLayout.getRootView().getHeight();
        // Root height minus visible bottom: 2000 - 1200 = 800 is above 2000 / 4 = 500 and counts
        // as shown. A gap of 100 left by a navigation bar does not count.
        int keyBoardHeight = screenHeight - r.bottom;
        boolean show = keyBoardHeight > screenHeight / 4;
        // 只在状态变化时通知一次
        if (show == isShow) {
            return;
        }
        isShow = show;
        if (listener != null) {
            if (show) {
                listener.onSoftKeyBoardShow(keyBoardHeight);
            } else {
                listener.onSoftKeyBoardHide();
            }
        }
    }

    public void addOnKeyBordStateListener(onKeyBordStateListener listener) {
        this.listener = listener;
    }

    public interface onKeyBordStateListener {
        void onSoftKeyBoardShow(int keyBoardHeight);

        void onSoftKeyBoardHide();
    }
}
