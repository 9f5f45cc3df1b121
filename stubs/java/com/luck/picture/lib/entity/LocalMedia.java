// Stand-in for PictureSelector's LocalMedia: one picked picture or video (local file path, video length in ms).
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private final long duration;

    public LocalMedia(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }
}
