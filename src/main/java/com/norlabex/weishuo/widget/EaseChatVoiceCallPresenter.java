/*
 * Presenter that shows call-record messages as text rows, prefixing a video or voice label chosen
 * from a message attribute.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 通话记录（语音、视频）：按消息上的 is_video_call 标出通话类型消息行：文字气泡，内容前加类型标记
 */
public class EaseChatVoiceCallPresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowText(cxt, message, position, adapter) {
            @Override
            protected void onSetUpView() {
                super.onSetUpView();
                // A missing is_video_call attribute defaults to false, so untagged messages are
                // labelled as voice calls. The label goes before the text set by the base setup.
                contentView.setText((message.getBooleanAttribute("is_video_call", false) ? "[视频通话] " : "[语音通话] ") + contentView.getText());
            }
        };
    }
}
