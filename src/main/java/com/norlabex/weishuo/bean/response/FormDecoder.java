/*
 * Splits a form-style string on '&' into key/value pairs. It strips surrounding double quotes from
 * each side, URL-decodes it, and keeps the result in a map that get reads.
 */
package com.norlabex.weishuo.bean.response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析表单格式的字符串，如支付宝授权结果 "success=true&result_code=200&auth_code=xxx"
 */
public class FormDecoder {
    private final Map<String, String> values = new HashMap<>();

    public FormDecoder(String form) {
        // A null form leaves the map empty, so every get returns null.
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int index = pair.indexOf('=');
            // Pairs with no '=' or an empty key (index 0) are skipped. Only the first '=' splits,
            // so "a=b=c" gives key "a" and value "b=c".
            if (index > 0) {
                // A repeated key keeps its last value.
                values.put(decode(pair.substring(0, index)), decode(pair.substring(index + 1)));
            }
        }
    }

    private static String decode(String s) {
        // 有的版本值带双引号，如 result_code="200"
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * 没有该字段时返回 null
     */
    public String get(String key) {
        return values.get(key);
    }
}
