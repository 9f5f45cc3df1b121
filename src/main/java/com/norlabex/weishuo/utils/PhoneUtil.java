/*
 * Queries the contacts provider for every phone entry and returns one bean per number, with the
 * number normalized.
 */
package com.norlabex.weishuo.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.norlabex.weishuo.bean.PhoneDtoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录（需要 READ_CONTACTS 权限）
 */
public class PhoneUtil {
    private final Context context;

    public PhoneUtil(Context context) {
        this.context = context;
    }

    /**
     * 每个号码一条：姓名和去掉空格、横线、+86 后的号码
     */
    public List<PhoneDtoBean> getPhone() {
        List<PhoneDtoBean> list = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            // A null cursor skips the loop, giving an empty list; numbers are not deduplicated
            // across contacts.
            while (cursor != null && cursor.moveToNext()) {
                // Column indices follow the projection order: 0 is the display name and 1 is the
                // number.
                String number = cursor.getString(1);
                if (number == null) continue;
                // Whitespace and hyphens are removed first so a spaced prefix still matches; "+86
                // 12-34" becomes "+861234" and then "1234". Only a leading +86 is removed.
                number = number.replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
                list.add(new PhoneDtoBean(cursor.getString(0), number));
            }
        }
        return list;
    }
}
