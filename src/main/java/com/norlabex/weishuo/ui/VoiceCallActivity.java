/*
 * Shows the peer's name, avatar and call state from intent extras, and handles leaving the screen.
 * The hang-up button and the back key both go through hangUp. hangUp runs once, guarded by ended:
 * it saves a text record to the peer's local conversation and finishes. isVideo is the single
 * switch a subclass overrides; it picks the on-screen label and the record's attribute key.
 */
package com.norlabex.weishuo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.norlabex.weishuo.R;

/**
 * 单聊语音、视频通话界面
 * 参数：username（对方）、nickName、adactar（对方头像）、isComingCall（是否来电）。
 * 通话的音视频和信令是设备和服务器的事，这里没有：界面显示对方和呼叫状态，挂断后在会话里留一条通话记录。
 */
public class VoiceCallActivity extends BaseActivity {
    /**
     * Peer id from the username extra. It is the fallback title when nickName is empty and the
     * conversation the hang-up record belongs to.
     */
    protected String username;
    private TextView callState;
    /**
     * Set by the first hangUp, so a later tap or back press saves no second record.
     */
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_call);
        username = getIntent().getStringExtra("username");
        String nickName = getIntent().getStringExtra("nickName");
        // A missing extra counts as an outgoing call.
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        ((TextView) findViewById(R.id.tv_nick)).setText(TextUtils.isEmpty(nickName) ? username : nickName);
        // Glide shows default_user while loading, and also when the avatar URL is absent or fails
        // to load.
        Glide.with(this).load(getIntent().getStringExtra("adactar"))
                .apply(new RequestOptions().placeholder(R.mipmap.default_user).error(R.mipmap.default_user))
                .into((ImageView) findViewById(R.id.iv_avatar));
        callState = findViewById(R.id.tv_call_state);
        String type = getString(isVideo() ? R.string.attach_video_call : R.string.attach_voice_call);
        callState.setText(isComingCall ? "邀请你进行" + type : "正在呼叫…");
        findViewById(R.id.btn_hangup).setOnClickListener(v -> hangUp());
    }

    /**
     * Hook for subclasses: the value chooses both the label text in onCreate and the attribute key
     * on the saved record.
     */
    protected boolean isVideo() {
        return false;
    }

    /**
     * 挂断：对方没有接通，记为已取消
     */
    private void hangUp() {
        if (ended) return;
        ended = true;
        callState.setText("通话已结束");
        // The record is addressed to the peer and handed to saveMessage; no send call is made
        // here.
        EMMessage record = EMMessage.createTxtSendMessage("已取消", username);
        // Exactly one of the two keys is set to true, chosen by isVideo.
        record.setAttribute(isVideo() ? "is_video_call" : "is_voice_call", true);
        EMClient.getInstance().chatManager().saveMessage(record);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through hangUp instead of super, so leaving by back also saves the record, and
        // finish inside hangUp closes the screen.
        hangUp();
    }
}
