/*
 * Creates one kind of chat row and receives bubble clicks for it. createChatRow records the
 * context and the new row and links the row back to this presenter. The row calls onBubbleClick
 * when the list's listener did not handle the click. Only the most recently created row is kept.
 */
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 一种消息行的创建者和点击处理者；消息列表为自定义类型的消息各建一个
 */
public abstract class EaseChatRowPresenter {
    private Context context;
    private EaseChatRow chatRow;

    public EaseChatRow createChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        context = cxt;
        chatRow = onCreateChatRow(cxt, message, position, adapter);
        // Linking the row back lets its bubble clicks reach onBubbleClick.
        chatRow.setPresenter(this);
        return chatRow;
    }

    protected abstract EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter);

    /**
     * 气泡点击且聊天页没有处理时调用
     */
    public void onBubbleClick(EMMessage message) {
    }

    protected Context getContext() {
        // Null until createChatRow has run.
        return context;
    }

    protected EaseChatRow getChatRow() {
        // Returns the last row created; any earlier rows are no longer referenced.
        return chatRow;
    }
}
