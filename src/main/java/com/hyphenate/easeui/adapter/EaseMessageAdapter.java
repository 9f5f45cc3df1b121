/*
 * Backs a chat list with one conversation's messages, held as an array snapshot. Each refresh
 * method posts to a main-thread handler. There, load fetches the conversation on first use, tops
 * it up from local storage to at least pageSize messages, and copies its current messages into the
 * array before the list is notified. Built-in view types pair a received and a sent variant, and
 * custom provider types follow them. createChatRow turns a type back into a row class, and getView
 * rebinds reused rows.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowFile;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowRedpack;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowTransfer;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowUserGrouptip;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowUsercard;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

/**
 * 一个会话的消息列表。每条消息按类型选一种行：自定义行（EaseCustomChatRowProvider）优先，
 * 然后是按属性区分的群提示（MessType=groupTip）、名片（MessType=MyCard）、红包（type=redpack）、
 * 转账（type=transfer），最后按消息体：文字、图片/视频、文件/位置。刷新在主线程进行。
 */
public class EaseMessageAdapter extends BaseAdapter {
    /**
     * Built-in types use even bases, adding 0 for received and 1 for other messages, e.g. a sent
     * card is 11. The group tip has the single type 12, so types 0 to 12 make 13 built-in types.
     */
    private static final int TYPE_TXT = 0, TYPE_IMAGE = 2, TYPE_FILE = 4, TYPE_REDPACK = 6, TYPE_TRANSFER = 8, TYPE_CARD = 10;
    private static final int TYPE_GROUP_TIP = 12;
    private static final int BUILT_IN_TYPES = 13;

    private final Context context;
    private final String toChatUsername;
    private final int chatType;
    private final ListView listView;
    private final String userId;
    private final int pageSize;
    /**
     * A main-looper handler, so loading and notifying always run on the UI thread, whichever
     * thread calls a refresh method.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EMConversation conversation;
    private EMMessage[] messages = new EMMessage[0];
    private MessageListItemClickListener itemClickListener;
    private EaseCustomChatRowProvider customRowProvider;
    private String myAvatar;

    /**
     * @param userId   当前用户，其消息显示 myAvatar
     * @param pageSize 首次刷新时本地至少载入的消息条数
     */
    public EaseMessageAdapter(Context context, String toChatUsername, int chatType, ListView listView, String userId, int pageSize) {
        this.context = context;
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
        this.listView = listView;
        this.userId = userId;
        this.pageSize = pageSize;
    }

    public void refresh() {
        handler.post(() -> {
            load();
            notifyDataSetChanged();
        });
    }

    public void refreshSelectLast() {
        handler.post(() -> {
            load();
            notifyDataSetChanged();
            // Runs after notifyDataSetChanged in the same posted task, so the last index counts
            // the freshly loaded messages.
            listView.setSelection(getCount() - 1);
        });
    }

    public void refreshSeekTo(final int position) {
        handler.post(() -> {
            load();
            notifyDataSetChanged();
            listView.setSelection(position);
        });
    }

    private void load() {
        if (conversation == null) {
            // Only the first load looks up the conversation; later loads reuse it.
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
            List<EMMessage> loaded = conversation.getAllMessages();
            if (loaded.size() < pageSize) {
                // Loads the shortfall from the database, from before the oldest loaded message,
                // e.g. pageSize 20 with 5 in memory asks for 15 more. With nothing loaded, an
                // empty id is passed.
                conversation.loadMoreMsgFromDB(loaded.isEmpty() ? "" : loaded.get(0).getMsgId(), pageSize - loaded.size());
            }
        }
        List<EMMessage> all = conversation.getAllMessages();
        // Each load rebuilds the array from every message the conversation now holds, replacing
        // anything set through setMessages.
        messages = all.toArray(new EMMessage[0]);
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public EMMessage[] getMessages() {
        return messages;
    }

    public void setMessages(EMMessage[] messages) {
        this.messages = messages == null ? new EMMessage[0] : messages;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider provider) {
        customRowProvider = provider;
    }

    public void setMyAvatar(String avatar) {
        myAvatar = avatar;
    }

    public String getMyAvatar() {
        return myAvatar;
    }

    /**
     * 当前用户发出的消息
     */
    public boolean isSelf(EMMessage message) {
        // A message counts as the user's own when its direction is SEND or when its sender equals
        // userId.
        return message.direct() == EMMessage.Direct.SEND || (userId != null && userId.equals(message.getFrom()));
    }

    @Override
    public int getCount() {
        return messages.length;
    }

    @Override
    public EMMessage getItem(int position) {
        return position >= 0 && position < messages.length ? messages[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type getItemViewType returns: a provider reporting 2 custom types gives
        // a count of 15, with types 13 and 14 custom.
        return BUILT_IN_TYPES + (customRowProvider == null ? 0 : customRowProvider.getCustomChatRowTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        if (customRowProvider != null) {
            int custom = customRowProvider.getCustomChatRowType(message);
            // Custom types start at 1 and map after the built-ins, e.g. 1 becomes 13. A value of 0
            // or less falls through to the built-in choice.
            if (custom > 0) return BUILT_IN_TYPES + custom - 1;
        }
        int recv = message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
        switch (message.getType()) {
            case TXT:
                String messType = message.getStringAttribute("MessType", "");
                String type = message.getStringAttribute("type", "");
                // MessType is checked before type, so a message carrying both groupTip and a type
                // attribute shows as a group tip.
                if ("groupTip".equals(messType)) return TYPE_GROUP_TIP;
                if ("MyCard".equals(messType)) return TYPE_CARD + recv;
                if ("redpack".equals(type)) return TYPE_REDPACK + recv;
                if ("transfer".equals(type)) return TYPE_TRANSFER + recv;
                return TYPE_TXT + recv;
            case IMAGE:
            case VIDEO:
                return TYPE_IMAGE + recv;
            case FILE:
            case LOCATION:
                return TYPE_FILE + recv;
            // Any other body type, such as voice, uses the text row.
            default:
                return TYPE_TXT + recv;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        // The list only hands back a recycled view of the same view type, so the cast fits and the
        // row class matches; the row is rebound every time.
        EaseChatRow row = (EaseChatRow) convertView;
        if (row == null) row = createChatRow(message, position);
        row.setUpView(message, position, itemClickListener);
        return row;
    }

    private EaseChatRow createChatRow(EMMessage message, int position) {
        int type = getItemViewType(position);
        // Custom types go to the provider, which supplies the object that builds the row.
        if (type >= BUILT_IN_TYPES) {
            return customRowProvider.getCustomChatRow(message, position, this).createChatRow(context, message, position, this);
        }
        // Clearing the direction bit maps both variants to their base, e.g. 11 to 10 for a card,
        // while 12 stays the group tip.
        switch (type - type % 2) {
            case TYPE_GROUP_TIP:
                return new EaseChatRowUserGrouptip(context, message, position, this);
            case TYPE_CARD:
                return new EaseChatRowUsercard(context, message, position, this);
            case TYPE_REDPACK:
                return new EaseChatRowRedpack(context, message, position, this);
            case TYPE_TRANSFER:
                return new EaseChatRowTransfer(context, message, position, this);
            case TYPE_IMAGE:
                return new EaseChatRowImage(context, message, position, this);
            case TYPE_FILE:
                return new EaseChatRowFile(context, message, position, this);
            default:
                return new EaseChatRowText(context, message, position, this);
        }
    }
}
