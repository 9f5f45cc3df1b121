/*
 * Holds one contact's username, nickname, remark name and avatar, and derives the initial letter
 * that contact lists sort and group by.
 */
package com.hyphenate.easeui.domain;

import java.nio.charset.Charset;

/**
 * 联系人：用户名（手机号）、昵称、备注、头像，以及排序和索引用的首字母
 */
public class EaseUser {
    // GB2312 拼音首字母分界（a..z，缺 i u v），用于汉字首字母
    private static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * One letter per bound except the last bound, which only marks the upper end of the range.
     */
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private String username;
    private String nickname;
    private String remarkName;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * 没有昵称时用用户名
     */
    public String getNickname() {
        return nickname == null ? username : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 昵称首字母：A-Z，汉字取拼音首字母，其余为 "#"
     */
    public String getInitialLetter() {
        String name = getNickname();
        if (name == null || name.trim().isEmpty()) return "#";
        // Uses the first non-blank character, upper-cased, so a lowercase Latin letter yields its
        // capital.
        char c = Character.toUpperCase(name.trim().charAt(0));
        if (c >= 'A' && c <= 'Z') return String.valueOf(c);
        try {
            // A character GB2312 cannot encode comes out as a single replacement byte and falls
            // through to #.
            byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (b.length == 2) {
                int code = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
                // Scans from the highest bound down and takes the first bound not above code, e.g.
                // a code equal to GB_BOUNDS[1] gives index 1, B. Codes at or past the last bound,
                // or below the first, give #.
                for (int i = GB_LETTERS.length() - 1; i >= 0; i--) {
                    if (code >= GB_BOUNDS[i]) return code < GB_BOUNDS[GB_BOUNDS.length - 1] ? String.valueOf(GB_LETTERS.charAt(i)) : "#";
                }
            }
        } catch (Exception ignored) {
        }
        return "#";
    }

    @Override
    public String toString() {
        return getNickname();
    }
}
