/*
 * Keeps one process-wide LRU cache of decoded bitmaps keyed by local path, evicting the least
 * recently used when full.
 */
package com.hyphenate.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 按本地路径缓存解码后的图片，总量为可用内存的 1/8
 */
public class EaseImageCache {
    private static final EaseImageCache instance = new EaseImageCache();
    private final LruCache<String, Bitmap> cache;

    private EaseImageCache() {
        // The limit is in bytes, matching sizeOf, e.g. a 256 MB heap gives a 32 MB cache.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times the number of rows gives the bitmap's pixel memory.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static EaseImageCache getInstance() {
        return instance;
    }

    public Bitmap put(String key, Bitmap value) {
        return cache.put(key, value);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
