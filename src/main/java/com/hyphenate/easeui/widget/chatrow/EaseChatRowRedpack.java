/*
 * Shows a chat row for a red-packet message whose details are stored in string attributes.
 * onInflateView picks the received or sent layout, and onFindViewById looks up the content and
 * state text views in it, so it has to run after inflation. onSetUpView uses the "title" and
 * "redstatu" attributes to set the text, bubble background and state label. onViewUpdate turns the
 * message send status into visibility for the inherited progress bar and status view.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

/**
 * 红包消息
 */
public class EaseChatRowRedpack extends EaseChatRow {


    private TextView redpackContentView;
    private EMLocationMessageBody locBody;
    private TextView tvState;

    public EaseChatRowRedpack(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Message direction picks the layout, so both the received and sent layouts need views
        // with the ids tv_content and tv_state, which onFindViewById looks up.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_redpack : R.layout.ease_row_sent_redpack, this);
    }

    @Override
    protected void onFindViewById() {
        redpackContentView = findViewById(R.id.tv_content);
        tvState = findViewById(R.id.tv_state);
    }

    @Override
    protected void onSetUpView() {
        // Each attribute read passes "" as the default, so a missing attribute gives an empty
        // string instead of throwing; an empty redstatu falls through to the final else branch.
        String title = message.getStringAttribute("title", "");
        String orderid = message.getStringAttribute("orderid", "");
        String redstatu = message.getStringAttribute("redstatu", "");
        // Newlines are removed so the title shows as one run of text, e.g. "Happy\nday" becomes
        // "Happyday".
        redpackContentView.setText(title.replaceAll("\n", ""));
        // Received rows use the left-side images and sent rows the right-side ones; both branches
        // map status codes to labels in the same way.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // "0", and any unrecognised or missing code, keeps the unopened background with the
            // "claim red packet" label; "1", "2" and "3" switch to the opened background labelled
            // claimed, all taken and expired.
            if (redstatu.equals("0")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_left2);
                tvState.setText("领取红包");
            } else if (redstatu.equals("1")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_get_left2);
                tvState.setText("已领取");
            } else if (redstatu.equals("2")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_get_left2);
                tvState.setText("已被领完");
            } else if (redstatu.equals("3")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_get_left2);
                tvState.setText("已过期");
            } else {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_left2);
                tvState.setText("领取红包");
            }

        } else {
            if (redstatu.equals("0")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_right2);
                tvState.setText("领取红包");
            } else if (redstatu.equals("1")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_get_right2);
                tvState.setText("已领取");
            } else if (redstatu.equals("2")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_get_right2);
                tvState.setText("已被领完");
            } else if (redstatu.equals("3")) {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_get_right2);
                tvState.setText("已过期");
            } else {
                bubbleLayout.setBackgroundResource(R.mipmap.ic_redpacket_right2);
                tvState.setText("领取红包");
            }

        }


    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        // Statuses other than these four leave the progress bar and status view as they were.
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
     * CREATE and INPROGRESS both show the progress bar. Only FAIL shows the status view, and
     * SUCCESS hides both.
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


}
