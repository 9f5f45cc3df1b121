/*
 * Copies an image file into a subfolder of the public Pictures directory and asks the media
 * scanner to index the copy. The outcome, success with the path or failure, is reported in a
 * toast.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class EaseImageUtils {
    /**
     * 把图片复制到相册目录（Pictures/weishuo），通知媒体库并提示结果
     */
    public static void saveImage(Context context, File input) {
        // A null or missing file stops here with a toast; no folder or file is created.
        if (input == null || !input.exists()) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weishuo");
        // Names without a dot get ".jpg" appended, e.g. "abc" becomes "abc.jpg", while "abc.png"
        // is kept.
        String name = input.getName().contains(".") ? input.getName() : input.getName() + ".jpg";
        // The millisecond timestamp prefix keeps repeated saves of the same source from
        // overwriting each other, e.g. "<millis>_abc.jpg".
        File out = new File(dir, System.currentTimeMillis() + "_" + name);
        try {
            // If the folder cannot be created, opening the output stream throws and the catch
            // shows the failure toast.
            dir.mkdirs();
            try (InputStream in = new FileInputStream(input); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream; try-with-resources
                // closes both streams even when a write fails.
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
            // Asks the media scanner to add the new file so gallery apps list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(out)));
            Toast.makeText(context, "图片已保存到 " + out.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
