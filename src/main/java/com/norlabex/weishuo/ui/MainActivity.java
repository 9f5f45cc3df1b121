/*
 * Home screen with four tabs: conversations, a contacts page kept in the layout, the shop and
 * "me". A registered IM message listener handles each incoming message with a notification, sound
 * or vibration according to the global and per-conversation settings. It then refreshes the unread
 * badge and the conversation list. onCreate also checks for a newer app version, loads the
 * favourite stickers for the chat panel and shows a contacts-tab dot while friend requests are
 * pending. GroupSendEvent posts are turned into messages here, and the listener and the EventBus
 * registration are removed in onDestroy.
 */
package com.norlabex.weishuo.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.CommonService;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSharedUtils;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.norlabex.weishuo.DemoHelper;
import com.norlabex.weishuo.DemoModel;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.VersionBean;
import com.norlabex.weishuo.bean.response.FriendUserApplyListResponse;
import com.norlabex.weishuo.entity.ExpressionEntity;
import com.norlabex.weishuo.entity.ExpressionListEntity;
import com.hyphenate.easeui.domain.ExpressionService;
import com.meis.base.mei.entity.Result;
import com.norlabex.weishuo.event.GroupSendEvent;
import com.norlabex.weishuo.event.RefreshContactRedPointEvent;
import com.norlabex.weishuo.event.UpdateRedPointEvent;
import com.norlabex.weishuo.receiver.EventbusListener;
import com.norlabex.weishuo.ui.dialog.VersionDialog;
import com.norlabex.weishuo.ui.fragment.ShopFragment;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.Tool;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 主界面：消息、通讯录、商城、我
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Indexed like tabs. Slot 1 is null because the contacts tab shows contactPage instead of a
     * fragment.
     */
    private Fragment[] fragments;
    private Button[] tabs;
    /**
     * -1 means no tab is shown yet, so the first showTab(0) is not skipped.
     */
    private int currentTabIndex = -1;
    private TextView unreadLabel;
    private View contactPage;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Runs on the calling thread before the UI work is posted.
            EaseAtMessageHelper.get().parseMessages(messages);
            runOnUiThread(() -> {
                for (EMMessage message : messages) notifyNewMessage(message);
                updateUnreadLabel();
                // Refreshes only while the conversation fragment is attached; showTab replaces it
                // when another tab is chosen.
                if (fragments[0].isAdded()) ((ConversationListFragment) fragments[0]).refresh();
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unreadLabel = findViewById(R.id.unread_msg_number);
        contactPage = findViewById(R.id.contact_page);
        // Same order as tabs below, so a tab's index picks its fragment.
        fragments = new Fragment[]{new ConversationListFragment(), null, new ShopFragment(), new MeFragment()};
        tabs = new Button[]{findViewById(R.id.btn_conversation), findViewById(R.id.btn_contact),
                findViewById(R.id.btn_shop), findViewById(R.id.btn_me)};
        for (Button tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.new_friends).setOnClickListener(this);
        findViewById(R.id.group_notices).setOnClickListener(this);
        findViewById(R.id.invite_friends).setOnClickListener(this);
        showTab(0);
        EventBus.getDefault().register(this);
        // Paired with removeMessageListener in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshContactRedPoint();
        loadExpressions();
        //检查新版本，有新版本时提示下载
        HashMap<String, String> version = new HashMap<>();
        version.put("version", Tool.getAppVersion(this, false));
        HttpUtils.getVersion(version, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                VersionBean bean = ParseJsonUtils.parseDataToResult(response, VersionBean.class).data;
                // No dialog is shown when the data is missing or newVersion is false; force and
                // downloadAddress are handed to VersionDialog.
                if (bean != null && bean.newVersion) new VersionDialog(MainActivity.this, bean.force, bean.downloadAddress).show();
            }
        });
    }

    /**
     * 收藏的自定义表情：聊天页表情面板的“收藏”组
     */
    private void loadExpressions() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.getExpression(map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Result<ExpressionListEntity> result = ParseJsonUtils.parseDataToResult(response, ExpressionListEntity.class);
                // A failed result, or missing data or records, leaves the current sticker list
                // untouched.
                if (!result.isOk() || result.data == null || result.data.records == null) return;
                List<String> urls = new ArrayList<>();
                for (ExpressionEntity e : result.data.records) urls.add(e.url);
                // Only the URLs are kept, in the order the server returned them.
                ExpressionService.getInstance().setExpressionList(urls);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_friends) {
            startActivity(new Intent(this, NewFriendsMsgActivity.class).putExtra("type", "1"));
        } else if (id == R.id.group_notices) {
            startActivity(new Intent(this, NewFriendsMsgActivity.class).putExtra("type", "2"));
        } else if (id == R.id.invite_friends) {
            startActivity(new Intent(this, InviteContactActivit.class));
        } else {
            // Any other clicked view is matched by identity against the four tab buttons.
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == v) showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Selecting the tab that is already shown does nothing.
        if (index == currentTabIndex) return;
        // Index 1 shows the contacts page and hides the fragment container; every other tab does
        // the opposite.
        contactPage.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.fragment_container).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        if (fragments[index] != null) {
            // commitNow applies the swap at once, so later isAdded checks already see the new
            // fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[index]).commitNow();
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // The selected tab gets blue text and the others black.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.app_color_blue : R.color.app_color_black));
        }
        currentTabIndex = index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounted on every resume, so messages read in a chat are reflected when returning here.
        updateUnreadLabel();
    }

    /**
     * 消息标签上的未读消息数
     */
    public void updateUnreadLabel() {
        int count = EMClient.getInstance().chatManager().getUnreadMessageCount();
        unreadLabel.setText(String.valueOf(count));
        // INVISIBLE keeps the badge's space in the layout when the count is 0.
        unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 新消息提醒（所在会话没打开时）：“新消息通知”开着且会话没设免打扰时发通知，点开进聊天；
     * “声音”开着且会话开了声音时响提示音；会话开了振动时振动
     */
    private void notifyNewMessage(EMMessage message) {
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        String chatId = group ? message.getTo() : message.getFrom();
        // Does nothing when the chat screen is open on this conversation, matched through its
        // userId extra. Group messages use the group id (getTo), single chats the sender.
        if (ChatActivity.activityInstance != null && chatId.equals(ChatActivity.activityInstance.getIntent().getStringExtra("userId"))) return;
        DemoModel model = DemoHelper.getInstance().getModel();
        // A notification needs both the global message-notification setting and the
        // per-conversation ring flag.
        if (model.getSettingMsgNotification() && EaseSharedUtils.isEnableMsgRing(this, EMClient.getInstance().getCurrentUser(), chatId)) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel id "message" must match the one given to the builder below. The
                // channel's own sound is cleared.
                NotificationChannel channel = new NotificationChannel("message", "新消息", NotificationManager.IMPORTANCE_DEFAULT);
                // 声音和振动按会话设置另外处理
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
            Intent intent = new Intent(this, ChatActivity.class).putExtra("userId", chatId).putExtra("chatType", group ? 2 : 1);
            // The chat id's hash serves as both the notification id and the PendingIntent request
            // code, so each conversation keeps one notification that gets replaced.
            // FLAG_UPDATE_CURRENT refreshes its extras, and the title falls back to the sender id
            // when "fromnick" is absent.
            manager.notify(chatId.hashCode(), new NotificationCompat.Builder(this, "message")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(message.getStringAttribute("fromnick", message.getFrom()))
                    .setContentText(EaseCommonUtils.getMessageDigest(message, this))
                    .setContentIntent(PendingIntent.getActivity(this, chatId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build());
        }
        // Sound needs the global sound setting plus the conversation flag, while vibration below
        // checks only the conversation flag.
        if (model.getSettingMsgSound() && CommonService.getInstance().isExistDisturbSound(this, chatId)) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) ringtone.play();
        }
        if (CommonService.getInstance().isExistDisturbShock(this, chatId)) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Waits 0 ms, vibrates 200, pauses 100, vibrates 200; -1 means the pattern is not
            // repeated.
            if (vibrator != null) vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
        }
    }

    @Subscribe
    public void onEvent(UpdateRedPointEvent event) {
        refreshContactRedPoint();
    }

    @Subscribe
    public void onEvent(RefreshContactRedPointEvent event) {
        refreshContactRedPoint();
    }

    /**
     * 有未处理的好友申请时，通讯录标签显示红点
     */
    private void refreshContactRedPoint() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userName", UserInfo.getInstance().getPhone());
        HttpUtils.getFriendUserApplyList(map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                FriendUserApplyListResponse list = new Gson().fromJson(response, FriendUserApplyListResponse.class);
                boolean pending = false;
                if (list.getData() != null) {
                    for (FriendUserApplyListResponse.DataBean apply : list.getData()) {
                        // Status "0" marks a pending request, and a single one is enough to show
                        // the dot.
                        pending |= "0".equals(apply.getStatus());
                    }
                }
                findViewById(R.id.contact_red_point).setVisibility(pending ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * 群发：给选中的每个会话各发一条文字消息
     */
    @Subscribe
    public void onEvent(GroupSendEvent event) {
        // Sends a separate text message to each username; no group conversation is created.
        for (String username : event.groupList) {
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(event.content, username));
        }
    }

    /**
     * 退出登录或修改登录密码后关闭主界面
     */
    @Subscribe
    public void onEvent(EventbusListener event) {
        // Other event types are ignored.
        if (event.type == EventbusListener.EVENT_RELOGIN) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
