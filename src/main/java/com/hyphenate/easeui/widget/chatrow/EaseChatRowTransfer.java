/*
 * Shows a chat row for a transfer or refund message whose details are stored in string attributes.
 * onInflateView chooses the layout by message direction, and onFindViewById then looks up the
 * content and state views inside it. onSetUpView fills those views from "title", "redstatu",
 * "who", "remark" and "issend". The bubble side and wording follow "issend", not direction, so the
 * side of the images can differ from the layout's side. onViewUpdate shows or hides the progress
 * bar and failure indicator according to the send status.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

/**
 * 转账退款消息
 */
public class EaseChatRowTransfer extends EaseChatRow {


    private TextView transferContentView;
    private TextView tvState;

    public EaseChatRowTransfer(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Only the layout depends on direction; the background images set in onSetUpView depend on
        // the issend attribute.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_transfer : R.layout.ease_row_sent_transfer, this);
    }

    @Override
    protected void onFindViewById() {
        transferContentView = findViewById(R.id.tv_content);
        tvState = findViewById(R.id.tv_state);
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        // Any status other than these four leaves both indicators unchanged.
        switch (msg.status()) {
            case CREATE:
                onMessageCreate();
                break;
            case SUCCESS:
                onMessageSuccess();
                break;
            case FAIL:
                onMessageError();
                break;
            case INPROGRESS:
                onMessageInProgress();
                break;
            default:
                break;
        }

    }

    /**
     * CREATE and INPROGRESS show the progress bar, FAIL shows only the status view, and SUCCESS
     * hides both.
     */
    private void onMessageCreate() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    private void onMessageSuccess() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
    }

    private void onMessageError() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void onMessageInProgress() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    @Override
    protected void onSetUpView() {
        // A missing attribute becomes "", so an absent issend does not equal "0" and takes the
        // left-side, recipient-facing branch.
        String title = message.getStringAttribute("title", "");
        String orderid = message.getStringAttribute("orderid", "");
        String redstatu = message.getStringAttribute("redstatu", "");
        String who = message.getStringAttribute("who", "");
        String remark = message.getStringAttribute("remark", "");
        String issend = message.getStringAttribute("issend", "");
        transferContentView.setText(title);
        // Any issend other than "0" uses left images and wording addressed to the recipient. "0"
        // uses right images and wording from the sender's side, which names the "who" attribute.
        if (!issend.equals("0")) {
            // State "0" shows the remark after a label when one exists, otherwise a generic line.
            // "1" to "3" switch to the settled background with received, manually returned and
            // expired-return labels. Unknown codes show the pending label on the unsettled
            // background.
            if (redstatu.equals("0")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_left);
                if (!TextUtils.isEmpty(remark)) {
                    tvState.setText("备注：" + remark);
                } else {
                    tvState.setText("转账给你");
                }
            } else if (redstatu.equals("1")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_left2);
                tvState.setText("已收钱");
            } else if (redstatu.equals("2")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_left2);
                tvState.setText("手动退还");
            } else if (redstatu.equals("3")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_left2);
                tvState.setText("过期退还");
            } else {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_left);
                tvState.setText("待收款");
            }

        } else {
            if (redstatu.equals("0")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_right);
                if (!TextUtils.isEmpty(remark)) {
                    tvState.setText("备注：" + remark);
                } else {
                    // For example, with who "abc" and no remark, the label is "转账给abc"; an empty
                    // who leaves only the prefix.
                    tvState.setText("转账给" + who);
                }
            } else if (redstatu.equals("1")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_right2);
                // Only sent-side state "1" adds the remark after a dash, e.g. remark "rent" gives
                // "已被领取-rent". Outside state "0", the received side ignores the remark.
                if (!TextUtils.isEmpty(remark)) {
                    tvState.setText("已被领取-" + remark);
                } else {
                    tvState.setText("已被领取");
                }
            } else if (redstatu.equals("2")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_right2);
                tvState.setText("已被退还");
            } else if (redstatu.equals("3")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_right2);
                tvState.setText("已过期");
            } else {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_transfer_right);
                tvState.setText("待收款");
            }
        }


    }
}
