/*
 * Thin facade over the DemoDBManager singleton: each instance method forwards to it. The constants
 * name the table and columns that DbOpenHelper creates and DemoDBManager reads and writes. The
 * constants are package-private, so only code in this package builds queries on them.
 */
package com.norlabex.weishuo.db;

import android.content.ContentValues;
import android.content.Context;

import com.norlabex.weishuo.domain.InviteMessage;

import java.util.List;

/**
 * 本地保存的好友 / 群邀请消息，存在当前用户的库中
 */
public class InviteMessgeDao {
    static final String TABLE_NAME = "new_friends_msgs";
    static final String COLUMN_NAME_ID = "id";
    /**
     * The sender is stored in a column named "username".
     */
    static final String COLUMN_NAME_FROM = "username";
    static final String COLUMN_NAME_GROUP_ID = "groupid";
    static final String COLUMN_NAME_GROUP_NAME = "groupname";
    static final String COLUMN_NAME_GROUPINVITER = "groupinviter";
    static final String COLUMN_NAME_REASON = "reason";
    /**
     * InviteMessageStatus 的序号
     */
    static final String COLUMN_NAME_STATUS = "status";

    /**
     * The context is not kept; every instance works on the singleton's database.
     */
    public InviteMessgeDao(Context context) {
    }

    /**
     * 收到邀请时保存（DemoHelper 的联系人 / 群监听），保存后 message 带上行 id
     */
    public void saveMessage(InviteMessage message) {
        DemoDBManager.getInstance().saveMessage(message);
    }

    /**
     * values 的键为列名，如 "status"
     */
    public void updateMessage(int msgId, ContentValues values) {
        DemoDBManager.getInstance().updateMessage(msgId, values);
    }

    /**
     * 按保存的先后排列，最新的在最后
     */
    public List<InviteMessage> getMessagesList() {
        return DemoDBManager.getInstance().getMessagesList();
    }

    /**
     * 删除某人发来的所有邀请消息
     */
    public void deleteMessage(String from) {
        DemoDBManager.getInstance().deleteMessage(from);
    }
}
