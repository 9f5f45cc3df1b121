/*
 * Shows a chat room's name, description, owner and member count as plain list rows. The room id
 * comes from the "roomId" extra. The server fetch runs on a separate thread, and its results are
 * posted back with runOnUiThread.
 */
package com.norlabex.weishuo.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.utils.ToastUtil;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室详情：名称、简介、创建者和人数，从服务器取
 */
public class ChatRoomDetailsActivity extends BaseActivity {
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        EaseTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("聊天室详情");
        titleBar.setLeftLayoutClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        String roomId = getIntent().getStringExtra("roomId");
        new Thread(() -> {
            try {
                // Any exception from the fetch shows the failure toast instead, and the list stays
                // empty.
                EMChatRoom room = EMClient.getInstance().chatroomManager().fetchChatRoomFromServer(roomId);
                runOnUiThread(() -> {
                    // rows is the adapter's backing list, so it is changed only on the UI thread
                    // and always followed by notifyDataSetChanged.
                    rows.add("聊天室名称：" + room.getName());
                    rows.add("聊天室简介：" + room.getDescription());
                    rows.add("创建者：" + room.getOwner());
                    rows.add("成员数：" + room.getMemberCount());
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                runOnUiThread(() -> ToastUtil.showToast(this, "获取聊天室信息失败"));
            }
        }).start();
    }
}
