/*
 * Black full-screen container for web video. Returning true from onTouchEvent consumes any touches
 * its children leave unhandled, so they stop here.
 */
package com.norlabex.weishuo.web;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 网页视频全屏播放时的黑色容器，吃掉触摸，不让下面的页面响应
 */
public class FullscreenHolder extends FrameLayout {

    public FullscreenHolder(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
