/*
 * Lets the message list use extra row kinds: it asks for the number of custom types, each
 * message's type, and a presenter to build its row.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 自定义消息行：类型数、每条消息的类型（1..count，0 表示不是自定义行）和对应的 presenter
 */
public interface EaseCustomChatRowProvider {
    int getCustomChatRowTypeCount();

    int getCustomChatRowType(EMMessage message);

    EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
