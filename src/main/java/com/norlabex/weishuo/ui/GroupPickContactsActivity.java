/*
 * Multi-select list of the current contacts, working in one of two modes chosen by the
 * groupSendType extra. contacts and the adapter's name list are filled in the same loop, so list
 * position i refers to contacts.get(i), and getChecked relies on this to map checked positions
 * back to users. commit either returns parallel username, nickname and avatar arrays as the
 * activity result, or in group-send mode asks for the text and posts a GroupSendEvent.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlabex.weishuo.DemoHelper;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.event.GroupSendEvent;
import com.norlabex.weishuo.ui.dialog.GroupSendDialog;
import com.norlabex.weishuo.utils.ToastUtil;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 多选好友：建群时返回选中的成员（newmembers / userName / userHeadPathList）；
 * groupSendType 为 0 时是群发，选好后输入内容，发出 GroupSendEvent
 */
public class GroupPickContactsActivity extends BaseActivity {
    private final List<EaseUser> contacts = new ArrayList<>();
    private ListView listView;
    private boolean isGroupSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        // A missing extra defaults to -1, so only an explicit 0 turns on group-send mode.
        isGroupSend = getIntent().getIntExtra("groupSendType", -1) == 0;
        EaseTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(isGroupSend ? "群发消息" : "选择联系人");
        titleBar.setLeftLayoutClickListener(v -> finish());
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(android.view.View.VISIBLE);
        tvRight.setText(isGroupSend ? "下一步" : "确定");
        tvRight.setOnClickListener(v -> commit());

        List<String> names = new ArrayList<>();
        for (Map.Entry<String, EaseUser> entry : DemoHelper.getInstance().getContactList().entrySet()) {
            // 跳过通讯录里的固定条目
            if (entry.getKey().startsWith("item_")) {
                continue;
            }
            contacts.add(entry.getValue());
            EaseUser user = entry.getValue();
            // Shows the remark name when one is set, otherwise the nickname.
            names.add(TextUtils.isEmpty(user.getRemarkName()) ? user.getNickname() : user.getRemarkName());
        }
        listView = findViewById(R.id.list);
        // In multiple-choice mode the ListView tracks the checks itself, and getChecked reads them
        // back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // 上次选过的成员保持勾选
        String[] selected = getIntent().getStringArrayExtra("selected_array");
        // Checks each contact whose username appears in selected_array; usernames that match no
        // contact are ignored.
        if (selected != null) {
            List<String> selectedList = Arrays.asList(selected);
            for (int i = 0; i < contacts.size(); i++) {
                listView.setItemChecked(i, selectedList.contains(contacts.get(i).getUsername()));
            }
        }
    }

    private List<EaseUser> getChecked() {
        List<EaseUser> checked = new ArrayList<>();
        // The array holds only positions whose state was set; get returns false for the rest.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            if (positions.get(i)) {
                checked.add(contacts.get(i));
            }
        }
        return checked;
    }

    private void commit() {
        List<EaseUser> checked = getChecked();
        if (isGroupSend) {
            // Group send needs at least one contact, while the result branch below returns even an
            // empty selection with RESULT_OK.
            if (checked.isEmpty()) {
                ToastUtil.showToast(this, "请选择联系人");
                return;
            }
            List<String> usernames = new ArrayList<>();
            for (EaseUser user : checked) {
                usernames.add(user.getUsername());
            }
            // The title counts the recipients: three checked contacts give "群发给3位好友".
            GroupSendDialog dialog = new GroupSendDialog(this, "群发给" + usernames.size() + "位好友", "请输入群发内容", "发送");
            dialog.setOnClickListener((v, msg) -> {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(this, "群发内容不能为空");
                    return;
                }
                // usernames was fixed when the dialog opened. MainActivity handles this event by
                // sending one text message per username.
                EventBus.getDefault().post(new GroupSendEvent(usernames, msg));
                ToastUtil.showToast(this, "已发送");
                finish();
            });
            dialog.show();
            return;
        }
        // All three arrays use the same order, so index i in each describes the same member.
        String[] members = new String[checked.size()];
        String[] nickNames = new String[checked.size()];
        String[] heads = new String[checked.size()];
        for (int i = 0; i < checked.size(); i++) {
            members[i] = checked.get(i).getUsername();
            nickNames[i] = checked.get(i).getNickname();
            heads[i] = checked.get(i).getAvatar();
        }
        setResult(RESULT_OK, new Intent().putExtra("newmembers", members)
                .putExtra("userName", nickNames).putExtra("userHeadPathList", heads));
        finish();
    }
}
