/*
 * Plain data for one emoji entry: an icon resource, the text inserted into messages, an optional
 * name, and for big expressions a separate big icon resource or path.
 */
package com.hyphenate.easeui.domain;

/**
 * 一个表情。NORMAL 为小表情：点了插入 emojiText（有 icon 时在文字里显示为图）；
 * BIG_EXPRESSION 为大表情：点了作为图片发出，图取 bigIconPath（网址或本地路径）或 bigIcon 资源。
 */
public class EaseEmojicon {
    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private int icon;
    private int bigIcon;
    private String emojiText;
    private String name;
    /**
     * Defaults to NORMAL; the no-arg constructor keeps it, and the two-argument constructor passes
     * it explicitly.
     */
    private Type type = Type.NORMAL;
    private String bigIconPath;

    public EaseEmojicon() {
    }

    public EaseEmojicon(int icon, String emojiText) {
        this(icon, emojiText, Type.NORMAL);
    }

    /**
     * Leaves bigIcon at 0 and name and bigIconPath null; big expressions need these set through
     * the setters.
     */
    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String emojiText) {
        this.emojiText = emojiText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBigIconPath() {
        return bigIconPath;
    }

    public void setBigIconPath(String bigIconPath) {
        this.bigIconPath = bigIconPath;
    }
}
