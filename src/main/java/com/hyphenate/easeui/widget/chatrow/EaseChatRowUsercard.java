/*
 * Shows a contact-card chat row from string attributes. onInflateView picks the received or sent
 * layout, and onFindViewById finds the shared contact's avatar and nickname views in it.
 * onSetUpView loads both the shared contact's avatar and the sender's avatar through Glide with a
 * rounded-corner transform, and sets the shared nickname. onViewUpdate maps the send status onto
 * the inherited progress bar and status view.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.GlideRoundTransform;

/**
 * 名片消息
 */
public class EaseChatRowUsercard extends EaseChatRow {

    private TextView tv_nick;
    private ImageView iv_share_avatar;

    public EaseChatRowUsercard(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Both layouts need the ids iv_share_avatar and tv_nick, because onFindViewById looks up
        // the same ids for either direction.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_usercard : R.layout.ease_row_sent_usercard, this);
    }

    @Override
    protected void onFindViewById() {
        iv_share_avatar = findViewById(R.id.iv_share_avatar);
        tv_nick = findViewById(R.id.tv_nick);
    }

    @Override
    protected void onSetUpView() {
        String phone = message.getStringAttribute("phone", "");
        String fromhead = message.getStringAttribute("fromhead", "");
        String fromnick = message.getStringAttribute("fromnick", "");
        String sharenick = message.getStringAttribute("sharenick", "");
        String sharehead = message.getStringAttribute("sharehead", "");
        // One options object, with corner argument 10, is used for both image loads so the two
        // avatars are rounded alike.
        RequestOptions myOptions = new RequestOptions().transform(new GlideRoundTransform(context, 10));
        // An empty sharehead loads the bundled default image rather than an empty URL.
        if (TextUtils.isEmpty(sharehead)){
            Glide.with(context).load(R.mipmap.default_user) .apply(myOptions).into(iv_share_avatar);
        }else {
            Glide.with(context).load(sharehead) .apply(myOptions).into(iv_share_avatar);
        }
        tv_nick.setText(sharenick);
        // Glide's view target stores its request in the view's tag and fails on a tag of another
        // kind, so the tag is cleared first. Unlike the shared avatar, an empty fromhead gets no
        // default image.
        userAvatarView.setTag(null);
        Glide.with(context).load(fromhead) .apply(myOptions).into(userAvatarView);

    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        // Statuses other than these four leave the indicators unchanged.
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
}
