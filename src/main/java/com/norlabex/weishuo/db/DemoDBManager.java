/*
 * Process-wide singleton that owns the current user's database helper and runs the invite table
 * queries that InviteMessgeDao forwards to it. The helper is created lazily from the current user
 * name on first access and dropped by closeDB. The next access after closeDB therefore opens the
 * database of whoever is logged in at that point. All public methods are synchronized on the one
 * instance, which serializes use of the shared helper.
 */
package com.norlabex.weishuo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlabex.weishuo.DemoApplication;
import com.norlabex.weishuo.DemoHelper;
import com.norlabex.weishuo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户的本地数据库
 */
public class DemoDBManager {
    /**
     * Created eagerly at class load, so getInstance always returns this same instance.
     */
    private static DemoDBManager dbMgr = new DemoDBManager();
    /**
     * Null until the first db() call, and null again after closeDB.
     */
    private SQLiteOpenHelper dbHelper;

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * 第一次用到时按当前用户名打开库
     */
    private SQLiteDatabase db() {
        // db() is reached only from synchronized methods, so two threads cannot each create a
        // helper.
        if (dbHelper == null) {
            // The user name is read only at this moment; if it changes without closeDB, the
            // earlier user's file stays in use.
            dbHelper = new DbOpenHelper(DemoApplication.applicationContext, DemoHelper.getInstance().getCurrentUsernName());
        }
        // getWritableDatabase opens or creates the file, calling DbOpenHelper.onCreate on first
        // creation.
        return dbHelper.getWritableDatabase();
    }

    public synchronized void saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put(InviteMessgeDao.COLUMN_NAME_FROM, message.getFrom());
        values.put(InviteMessgeDao.COLUMN_NAME_GROUP_ID, message.getGroupId());
        values.put(InviteMessgeDao.COLUMN_NAME_GROUP_NAME, message.getGroupName());
        values.put(InviteMessgeDao.COLUMN_NAME_GROUPINVITER, message.getGroupInviter());
        values.put(InviteMessgeDao.COLUMN_NAME_REASON, message.getReason());
        // Stored as the enum ordinal, e.g. AGREED becomes 2; reordering the enum would change the
        // meaning of rows already saved.
        values.put(InviteMessgeDao.COLUMN_NAME_STATUS, message.getStatus().ordinal());
        // insert returns the new row id, or -1 on failure, and that value is narrowed to int and
        // written back as the message id.
        message.setId((int) db().insert(InviteMessgeDao.TABLE_NAME, null, values));
    }

    public synchronized void updateMessage(int msgId, ContentValues values) {
        // The keys in values must be column names; only the row with this id changes.
        db().update(InviteMessgeDao.TABLE_NAME, values, InviteMessgeDao.COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(msgId)});
    }

    public synchronized List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<>();
        // Fetched once so each row can map its stored ordinal back by index; an ordinal outside
        // the enum throws ArrayIndexOutOfBoundsException.
        InviteMessage.InviteMessageStatus[] statuses = InviteMessage.InviteMessageStatus.values();
        // Sorting by id ascending gives insertion order, and try-with-resources closes the cursor
        // even if reading a row throws.
        try (Cursor cursor = db().query(InviteMessgeDao.TABLE_NAME, null, null, null, null, null, InviteMessgeDao.COLUMN_NAME_ID + " ASC")) {
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID)));
                msg.setFrom(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_FROM)));
                msg.setGroupId(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_GROUP_ID)));
                msg.setGroupName(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_GROUP_NAME)));
                msg.setGroupInviter(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_GROUPINVITER)));
                msg.setReason(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_REASON)));
                msg.setStatus(statuses[cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_STATUS))]);
                msgs.add(msg);
            }
        }
        return msgs;
    }

    public synchronized void deleteMessage(String from) {
        // Deletes every row whose sender column equals from.
        db().delete(InviteMessgeDao.TABLE_NAME, InviteMessgeDao.COLUMN_NAME_FROM + " = ?", new String[]{from});
    }

    /**
     * 换用户登录前关闭当前用户的数据库
     */
    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        // Cleared in both branches, so the next db() call reopens for the user current at that
        // time.
        dbHelper = null;
    }
}
