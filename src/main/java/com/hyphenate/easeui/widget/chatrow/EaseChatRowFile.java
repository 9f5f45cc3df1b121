/*
 * Shows file and location messages as a one-line text summary, reusing the text row's layout with
 * the image area hidden.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMFileMessageBody;

import java.io.File;

/**
 * 文件消息显示文件名，位置消息显示地址
 */
public class EaseChatRowFile extends EaseChatRowText {

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        imageLayout.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        if (message.getType() == EMMessage.Type.LOCATION) {
            contentView.setText("[位置] " + ((EMLocationMessageBody) message.getBody()).getAddress());
        } else {
            // Only the last path segment of the local file is shown: "/sdcard/x/report.pdf"
            // becomes "[文件] report.pdf".
            contentView.setText("[文件] " + new File(((EMFileMessageBody) message.getBody()).getLocalUrl()).getName());
        }
    }
}
