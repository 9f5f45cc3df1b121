/*
 * Keeps a registry that maps emoji text codes to drawable resources, and renders text by laying
 * image spans over each registered code. addEmojicons fills the registry and getSmiledText reads
 * it. Both are synchronized on the class, so registration and rendering never interleave. Text
 * rendered before a code is registered shows the raw code.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.hyphenate.easeui.domain.EaseEmojicon;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字里的表情代码换成表情图。带图标的小表情在加入表情面板时登记；Unicode 表情本身就能显示。
 */
public class EaseSmileUtils {
    /**
     * Insertion-ordered, so codes are matched in first-registration order; registering a code
     * again replaces its icon but keeps its position.
     */
    private static final Map<String, Integer> emoticons = new LinkedHashMap<>();

    public static synchronized void addEmojicons(List<EaseEmojicon> emojicons) {
        for (EaseEmojicon e : emojicons) {
            // Only NORMAL entries with a non-zero icon and a text code are kept; big expressions
            // and icon-less entries are skipped.
            if (e.getType() == EaseEmojicon.Type.NORMAL && e.getIcon() != 0 && e.getEmojiText() != null) {
                emoticons.put(e.getEmojiText(), e.getIcon());
            }
        }
    }

    public static synchronized Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
        String str = spannable.toString();
        // Icons are 20 dp square, e.g. 60 px at density 3.0.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
            String key = entry.getKey();
            // The search resumes after the end of each match, so "[a][a]" gets two spans, and
            // overlapping occurrences of the same code match only once.
            for (int start = str.indexOf(key); start >= 0; start = str.indexOf(key, start + key.length())) {
                Drawable drawable = ContextCompat.getDrawable(context, entry.getValue());
                // A missing drawable stops work on this code only; the outer loop still processes
                // the other codes.
                if (drawable == null) break;
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
