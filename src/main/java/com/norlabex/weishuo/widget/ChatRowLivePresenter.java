/*
 * Chat list presenter that draws live-stream invite messages as standard text rows with a type
 * label in front.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 直播邀请消息行：文字气泡，内容前加类型标记
 */
public class ChatRowLivePresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowText(cxt, message, position, adapter) {
            @Override
            protected void onSetUpView() {
                super.onSetUpView();
                // Prepends the label to the text super.onSetUpView left in contentView, so the
                // call order must stay as is.
                contentView.setText("[直播邀请] " + contentView.getText());
            }
        };
    }
}
