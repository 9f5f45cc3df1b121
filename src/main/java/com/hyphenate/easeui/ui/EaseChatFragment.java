/*
 * Drives one chat screen. onCreate reads the chat type, the peer or group id, the card user and
 * the forwarded ids from the arguments, initView finds the views, and setUpView opens the
 * conversation, wires the message list, input menu and title bar, and queues any forwards. Each
 * outgoing message passes through sendMessage, whether it is typed, picked, located, forwarded, or
 * built as a card or tip. sendMessage lets the helper add attributes, stamps the sender's avatar
 * and nickname, and refreshes the list. While resumed the fragment listens for incoming, command
 * and read events, and row clicks go to EaseChatFragmentHelper before the built-in viewers.
 * Multi-select state lives in the shared CommonService and is cleared on back and on destroy.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.CommonService;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 聊天页：标题栏、消息列表、输入区，多选操作栏和小助手底栏。
 * 参数：chatType（1 单聊，2 群聊，3 聊天室）、userId（对方或群 id）、shareUsername（要发名片的人）、
 * forward_msg_id（要转发到这里的消息 id，逗号分隔）。
 * 具体业务（点头像、点气泡、扩展菜单、自定义消息行）交给 EaseChatFragmentHelper。
 */
public class EaseChatFragment extends EaseBaseFragment implements EMMessageListener {
    /**
     * Request code for the gallery pick; onActivityResult turns its result into an image message.
     */
    protected static final int REQUEST_CODE_LOCAL = 3;
    /**
     * Request code whose result carries a "msg" extra that becomes a ding message.
     */
    protected static final int REQUEST_CODE_DING_MSG = 0x04;
    /**
     * Extend-menu ids with defaults: 2 opens the gallery, 20 sends the current location, but 20
     * only fires once a subclass registers an item with that id.
     */
    private static final int ITEM_PICTURE = 2;
    private static final int ITEM_LOCATION = 20;
    /**
     * Messages per page, used both for the first list load and for each pull-to-refresh page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Command action sent and matched for the typing indicator; both sides must use the same text.
     */
    private static final String ACTION_TYPING = "TypingBegin";

    /**
     * 1 single chat, 2 group, 3 chat room; compared as plain ints here and mapped to SDK types
     * through EaseCommonUtils.
     */
    protected int chatType;
    /**
     * The peer's user id in a single chat, otherwise the group or room id; incoming messages are
     * matched against it.
     */
    protected String toChatUsername;
    protected String shareUsername;
    /**
     * Comma-separated ids to forward; cleared in setUpView so they are sent once per fragment
     * instance.
     */
    private String forwardMsgIds;
    /**
     * Passed unchanged to the message list in setUpView, so setUserId must be called before the
     * view is set up.
     */
    protected String userId;
    /**
     * Set by the four-argument onCreateView; when true, setUpView reloads all conversations on a
     * worker thread.
     */
    protected boolean isRoaming;
    protected EMConversation conversation;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected TextView tv_forbin;
    protected View multiLayout;
    protected ImageView ivMultiForward;
    protected ImageView ivMulitDelete;
    protected View rlBottomHelperLayout;
    protected View llBottomService;
    protected View llBottomHelp;
    protected ClipboardManager clipboard;
    /**
     * Last long-pressed message, kept for context-menu actions.
     */
    protected EMMessage contextMenuMessage;
    protected int groupMemberCount;
    protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;

    /**
     * Optional; every use is null-checked, and without it bubble clicks use the default viewers
     * and the other hooks do nothing.
     */
    private EaseChatFragmentHelper chatFragmentHelper;
    /**
     * Stamped as fromhead and fromnick on outgoing messages that lack them; null leaves the
     * attribute unset.
     */
    private String myAvatar;
    private String myNick;
    /**
     * Time of the last typing command sent, used to send at most one every 5000 ms.
     */
    private long lastTypingSent;
    /**
     * Main-thread handler for deferred forwards, typing title changes and download callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Title shown before the typing text replaced it; null means no typing text is showing, so
     * repeated commands keep the first saved title.
     */
    private String titleBeforeTyping;
    /**
     * Restores the saved title five seconds after the last typing command and clears the marker.
     */
    private final Runnable typingEnd = () -> {
        titleBar.setTitle(titleBeforeTyping);
        titleBeforeTyping = null;
    };

    /**
     * Hooks supplied by the host; the boolean hooks let the host claim an event, otherwise the
     * fragment's default runs.
     */
    public interface EaseChatFragmentHelper {
        /** 发送前给消息加属性 */
        void onSetMessageAttributes(EMMessage message);

        /** 标题栏右键：进入聊天详情 */
        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username, String nickName);

        /** 返回 true 表示已处理，否则按消息类型默认处理 */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(View v, boolean isLeft, EMMessage message);

        /** 返回 true 表示已处理 */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * Asked once in setUpView; the returned provider, possibly null, goes to the message list.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments act as an empty bundle, giving chat type 1 and null ids.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        chatType = args.getInt("chatType", 1);
        toChatUsername = args.getString("userId");
        shareUsername = args.getString("shareUsername");
        forwardMsgIds = args.getString("forward_msg_id");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean roaming) {
        // Records the roaming flag read later in setUpView and inflates the chat layout without
        // attaching it.
        isRoaming = roaming;
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    /**
     * 自己发出的消息带上的头像和昵称（fromhead / fromnick），自己的消息行也用这个头像
     */
    public void setDefaultUserMessage(String avatar, String nick) {
        myAvatar = avatar;
        myNick = nick;
        // If the list is already set up its adapter takes the new avatar now; otherwise setUpView
        // applies myAvatar later.
        if (messageList != null && messageList.getAdapter() != null) {
            messageList.getAdapter().setMyAvatar(avatar);
            messageList.refresh();
        }
    }

    /**
     * 是否给对方发“正在输入”（只在单聊）
     */
    protected boolean turnOnTyping() {
        // Returns false here, so sendTyping sends nothing unless a subclass overrides this.
        return false;
    }

    @Override
    protected void initView() {
        View root = getView();
        titleBar = root.findViewById(R.id.title_bar);
        messageList = root.findViewById(R.id.message_list);
        inputMenu = root.findViewById(R.id.input_menu);
        tv_forbin = root.findViewById(R.id.tv_forbin);
        multiLayout = root.findViewById(R.id.ll_multi);
        ivMultiForward = root.findViewById(R.id.iv_multi_forward);
        ivMulitDelete = root.findViewById(R.id.iv_multi_delete);
        rlBottomHelperLayout = root.findViewById(R.id.rl_bottom_helper);
        llBottomService = root.findViewById(R.id.ll_bottom_service);
        llBottomHelp = root.findViewById(R.id.ll_bottom_help);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void setUpView() {
        // The raw id shows until getChatuserNickname or a subclass replaces it.
        titleBar.setTitle(toChatUsername);
        // Single chats get the person icon, groups and rooms the info icon.
        titleBar.setRightImageResource(chatType == 1 ? android.R.drawable.ic_menu_myplaces : android.R.drawable.ic_menu_info_details);
        titleBar.setLeftLayoutClickListener(v -> onBackPressed());
        titleBar.setRightLayoutClickListener(v -> {
            if (chatFragmentHelper != null) chatFragmentHelper.onEnterToChatDetails();
        });
        // The true argument asks the SDK to create the conversation when none exists yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        conversation.markAllMessagesAsRead();
        // Runs after the conversation is opened; the custom row provider is requested only this
        // once.
        messageList.init(toChatUsername, chatType, userId, PAGE_SIZE, chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider());
        messageList.getAdapter().setMyAvatar(myAvatar);
        messageList.setItemClickListener(new ListItemClickListener());
        messageList.getSwipeRefreshLayout().setOnRefreshListener(this::loadMoreMessages);
        // The host gets the first chance at each extend item; only ids 2 and 20 have defaults,
        // others are ignored.
        extendMenuItemClickListener = (itemId, view) -> {
            if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) return;
            if (itemId == ITEM_PICTURE) selectPicFromLocal();
            else if (itemId == ITEM_LOCATION) sendCurrentLocation();
        };
        // Registered after the listener is built, because the menu item is given that listener.
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon);
            }

            @Override
            public void onTyping(CharSequence s) {
                sendTyping();
            }
        });
        if (isRoaming) {
            // 漫游：从服务器重新取一次会话和消息
            new Thread(() -> {
                EMClient.getInstance().chatManager().loadAllConversations();
                messageList.refreshSelectLast();
            }).start();
        }
        // Posted to the handler so sending starts after setUpView returns; ids split on commas,
        // and empty pieces such as the middle of "a,,b" are skipped.
        if (!TextUtils.isEmpty(forwardMsgIds)) {
            // 页面显示完（自己的头像昵称已设好）再转发
            final String[] ids = forwardMsgIds.split(",");
            forwardMsgIds = null;
            handler.post(() -> {
                for (String id : ids) if (!id.isEmpty()) forwardMessage(id);
            });
        }
    }

    /**
     * 扩展菜单的默认项：相册；位置由子类按 id 20 登记
     */
    protected void registerExtendMenuItem() {
        // Only the gallery item is registered here.
        inputMenu.registerExtendMenuItem("相册", android.R.drawable.ic_menu_gallery, ITEM_PICTURE, extendMenuItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on resume and removed on stop, so events missed while stopped are
        // caught up by the steps below.
        EMClient.getInstance().chatManager().addMessageListener(this);
        if (conversation != null) {
            // Drops originals of recalled messages, marks all read and sends a ding ack for every
            // message in the conversation.
            removeRecalled();
            conversation.markAllMessagesAsRead();
            for (EMMessage message : conversation.getAllMessages()) EaseDingMessageHelper.get().sendAck(message);
        }
        if (messageList != null) messageList.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops callbacks still queued on the handler, such as a pending forward or typing reset.
        handler.removeCallbacksAndMessages(null);
        // Multi-select state is shared through CommonService, so it is reset here rather than
        // carried into the next chat.
        CommonService.getInstance().setMultiState(false);
        CommonService.getInstance().clearSelectedMessages();
    }

    /**
     * 返回：先退出多选、收起面板，再关闭页面
     */
    public void onBackPressed() {
        // Back first leaves multi-select; otherwise the activity finishes only when
        // inputMenu.onBackPressed returns true, after a group's at-me record is removed.
        if (CommonService.getInstance().isMultiState()) {
            resetMultiState();
            return;
        }
        if (inputMenu.onBackPressed()) {
            if (chatType == 2) EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
            getActivity().finish();
        }
    }

    protected void resetMultiState() {
        CommonService.getInstance().setMultiState(false);
        CommonService.getInstance().clearSelectedMessages();
        multiLayout.setVisibility(View.GONE);
        messageList.refresh();
    }

    /**
     * 标题默认显示群名或对方 id，子类再换成服务器上的昵称
     */
    public void getChatuserNickname() {
        // Falls back to the id when the chat is not a group or the group is not known locally.
        EMGroup group = chatType == 2 ? EMClient.getInstance().groupManager().getGroup(toChatUsername) : null;
        titleBar.setTitle(group != null ? group.getGroupName() : toChatUsername);
    }

    /**
     * 子类查询群的全体禁言状态并据此显示或隐藏输入区
     */
    protected void getGroupIsForbiddenWords(String groupId) {
    }

    protected String getGroupId() {
        // Empty for single chats and rooms, which keeps the command check in sendTextMessage off.
        return chatType == 2 ? toChatUsername : "";
    }

    /** 群里发“关联游戏”时调用 */
    protected void triggerRelationGame(String groupId) {
    }

    /** 群里发“查询积分”时调用 */
    protected void triggerGetIntegral(String groupId) {
    }

    /** 群里发“查询流水”时调用 */
    protected void triggerGetFlowAccount(String groupId) {
    }

    // ---------------- 收消息 ----------------

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Every received message is parsed for @ mentions, even those for other chats.
        EaseAtMessageHelper.get().parseMessages(messages);
        boolean mine = false;
        for (EMMessage message : messages) {
            // Single-chat messages are matched by sender, group and room messages by recipient.
            String username = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
            if (!toChatUsername.equals(username)) continue;
            mine = true;
            EaseDingMessageHelper.get().sendAck(message);
            // Vibrates only for is_shock messages when CommonService allows shocks here: wait 0
            // ms, buzz 400, pause 200, buzz 400, no repeat (-1).
            if (message.getBooleanAttribute("is_shock", false) && getActivity() != null
                    && CommonService.getInstance().isExistDisturbShock(getActivity(), toChatUsername)) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(new long[]{0, 400, 200, 400}, -1);
            }
        }
        // The conversation and list are touched only when at least one message belonged to this
        // chat.
        if (mine) {
            removeRecalled();
            conversation.markAllMessagesAsRead();
            messageList.refreshSelectLast();
        }
    }

    /**
     * 撤回：撤回提示带着原消息的 recall_id，原消息从会话里删掉
     */
    private void removeRecalled() {
        // A message carrying recall_id names a recalled original, removed only if the SDK still
        // finds it; messages without the attribute yield "" and are skipped.
        for (EMMessage message : conversation.getAllMessages()) {
            String recalled = message.getStringAttribute("recall_id", "");
            if (!recalled.isEmpty() && EMClient.getInstance().chatManager().getMessage(recalled) != null) conversation.removeMessage(recalled);
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Only single-chat commands from the peer with the typing action count.
            if (chatType == 1 && toChatUsername.equals(message.getFrom()) && message.getBody() instanceof EMCmdMessageBody
                    && ACTION_TYPING.equals(((EMCmdMessageBody) message.getBody()).action())) {
                // On the main thread each command restarts the 5-second timer, e.g. commands at 0
                // s and 3 s restore the title at 8 s.
                handler.post(() -> {
                    if (titleBeforeTyping == null) titleBeforeTyping = titleBar.getTitle();
                    handler.removeCallbacks(typingEnd);
                    titleBar.setTitle("对方正在输入...");
                    handler.postDelayed(typingEnd, 5000);
                });
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        // Read receipts only need a redraw to update the rows.
        messageList.refresh();
    }

    private void loadMoreMessages() {
        List<EMMessage> loaded = conversation.getAllMessages();
        // Older messages load before the oldest one in memory; with nothing in memory no query
        // runs and the toast shows.
        List<EMMessage> more = loaded.isEmpty() ? null : conversation.loadMoreMsgFromDB(loaded.get(0).getMsgId(), PAGE_SIZE);
        if (more == null || more.isEmpty()) {
            Toast.makeText(getActivity(), "没有更多的消息了", Toast.LENGTH_SHORT).show();
        } else {
            // Scrolls to the last newly loaded message, e.g. position 19 after 20 loaded, so the
            // view stays where the user was.
            messageList.refreshSeekTo(more.size() - 1);
        }
        // Stops the spinner whether or not anything loaded.
        messageList.getSwipeRefreshLayout().setRefreshing(false);
    }

    // ---------------- 发消息 ----------------

    protected void sendTextMessage(String content) {
        // In groups a trimmed text exactly equal to one of the three command words also calls the
        // matching hook; the text is still sent normally afterwards.
        if (chatType == 2 && !TextUtils.isEmpty(getGroupId())) {
            String command = content.trim();
            if ("关联游戏".equals(command)) triggerRelationGame(getGroupId());
            else if ("查询积分".equals(command)) triggerGetIntegral(getGroupId());
            else if ("查询流水".equals(command)) triggerGetFlowAccount(getGroupId());
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        // Group texts get an @ list built from their content.
        if (chatType == 2) EaseAtMessageHelper.get().setAtList(message, content);
        sendMessage(message);
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    protected void sendLocationMessage(double latitude, double longitude, String address) {
        sendMessage(EMMessage.createLocationSendMessage(latitude, longitude, address, toChatUsername));
    }

    protected void sendFileByUri(Uri uri) {
        String path = getPath(uri);
        // A URI that resolves to no path or to a missing file only shows a toast.
        if (path == null || !new File(path).exists()) {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
    }

    protected void sendPicByUri(Uri uri) {
        String path = getPath(uri);
        if (path == null || !new File(path).exists()) {
            Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT).show();
            return;
        }
        sendImageMessage(path);
    }

    /**
     * 震动：以群提示显示，收到的人手机震动
     */
    protected void sendShockTextMessage(String content, boolean isGroup, String textdetal) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        // groupTip plus is_shock is what the receiver's onMessageReceived checks before vibrating;
        // shock_all carries isGroup.
        message.setAttribute("MessType", "groupTip");
        message.setAttribute("textdetal", textdetal);
        message.setAttribute("is_shock", true);
        message.setAttribute("shock_all", isGroup);
        sendMessage(message);
    }

    /**
     * 把 shareUsername 的名片发给对方
     */
    protected void sendUserCard(String title, String fromHead, String fromNick, String shareHead, String shareNick) {
        // The body is the title in brackets, e.g. "[card]"; the card user's id travels in phone,
        // and missing share avatar or nickname go out as "".
        EMMessage message = EMMessage.createTxtSendMessage("[" + title + "]", toChatUsername);
        message.setAttribute("MessType", "MyCard");
        message.setAttribute("title", title);
        message.setAttribute("phone", shareUsername);
        message.setAttribute("fromhead", fromHead);
        message.setAttribute("fromnick", fromNick);
        message.setAttribute("sharehead", shareHead == null ? "" : shareHead);
        message.setAttribute("sharenick", shareNick == null ? "" : shareNick);
        sendMessage(message);
    }

    /**
     * 全体禁言开关的群提示
     */
    protected void sendForbiddeMessage(String textdetal) {
        EMMessage message = EMMessage.createTxtSendMessage(textdetal, toChatUsername);
        message.setAttribute("MessType", "groupTip");
        message.setAttribute("textdetal", textdetal);
        sendMessage(message);
    }

    /**
     * 大表情作为图片发出
     */
    protected void sendBigExpressionMessage(EaseEmojicon emojicon) {
        // Without a path the big icon resource is used, or the small icon when the big one is 0; a
        // resource that fails to decode sends nothing.
        if (emojicon.getBigIconPath() == null) {
            int res = emojicon.getBigIcon() != 0 ? emojicon.getBigIcon() : emojicon.getIcon();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
            if (bitmap != null) sendBitmap(bitmap);
            return;
        }
        // Glide delivers the bitmap later, so this path sends asynchronously.
        Glide.with(this).asBitmap().load(emojicon.getBigIconPath()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                sendBitmap(resource);
            }
        });
    }

    private void sendBitmap(Bitmap bitmap) {
        // Each bitmap goes to a new PNG named expression plus the current milliseconds; if writing
        // fails nothing is sent.
        File file = new File(PathUtil.getInstance().getImagePath(), "expression" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return;
        }
        sendImageMessage(file.getAbsolutePath());
    }

    protected void sendMessage(EMMessage message) {
        if (message == null) return;
        // Helper attributes come first, so fromhead and fromnick are filled from the defaults only
        // when still empty.
        if (chatFragmentHelper != null) chatFragmentHelper.onSetMessageAttributes(message);
        message.setChatType(EaseCommonUtils.getChatType(chatType));
        if (TextUtils.isEmpty(message.getStringAttribute("fromhead", "")) && myAvatar != null) message.setAttribute("fromhead", myAvatar);
        if (TextUtils.isEmpty(message.getStringAttribute("fromnick", "")) && myNick != null) message.setAttribute("fromnick", myNick);
        // 发送结束后刷新列表，显示发送结果（消息行显示出来后会换成自己的回调）
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                messageList.refresh();
            }

            @Override
            public void onError(int code, String error) {
                messageList.refresh();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // Scrolls to the new message right after it is queued, before its result arrives.
        messageList.refreshSelectLast();
    }

    /**
     * 转发：按原消息的类型发一条同样内容的新消息；文件还不在本机的先下载
     */
    protected void forwardMessage(String msgId) {
        // Unknown ids are ignored; text and location are rebuilt from their fields, file bodies
        // need the local file and are downloaded first when it is missing, and any other type is
        // not sent.
        final EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
        if (message == null) return;
        if (message.getType() == EMMessage.Type.TXT) {
            // Going through sendTextMessage means group command words and @ lists apply to
            // forwarded text too.
            sendTextMessage(((EMTextMessageBody) message.getBody()).getMessage());
        } else if (message.getType() == EMMessage.Type.LOCATION) {
            EMLocationMessageBody loc = (EMLocationMessageBody) message.getBody();
            sendLocationMessage(loc.getLatitude(), loc.getLongitude(), loc.getAddress());
        } else if (message.getBody() instanceof EMFileMessageBody) {
            if (new File(((EMFileMessageBody) message.getBody()).getLocalUrl()).exists()) forwardFile(message);
            else download(message, () -> forwardFile(message));
        }
    }

    private void forwardFile(EMMessage message) {
        String path = ((EMFileMessageBody) message.getBody()).getLocalUrl();
        // Images and videos keep their type; any other file body is sent as a plain file message.
        if (message.getType() == EMMessage.Type.IMAGE) {
            sendImageMessage(path);
        } else if (message.getType() == EMMessage.Type.VIDEO) {
            EMVideoMessageBody video = (EMVideoMessageBody) message.getBody();
            sendVideoMessage(path, video.getLocalThumb(), video.getDuration());
        } else {
            sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
        }
    }

    private void sendTyping() {
        // Sends only when turnOnTyping allows, in a single chat and 5000 ms after the last send,
        // e.g. keystrokes at 0 s, 2 s and 6 s send at 0 s and 6 s.
        if (!turnOnTyping() || chatType != 1 || System.currentTimeMillis() - lastTypingSent < 5000) return;
        lastTypingSent = System.currentTimeMillis();
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new EMCmdMessageBody(ACTION_TYPING));
        cmd.setTo(toChatUsername);
        EMClient.getInstance().chatManager().sendMessage(cmd);
    }

    /**
     * 群聊里 @ 某人：记下此人，在输入框插入 "@昵称 "（autoAddAtSymbol 为 false 时 @ 已在输入框里）
     */
    protected void inputAtUsername(String username, String nickName, boolean autoAddAtSymbol) {
        // Ignored outside groups, for a null user and for oneself; an empty nickname falls back to
        // the user id.
        if (chatType != 2 || username == null || username.equals(EMClient.getInstance().getCurrentUser())) return;
        String nick = TextUtils.isEmpty(nickName) ? username : nickName;
        EaseAtMessageHelper.get().addAtUser(username, nick);
        inputMenu.insertText((autoAddAtSymbol ? "@" : "") + nick + " ");
    }

    protected void inputAtUsername(String username, String nickName) {
        inputAtUsername(username, nickName, true);
    }

    // ---------------- 扩展菜单默认项 ----------------

    protected void selectPicFromLocal() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
    }

    /**
     * 取最近一次定位结果，地址取不到时用经纬度
     */
    protected void sendCurrentLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Keeps the newest last-known fix among enabled providers; a missing permission leaves
            // location null.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
            }
        } catch (SecurityException ignored) {
        }
        if (location == null) {
            Toast.makeText(getActivity(), "无法获取当前位置", Toast.LENGTH_SHORT).show();
            return;
        }
        final Location loc = location;
        final Geocoder geocoder = new Geocoder(getActivity(), Locale.CHINA);
        new Thread(() -> {
            // The default address is latitude,longitude to six decimals, e.g. 1.5,2.25 gives
            // "1.500000,2.250000", replaced by the first address line when lookup finds one.
            String address = String.format(Locale.US, "%.6f,%.6f", loc.getLatitude(), loc.getLongitude());
            try {
                List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) address = list.get(0).getAddressLine(0);
            } catch (Exception ignored) {
            }
            sendLocationMessage(loc.getLatitude(), loc.getLongitude(), address);
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_CODE_LOCAL && data.getData() != null) {
            sendPicByUri(data.getData());
        } else if (requestCode == REQUEST_CODE_DING_MSG) {
            String msg = data.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) sendMessage(EaseDingMessageHelper.get().createDingMessage(toChatUsername, msg));
        }
    }

    private String getPath(Uri uri) {
        // file URIs give their path directly; others are looked up in the MediaStore DATA column,
        // and an empty cursor or any failure yields null.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return null;
    }

    // ---------------- 点击消息的默认处理 ----------------

    private boolean onDefaultBubbleClick(EMMessage message) {
        // Returns true when a default viewer handled the type, false so the row can do nothing
        // else.
        switch (message.getType()) {
            case IMAGE:
            case VIDEO:
                boolean video = message.getType() == EMMessage.Type.VIDEO;
                String localPath = video ? ((EMVideoMessageBody) message.getBody()).getLocalUrl() : ((EMImageMessageBody) message.getBody()).getLocalUrl();
                // Images and videos both open ImageAndVideoActivity with the local path and the
                // isVdeo flag.
                startActivity(new Intent(getActivity(), ImageAndVideoActivity.class).putExtra("username", toChatUsername)
                        .putExtra("chatType", chatType).putExtra("localPath", localPath).putExtra("isVdeo", video));
                return true;
            case LOCATION:
                EMLocationMessageBody loc = (EMLocationMessageBody) message.getBody();
                // Opens a geo URI such as geo:1.5,2.5?q= plus the encoded address in whatever map
                // app handles it.
                openUri(Uri.parse("geo:" + loc.getLatitude() + "," + loc.getLongitude() + "?q=" + Uri.encode(loc.getAddress())), null);
                return true;
            case FILE:
                openFile(message);
                return true;
            default:
                return false;
        }
    }

    private void openFile(final EMMessage message) {
        final File file = new File(((EMFileMessageBody) message.getBody()).getLocalUrl());
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        // An existing file opens at once; otherwise it is downloaded and opened afterwards with
        // the same MIME type.
        if (file.exists()) {
            openUri(Uri.fromFile(file), type);
            return;
        }
        Toast.makeText(getActivity(), "正在下载文件", Toast.LENGTH_SHORT).show();
        download(message, () -> openUri(Uri.fromFile(file), type));
    }

    /** Downloads the message's file, then runs next on the main thread; a failure is told. */
    private void download(EMMessage message, Runnable next) {
        // Setting this callback replaces the one sendMessage may have set on the same message.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                handler.post(next);
            }

            @Override
            public void onError(int code, String error) {
                handler.post(() -> Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    private void openUri(Uri uri, String type) {
        // Does nothing once detached; with no app to open the URI a toast is shown instead.
        if (getActivity() == null) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有可以打开它的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes list events to the helper; only bubble clicks and resends have defaults here.
     */
    private class ListItemClickListener implements EaseChatMessageList.MessageListItemClickListener {
        @Override
        public boolean onBubbleClick(EMMessage message) {
            if (chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message)) return true;
            return onDefaultBubbleClick(message);
        }

        @Override
        public void onBubbleLongClick(View v, boolean isLeft, EMMessage message) {
            // Stored before the helper is told, so a context menu it opens can read the message.
            contextMenuMessage = message;
            if (chatFragmentHelper != null) chatFragmentHelper.onMessageBubbleLongClick(v, isLeft, message);
        }

        @Override
        public void onUserAvatarClick(String username) {
            if (chatFragmentHelper != null) chatFragmentHelper.onAvatarClick(username);
        }

        @Override
        public void onUserAvatarLongClick(String username, String nickName) {
            if (chatFragmentHelper != null) chatFragmentHelper.onAvatarLongClick(username, nickName);
        }

        @Override
        public void onResendClick(final EMMessage message) {
            // Asks first, then resends the same message object and refreshes at once rather than
            // on completion.
            new EaseAlertDialog(getActivity(), null, "确定重发这条消息吗？", null, (confirmed, bundle) -> {
                if (!confirmed) return;
                EMClient.getInstance().chatManager().sendMessage(message);
                messageList.refresh();
            }, true).show();
        }
    }
}
