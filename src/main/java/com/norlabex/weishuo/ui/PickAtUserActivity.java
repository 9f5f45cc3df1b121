/*
 * Lists the members of the group in the groupId extra, fetched from the server, and returns the
 * tapped member as the activity result. members and names are filled together, so an adapter
 * position indexes members directly. The current user is left out of the list.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.GroupUserListBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.response.GroupUserListResponse;
import com.norlabex.weishuo.utils.HttpUtils;
import com.google.gson.Gson;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 群聊里输入 @ 后选择要提醒的群成员，返回 username（手机号）和 userNickname
 */
public class PickAtUserActivity extends BaseActivity {
    private final List<GroupUserListBean> members = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        EaseTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("选择提醒的人");
        titleBar.setLeftLayoutClickListener(v -> finish());
        ListView listView = findViewById(R.id.list);
        // The adapter wraps names itself, so the response handler only appends to that list and
        // calls notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            GroupUserListBean bean = members.get(position);
            // username carries the telephone field and userNickname the user name, not the remark
            // name shown in the list.
            setResult(RESULT_OK, new Intent().putExtra("username", bean.getTelephone())
                    .putExtra("userNickname", bean.getUserName()));
            finish();
        });
        loadMembers(getIntent().getStringExtra("groupId"));
    }

    private void loadMembers(String groupId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.getGroupUserList(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                GroupUserListResponse result = new Gson().fromJson(response, GroupUserListResponse.class);
                // A failed or empty response leaves the list empty, just as onError does.
                if (result == null || result.getRetCode() != 200 || result.getData() == null) {
                    return;
                }
                // 自己不能 @ 自己；有备注时显示备注
                for (GroupUserListBean bean : result.getData()) {
                    // Compares by phone number with the logged-in user.
                    if (bean.getTelephone().equals(UserInfo.getInstance().getPhone())) {
                        continue;
                    }
                    members.add(bean);
                    names.add(TextUtils.isEmpty(bean.getRemarkName()) ? bean.getUserName() : bean.getRemarkName());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
