/*
 * Plain data for one emoji group: its tab icon or name, the type shared by its emojis, and the
 * list of emojis it shows.
 */
package com.hyphenate.easeui.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组表情：在表情面板下方占一个标签（有 icon 显示图标，否则显示 name）
 */
public class EaseEmojiconGroupEntity {
    private int icon;
    private String name;
    private EaseEmojicon.Type type = EaseEmojicon.Type.NORMAL;
    /**
     * Starts empty for the no-arg constructor; the other constructors and the setter store the
     * caller's list itself, not a copy.
     */
    private List<EaseEmojicon> emojiconList = new ArrayList<>();

    public EaseEmojiconGroupEntity() {
    }

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
    }

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList, EaseEmojicon.Type type) {
        this(icon, emojiconList);
        // The type is set after the two-argument constructor has stored the icon and the list.
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EaseEmojicon.Type getType() {
        return type;
    }

    public void setType(EaseEmojicon.Type type) {
        this.type = type;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }

    public void setEmojiconList(List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }
}
