/*
 * Names video cache files by the MD5 hex of the URL with its query string removed, plus the file's
 * short extension. Two URLs that differ only in query parameters therefore share one cache file.
 */
package com.hyphenate.easeui.widget;

import com.danikula.videocache.file.FileNameGenerator;

import java.security.MessageDigest;

/**
 * 视频缓存文件名：去掉查询参数后的地址取 MD5，保留原扩展名，同一视频换了签名参数也命中同一个缓存
 */
public class MyFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // An extension of up to four characters after the dot is kept: "a.mp4" keeps ".mp4" (5 - 1
        // = 4), while a name with no dot gets none.
        String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb + ext;
        } catch (Exception e) {
            // If hashing throws, the hex of the path's String hash is used instead, with the same
            // extension.
            return Integer.toHexString(path.hashCode()) + ext;
        }
    }
}
