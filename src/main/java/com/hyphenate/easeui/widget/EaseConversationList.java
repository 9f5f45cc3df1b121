/*
 * ListView of conversations backed by a list of profile beans passed to init. Each bean supplies
 * the avatar, nickname and pin flag, and carries its SDK conversation, which gives the unread
 * count, last message and chat type. refresh only renotifies the adapter, so callers change the
 * same list object and then call it. Before init no adapter is attached and the list shows
 * nothing.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.UserProfileBean;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.GlideRoundTransform;

import java.util.List;

/**
 * 会话列表：头像、昵称、最后一条消息、时间、未读数；置顶的会话底色不同，有人 @ 我的群显示 [有人@我]
 */
public class EaseConversationList extends ListView {
    /**
     * Held by reference, not copied; changes to the caller's list appear after refresh.
     */
    private List<UserProfileBean.DataBean> conversationList;
    private ConversationAdapter adapter;

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 还没有用 init 交给列表数据时为 true
     */
    public boolean isInit() {
        return adapter == null;
    }

    public void init(List<UserProfileBean.DataBean> list) {
        conversationList = list;
        adapter = new ConversationAdapter();
        // Calling init again replaces both the list and the adapter.
        setAdapter(adapter);
    }

    public UserProfileBean.DataBean getItem(int position) {
        // A missing list or out-of-range position returns null instead of throwing, unlike the
        // adapter's getItem.
        return conversationList == null || position < 0 || position >= conversationList.size() ? null : conversationList.get(position);
    }

    public void refresh() {
        // Does nothing before init.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every view in the row is set on each bind, so no values carry
            // over from a previous conversation.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
            }
            UserProfileBean.DataBean bean = conversationList.get(position);
            EMConversation conversation = bean.getEmConversation();
            convertView.setBackgroundColor(bean.isTop ? Color.parseColor("#F2F2F2") : Color.WHITE);
            // An empty head path loads the default image resource; the Object cast lets the
            // ternary mix a resource id with a URL string. Load errors fall back to the same image
            // with 10 dp rounded corners. The name falls back to the conversation id when the
            // nickname is empty.
            Glide.with(getContext()).load(TextUtils.isEmpty(bean.getHeadPath()) ? (Object) R.mipmap.default_user : bean.getHeadPath())
                    .apply(new RequestOptions().error(R.mipmap.default_user).transform(new GlideRoundTransform(getContext(), 10)))
                    .into((ImageView) convertView.findViewById(R.id.avatar));
            ((TextView) convertView.findViewById(R.id.name)).setText(TextUtils.isEmpty(bean.getNickName()) ? bean.getConversationId() : bean.getNickName());
            TextView unread = convertView.findViewById(R.id.unread_msg_number);
            TextView message = convertView.findViewById(R.id.message);
            TextView time = convertView.findViewById(R.id.time);
            TextView mentioned = convertView.findViewById(R.id.mentioned);
            // A bean without a conversation shows no unread badge, no mention marker and an empty
            // message and time.
            int count = conversation == null ? 0 : conversation.getUnreadMsgCount();
            // Counts above 99 are capped, so 150 shows "99+"; zero hides the badge.
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            unread.setVisibility(count > 0 ? VISIBLE : GONE);
            // The mention marker appears only for group conversations that EaseAtMessageHelper
            // reports as holding a message that mentions the current user.
            mentioned.setVisibility(conversation != null && conversation.getType() == EMConversation.EMConversationType.GroupChat
                    && EaseAtMessageHelper.get().hasAtMeMsg(bean.getConversationId()) ? VISIBLE : GONE);
            EMMessage last = conversation == null ? null : conversation.getLastMessage();
            if (last != null) {
                // The summary from getMessageDigest is re-rendered with emoji icons, and the
                // SPANNABLE buffer type keeps the image spans.
                message.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(last, getContext())), TextView.BufferType.SPANNABLE);
                // Compares local calendar days including the year: a message from today shows
                // HH:mm, and any other day shows MM-dd.
                boolean today = DateFormat.format("yyyyMMdd", last.getMsgTime()).equals(DateFormat.format("yyyyMMdd", System.currentTimeMillis()));
                time.setText(DateFormat.format(today ? "HH:mm" : "MM-dd", last.getMsgTime()));
            } else {
                message.setText("");
                time.setText("");
            }
            return convertView;
        }
    }
}
