/*
 * A plain page item: one path plus a flag marking it as video.
 */
package com.hyphenate.easeui.model;

public class EasePageBean {
    // 本地存储路径，网络路径
    public String path;
    public boolean isVideo = false;
}
