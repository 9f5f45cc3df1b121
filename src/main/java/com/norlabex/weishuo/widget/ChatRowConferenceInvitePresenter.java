/*
 * Chat list presenter that renders conference invite messages as ordinary text rows, with a label
 * in front of the text.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 多人音视频会议邀请消息行：文字气泡，内容前加类型标记
 */
public class ChatRowConferenceInvitePresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowText(cxt, message, position, adapter) {
            @Override
            protected void onSetUpView() {
                super.onSetUpView();
                // Prepends the label to whatever text contentView holds after super.onSetUpView,
                // so this line must stay after that call.
                contentView.setText("[会议邀请] " + contentView.getText());
            }
        };
    }
}
