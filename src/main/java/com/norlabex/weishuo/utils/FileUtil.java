/*
 * Copies a local image into a weishuo folder under the public Pictures directory and asks the
 * media scanner to index the copy. The source file is left untouched.
 */
package com.norlabex.weishuo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {

    /**
     * 把本地图片复制到系统相册目录（Pictures/weishuo），并通知媒体库扫描复制出的文件
     */
    public static void saveImgToMediaStore(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weishuo");
        // A millisecond prefix keeps names apart across saves: a.jpg becomes <millis>_a.jpg.
        File copy = new File(dir, System.currentTimeMillis() + "_" + file.getName());
        try {
            dir.mkdirs();
            Files.copy(file.toPath(), copy.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            // Any copy failure, such as a missing source or an existing target, is logged and
            // skips the scan broadcast.
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(copy)));
    }
}
