package com.norlabex.weishuo.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前登录用户的本地数据库
 */
public class DemoDBManager {
    private static DemoDBManager dbMgr = new DemoDBManager();
    private SQLiteOpenHelper dbHelper;

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * 换用户登录前关闭当前用户的数据库
     */
    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
    }
}
