/*
 * Loads the two credential lines from the asset named key into static fields. Other code reads
 * those fields after isReadKey returns true.
 */
package com.norlabex.weishuo.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Face++ 身份证识别的 API_KEY / API_SECRET，从 assets 的 key 文件读取（第一行 key，第二行 secret）
 */
public class KeyUtil {
    public static String API_KEY;
    public static String API_SECRET;
    /**
     * 联网授权地址
     */
    public static final String CN_LICENSE_URL = "https://api-cn.faceplusplus.com/sdk/v3/auth";

    /**
     * 读到两行都不为空时保存并返回 true
     */
    public static boolean isReadKey(Context context) {
        // Try-with-resources closes the stream. A missing asset surfaces as IOException and yields
        // false.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("key")))) {
            String key = reader.readLine();
            String secret = reader.readLine();
            if (key == null || secret == null || key.trim().isEmpty() || secret.trim().isEmpty()) {
                return false;
            }
            // Values are trimmed and stored only on success, so a failed read leaves the earlier
            // values, or null, unchanged.
            API_KEY = key.trim();
            API_SECRET = secret.trim();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
