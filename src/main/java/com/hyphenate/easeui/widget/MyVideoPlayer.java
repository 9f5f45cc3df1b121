/*
 * Video player view for the image and video viewer; it adds only JzvdStd's constructors, for
 * creation in code and from XML.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 图片和视频浏览页的视频播放器（JiaoZi 标准播放器：封面、播放控制、全屏）
 */
public class MyVideoPlayer extends JzvdStd {

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
