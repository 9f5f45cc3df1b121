/*
 * A contact picker that asks for confirmation on tap, then opens a chat with the chosen user and
 * passes forward_msg_id along unchanged. It reuses the list and adapter from
 * PickContactNoCheckboxActivity and overrides only the item click.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseAlertDialog;

/**
 * 转发消息：选一个好友，确认后打开与他的聊天，由聊天页按 forward_msg_id（逗号分隔的消息 id）转发
 */
public class ForwardMessageActivity extends PickContactNoCheckboxActivity {

    @Override
    protected void onListItemClick(int position) {
        EaseUser selectUser = contactAdapter.getItem(position);
        // Read once here, so the dialog callback forwards the value this picker was started with.
        String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
        new EaseAlertDialog(this, null, "确定转发给" + selectUser.getNickname() + "?", null, (confirmed, bundle) -> {
            if (!confirmed) {
                return;
            }
            // 旧的聊天页先关掉，新开的聊天页才会读到转发参数
            if (ChatActivity.activityInstance != null) {
                ChatActivity.activityInstance.finish();
            }
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("userId", selectUser.getUsername());
            intent.putExtra("forward_msg_id", forwardMsgId);
            startActivity(intent);
            // The picker closes after starting the chat. Declining the dialog leaves it open for
            // another pick.
            finish();
        }, true).show();
    }
}
