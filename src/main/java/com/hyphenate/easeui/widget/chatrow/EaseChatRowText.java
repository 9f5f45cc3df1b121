/*
 * Shows a message as a text bubble, using the received or sent layout according to the message's
 * direction. Text bodies get emoji spans and, for outgoing DING messages, a read or unread mark.
 * Any other body type gets a digest text. onViewUpdate drives the send progress bar and the
 * failure icon; the image and file rows inherit both the layout and these status rules.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;

/**
 * 文字消息（含表情）；没有专门行的消息类型也用它显示摘要。图片、文件行沿用它的布局和状态显示。
 */
public class EaseChatRowText extends EaseChatRow {
    protected TextView contentView;
    protected View imageLayout;
    protected ImageView imageView;
    protected View videoFlag;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // This runs inside the base constructor, so it may depend only on fields the base class
        // has already set.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        // Both layouts must contain these ids; the setup methods use them without null checks.
        contentView = findViewById(R.id.tv_chatcontent);
        imageLayout = findViewById(R.id.fl_image);
        imageView = findViewById(R.id.image);
        videoFlag = findViewById(R.id.tv_video_flag);
    }

    @Override
    protected void onSetUpView() {
        imageLayout.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        if (message.getBody() instanceof EMTextMessageBody) {
            SpannableStringBuilder text = new SpannableStringBuilder(EaseSmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage()));
            // 自己发的 DING 消息后面标出对方是否已读
            if (EaseDingMessageHelper.get().isDingMessage(message) && message.direct() == EMMessage.Direct.SEND) {
                text.append(message.isAcked() ? "  [已读]" : "  [未读]");
            }
            contentView.setText(text, TextView.BufferType.SPANNABLE);
        } else {
            // Message types without their own row fall back to a text summary of the message.
            contentView.setText(EaseCommonUtils.getMessageDigest(message, context));
        }
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        boolean sending = msg.status() == EMMessage.Status.CREATE || msg.status() == EMMessage.Status.INPROGRESS;
        // The spinner shows only for outgoing messages that are still being created or sent.
        progressBar.setVisibility(msg.direct() == EMMessage.Direct.SEND && sending ? VISIBLE : GONE);
        // The failure icon depends only on the FAIL status, whatever the message's direction.
        statusView.setVisibility(msg.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);
    }
}
