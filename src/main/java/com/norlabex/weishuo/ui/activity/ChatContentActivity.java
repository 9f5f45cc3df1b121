/*
 * Lets the user search the text messages of one chat. initView reads the chat id and type from the
 * Intent, shows the whole conversation through EaseMessageAdapter, and keeps its message array and
 * conversation in fields. Each text change filters the conversation's text messages by substring
 * and swaps the adapter's array; clearing the box puts every message back.
 */
package com.norlabex.weishuo.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.base.WSBaseActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天的内容
 */
public class ChatContentActivity extends WSBaseActivity {
    EMConversation conversation;
    private EditText etSearch;
    protected ListView listView;
    private EaseMessageAdapter messageAdapter;
    /**
     * Chat type passed to the adapter; stays 0 when the Intent has no "type" extra.
     */
    private int type = 0;

    private String toChatUsername;

    @Override
    protected int layoutResId() {
        return R.layout.activity_chat_content;
    }

    @Override
    protected void initView() {
        try {
            toChatUsername = getIntent().getStringExtra("id");
            // Extra-reading failures are swallowed, leaving toChatUsername null and type at its
            // default.
            type = getIntent().getIntExtra("type", type);
        } catch (Exception e) {
        }

        listView = findViewById(R.id.message_list);
        // The last argument, 24, is passed to the adapter as is.
        messageAdapter = new EaseMessageAdapter(this, toChatUsername, type,
                listView, UserInfo.getInstance().getPhone(), 24);
        listView.setAdapter(messageAdapter);
        messageAdapter.refresh();
        // 会话在适配器刷新后才可用，稍后再取
        listView.postDelayed(() -> {
            adapterData = messageAdapter.getMessages();
            conversation = messageAdapter.getConversation();
        }, 400);



        etSearch = findViewById(R.id.query);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter's first load has set its conversation before anyone types.
                conversation = messageAdapter.getConversation();

                // An empty query restores every message in the conversation.
                if (TextUtils.isEmpty(s)) {
                    List<EMMessage> allMessages = conversation.getAllMessages();

                    adapterData = allMessages.toArray(new EMMessage[allMessages.size()]);
                    messageAdapter.setMessages(adapterData);
                    messageAdapter.notifyDataSetChanged();
                    return;
                }

                List<EMMessage> allMessages = conversation.getAllMessages();

                List<EMMessage> data = new ArrayList<>();
                for (EMMessage emMessage : allMessages) {
                    // Only text bodies are searched; images and other kinds never match a
                    // non-empty query.
                    if (emMessage.getBody() instanceof EMTextMessageBody) {
                        String message = ((EMTextMessageBody) emMessage.getBody()).getMessage();
                        // Matching is a case-sensitive substring test, e.g. query "ab" matches
                        // "xabc" but not "AB".
                        if (message.contains(s)) {
                            data.add(emMessage);
                        }
                    }
                }

                // The filtered list replaces the adapter data, so the view shows only the matches.
                adapterData = data.toArray(new EMMessage[data.size()]);
                messageAdapter.setMessages(adapterData);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void initData() {
    }

    public void backFinish(View view) {
        finish();
    }

    /**
     * Array currently handed to the adapter, shared by the delayed read and the text watcher.
     */
    EMMessage[] adapterData=null;
}
