/*
 * Shows the local conversations, newest first. refresh runs on resume and whenever the fragment
 * becomes visible. It copies all conversations from the SDK, sorts them by their last message
 * time, and shows or hides the disconnected banner from the current connection state. It then
 * passes the list to transactionList, which wraps each conversation in a DataBean and hands the
 * shared conversationList to the list view.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.UserProfileBean;
import com.hyphenate.easeui.widget.EaseConversationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表页：本地会话按最后一条消息的时间倒序，交给 transactionList 转成列表数据；
 * 没连上聊天服务器时显示 errorItemContainer 里的提示条
 */
public class EaseConversationListFragment extends EaseBaseFragment {
    /**
     * Reused across refreshes: cleared and refilled each time, so the list view keeps the same
     * instance.
     */
    protected List<UserProfileBean.DataBean> conversationList = new ArrayList<>();
    protected EaseConversationList conversationListView;
    protected FrameLayout errorItemContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    protected void initView() {
        titleBar = getView().findViewById(R.id.title_bar);
        conversationListView = getView().findViewById(R.id.list);
        errorItemContainer = getView().findViewById(R.id.fl_error_item);
    }

    @Override
    protected void setUpView() {
        // 列表在 onResume 时读取
        titleBar.setTitle("消息");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, since onHiddenChanged covers showing; a null list view means the
        // views are not found yet.
        if (!isHidden() && conversationListView != null) refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && conversationListView != null) refresh();
    }

    /**
     * 重新读取本地会话
     */
    public void refresh() {
        List<EMConversation> conversations = new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values());
        // Sorted descending; a conversation with no messages counts as time 0 and sinks to the
        // end.
        Collections.sort(conversations, (a, b) -> Long.compare(lastTime(b), lastTime(a)));
        if (EMClient.getInstance().isConnected()) onConnectionConnected();
        else onConnectionDisconnected();
        transactionList(conversations);
    }

    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getMsgTime();
    }

    /**
     * 把会话转成列表数据并显示；子类可先向服务器取昵称头像
     */
    protected void transactionList(List<EMConversation> conversations) {
        // Rebuilds every bean from scratch, so nothing from a previous refresh survives.
        conversationList.clear();
        for (EMConversation conversation : conversations) {
            UserProfileBean.DataBean bean = new UserProfileBean.DataBean();
            bean.setConversationId(conversation.conversationId());
            bean.setEmConversation(conversation);
            conversationList.add(bean);
        }
        // The same list object is either passed to init or refreshed in place, chosen by isInit.
        if (conversationListView.isInit()) conversationListView.init(conversationList);
        else conversationListView.refresh();
    }

    /**
     * Subclasses can override these two to change how the connection banner reacts.
     */
    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }
}
