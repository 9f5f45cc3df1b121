/*
 * Presenter for recalled messages. It reuses the group tip row and replaces its text with a recall
 * notice that names who recalled it.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowUserGrouptip;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 撤回消息行：居中提示“你撤回了一条消息” / “某某撤回了一条消息”
 */
public class EaseChatRecallPresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowUserGrouptip(cxt, message, position, adapter) {
            @Override
            protected void onSetUpView() {
                super.onSetUpView();
                String tip;
                // Outgoing messages say the user recalled it. Incoming ones use the fromnick
                // attribute, falling back to the sender id when it is missing or empty.
                if (message.direct() == EMMessage.Direct.SEND) {
                    tip = "你撤回了一条消息";
                } else {
                    String nick = message.getStringAttribute("fromnick", "");
                    tip = (TextUtils.isEmpty(nick) ? message.getFrom() : nick) + "撤回了一条消息";
                }
                ((TextView) findViewById(R.id.tv_group_tip)).setText(tip);
            }
        };
    }
}
