/*
 * Message list container inflated from a layout with a SwipeRefreshLayout and a ListView. No
 * refresh gesture is wired here; callers reach the refresh layout through getSwipeRefreshLayout.
 * init must run first: it creates the EaseMessageAdapter that the refresh methods and
 * setItemClickListener forward to, and these do nothing before it. getItem forwards without that
 * check, so it also needs init to have run.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * 聊天页的消息列表：下拉加载更早的消息
 */
public class EaseChatMessageList extends RelativeLayout {
    protected ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected EaseMessageAdapter messageAdapter;

    /**
     * Callbacks from message rows; it reaches the adapter only through setItemClickListener.
     */
    public interface MessageListItemClickListener {
        /**
         * 返回 true 表示已处理
         */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(View v, boolean isLeft, EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username, String nickName);

        void onResendClick(EMMessage message);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = findViewById(R.id.chat_swipe_layout);
        listView = findViewById(R.id.list);
    }

    public void init(String toChatUsername, int chatType, String userId, int pageSize, EaseCustomChatRowProvider customChatRowProvider) {
        // Chat target, chat type, user id and page size are passed straight to the adapter along
        // with the ListView.
        messageAdapter = new EaseMessageAdapter(getContext(), toChatUsername, chatType, listView, userId, pageSize);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        listView.setAdapter(messageAdapter);
        // Loads the adapter through refreshSelectLast right after it is attached.
        refreshSelectLast();
    }

    public void refresh() {
        if (messageAdapter != null) messageAdapter.refresh();
    }

    public void refreshSelectLast() {
        if (messageAdapter != null) messageAdapter.refreshSelectLast();
    }

    public void refreshSeekTo(int position) {
        if (messageAdapter != null) messageAdapter.refreshSeekTo(position);
    }

    public EMMessage getItem(int position) {
        return messageAdapter.getItem(position);
    }

    public EaseMessageAdapter getAdapter() {
        return messageAdapter;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        // Calls made before init are dropped, not stored for later.
        if (messageAdapter != null) messageAdapter.setItemClickListener(listener);
    }
}
