/*
 * Builds the two big-expression groups for the chat input: one from eight bundled drawables, named
 * in order, and one from the image addresses held by ExpressionService. Each call builds new
 * lists, so changes in ExpressionService show up on the next call.
 */
package com.norlabex.weishuo.domain;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.ExpressionService;
import com.norlabex.weishuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入框的大表情：内置的示例表情和用户收藏的自定义表情
 */
public class EmojiconExampleGroupData {

    /**
     * The order here sets the display order and the numbered names; the first entry is also passed
     * as the group's icon.
     */
    private static final int[] icons = new int[]{
            R.drawable.em_expression_1, R.drawable.em_expression_2, R.drawable.em_expression_3, R.drawable.em_expression_4,
            R.drawable.em_expression_5, R.drawable.em_expression_6, R.drawable.em_expression_7, R.drawable.em_expression_8
    };

    /**
     * 内置示例表情，点了以图片发出
     */
    public static EaseEmojiconGroupEntity getData() {
        List<EaseEmojicon> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            // The same drawable is used as both the icon and the big icon.
            EaseEmojicon emojicon = new EaseEmojicon(icons[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setBigIcon(icons[i]);
            // Names run from 示例1 to 示例8 as i goes from 0 to 7.
            emojicon.setName("示例" + (i + 1));
            list.add(emojicon);
        }
        return new EaseEmojiconGroupEntity(R.drawable.em_expression_1, list, EaseEmojicon.Type.BIG_EXPRESSION);
    }

    /**
     * 收藏的自定义表情（ExpressionService 中的图片地址），标签显示“收藏”
     */
    public static EaseEmojiconGroupEntity getCustomEmoijData() {
        List<EaseEmojicon> list = new ArrayList<>();
        for (String url : ExpressionService.getInstance().getExpressionList()) {
            // Resource id 0 means no bundled drawable; the image comes only from the path set
            // next.
            EaseEmojicon emojicon = new EaseEmojicon(0, null, EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setBigIconPath(url);
            list.add(emojicon);
        }
        EaseEmojiconGroupEntity group = new EaseEmojiconGroupEntity(0, list, EaseEmojicon.Type.BIG_EXPRESSION);
        group.setName("收藏");
        return group;
    }
}
