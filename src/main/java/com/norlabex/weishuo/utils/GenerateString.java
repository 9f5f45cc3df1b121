/*
 * Builds an Authorization value of the form key=…,timestamp=…,nonce=…,signature=…. The signature
 * is a lowercase hex HMAC-SHA256, keyed with API_SECRET, over the timestamp, nonce and key
 * concatenated in sorted order.
 */
package com.norlabex.weishuo.utils;

import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 商汤云接口的 Authorization 头：key、时间戳、随机串与其 HmacSHA256 签名
 */
public class GenerateString {
    private static final String API_KEY = "YOUR_VISIONCLOUD_API_KEY";
    private static final String API_SECRET = "YOUR_VISIONCLOUD_API_SECRET";

    public static String getHeaderParam() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // A random UUID without its four hyphens: 32 lowercase hex characters.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String[] parts = {timestamp, nonce, API_KEY};
        // Natural String order puts digits before lowercase letters, so the joined text does not
        // depend on the array's initial order.
        Arrays.sort(parts);
        return "key=" + API_KEY + ",timestamp=" + timestamp + ",nonce=" + nonce + ",signature=" + hmac(String.join("", parts));
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(API_SECRET.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros and prints bytes unsigned: 0x0a gives 0a and -1 gives ff,
            // so the 32 MAC bytes yield 64 characters.
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Checked crypto and encoding exceptions are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
