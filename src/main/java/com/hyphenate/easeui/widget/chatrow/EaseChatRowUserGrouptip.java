/*
 * Shows a text tip row, always using the received tip layout whatever the message direction.
 * onSetUpView builds the tip from "textdetal". A recall notice replaces it for recalled sent
 * messages, and a friend-added notice replaces it for received messages that have a "nickname"
 * attribute. When "isRedPack" is true, an icon appears and up to two ranges of the text are
 * coloured using getColor. onViewUpdate is empty, so the send status never changes this row's
 * indicators.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.exceptions.HyphenateException;

public class EaseChatRowUserGrouptip extends EaseChatRow {


    private TextView tvGroupTip;
    private ImageView ivTip;
    public EaseChatRowUserGrouptip(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // One layout serves both directions.
        inflater.inflate( R.layout.ease_row_received_usergrouptip, this);
    }

    @Override
    protected void onFindViewById() {
        tvGroupTip=findViewById(R.id.tv_group_tip);
        ivTip=findViewById(R.id.iv_tip);
    }

    @Override
    protected void onSetUpView() {
        String title = message.getStringAttribute("textdetal", "");
        // The recall text replaces the title only for sent messages; a recalled received message
        // keeps textdetal.
        if (this.message.getBooleanAttribute("is_recall",false)&& message.direct() == EMMessage.Direct.SEND){
            title="你撤回了一条消息";
        }
        try {
            // The single-argument getter can throw HyphenateException; catching it keeps whatever
            // title was chosen before this point.
            String nickname = this.message.getStringAttribute("nickname");
            // This check needs the received direction and the recall check needs sent, so at most
            // one of the two overrides applies.
            if (!TextUtils.isEmpty(nickname)&& message.direct() == EMMessage.Direct.RECEIVE){
                title="添加了"+nickname+"为好友";
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

        boolean isRedPack = message.getBooleanAttribute("isRedPack", false);
        ivTip.setVisibility(isRedPack?View.VISIBLE:View.GONE);
        if (isRedPack){
            String people = message.getStringAttribute("people", "");
            SpannableString text = new SpannableString(title);
            // Only the first occurrence of people is coloured. For "abc领取了你的红包" with people "abc",
            // start is 0 and end is 3. An empty people matches at index 0 and gives a zero-length
            // span.
            if (title.contains(people)) {
                ForegroundColorSpan span = new ForegroundColorSpan(getColor(1));
                int start = title.indexOf(people);
                int end = start + people.length();
                text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (title.contains("红包")){
                ForegroundColorSpan span = new ForegroundColorSpan(getColor(2));
                // The last occurrence of the keyword is coloured. end is start + 2 because the
                // keyword is two characters long.
                int start = title.lastIndexOf("红包");
                int end = start + 2;
                text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            tvGroupTip.setText(text);
        }else {
            tvGroupTip.setText(title);
        }

    }

    /**
     * 1=发送人，2=红包
     */
    private int getColor(int flag) {
        // Flag 2 gets the second colour; every other flag, including 1, keeps the first.
        int color = Color.parseColor("#7A9CCF");
        switch (flag) {

            case 2:
                color = Color.parseColor("#FF9155");
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Left empty, so the send status leaves this row's progress bar and status view as they are.
     */
    @Override
    protected void onViewUpdate(EMMessage msg) {

    }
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
