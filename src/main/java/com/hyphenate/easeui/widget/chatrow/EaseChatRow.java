/*
 * Base class for one row of the chat message list. The constructor lets the subclass inflate its
 * layout, collects the shared views (any of which may be missing), and then lets the subclass find
 * its own. Each bind goes through setUpView: first the time, avatar, nickname and checkbox are
 * filled, then the subclass content, then the click handlers, then the send state. For a message
 * still being sent, it also registers a callback that refreshes the state on the UI thread. The
 * selection state of multi-select mode lives in CommonService and is shared by all rows.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.domain.CommonService;
import com.hyphenate.easeui.utils.GlideRoundTransform;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 消息行基类。行布局里可有的公共控件：timestamp、iv_userhead、tv_userid、bubble、progress_bar、
 * msg_status、cb_select；子类加载布局、找自己的控件、填内容并按发送状态更新。
 */
public abstract class EaseChatRow extends LinearLayout {
    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    /**
     * The position in the adapter. Together with the adapter, it is used to find the previous
     * message for the time-stamp rule.
     */
    protected int position;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected View bubbleLayout;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected CheckBox selectBox;

    protected MessageListItemClickListener itemClickListener;
    /**
     * Receives bubble clicks that the item click listener did not handle.
     */
    private EaseChatRowPresenter presenter;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        // These fields are set before onInflateView because it runs during this constructor,
        // before any subclass field initializers. A subclass inflating here may use only message,
        // inflater and context.
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        onInflateView();
        timeStampView = findViewById(R.id.timestamp);
        userAvatarView = findViewById(R.id.iv_userhead);
        usernickView = findViewById(R.id.tv_userid);
        bubbleLayout = findViewById(R.id.bubble);
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        selectBox = findViewById(R.id.cb_select);
        // 收到的消息行布局可以没有发送进度和失败图标，给行子类一个不显示的替身
        if (progressBar == null) progressBar = new ProgressBar(context);
        if (statusView == null) statusView = new ImageView(context);
        progressBar.setVisibility(GONE);
        statusView.setVisibility(GONE);
        onFindViewById();
    }

    public void setPresenter(EaseChatRowPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 用一条消息填充本行（行被列表复用时也走这里）
     */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        setUpBaseView();
        onSetUpView();
        setClickListener();
        onViewUpdate(message);
        // The watch runs last so that it sees the message just bound.
        watchSendStatus();
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            // 第一条或与上一条相隔 5 分钟以上时显示时间
            EMMessage prev = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
            // The gap must exceed 300000 ms: a message at 10:05:01 after one at 10:00:00 shows a
            // time, while an exact five-minute gap does not.
            if (prev == null || message.getMsgTime() - prev.getMsgTime() > 5 * 60 * 1000) {
                // Calendar dates are compared as yyyyMMdd strings. A message from today shows only
                // hours and minutes; older ones show the full date.
                boolean today = DateFormat.format("yyyyMMdd", message.getMsgTime()).equals(DateFormat.format("yyyyMMdd", System.currentTimeMillis()));
                timeStampView.setText(DateFormat.format(today ? "HH:mm" : "yyyy-MM-dd HH:mm", message.getMsgTime()));
                timeStampView.setVisibility(VISIBLE);
            } else {
                timeStampView.setVisibility(GONE);
            }
        }
        if (userAvatarView != null) {
            String head = message.getStringAttribute("fromhead", "");
            // For the current user's own messages, the adapter's stored avatar replaces the
            // fromhead attribute, but only when that avatar is non-empty.
            if (adapter instanceof EaseMessageAdapter && ((EaseMessageAdapter) adapter).isSelf(message)
                    && !TextUtils.isEmpty(((EaseMessageAdapter) adapter).getMyAvatar())) {
                head = ((EaseMessageAdapter) adapter).getMyAvatar();
            }
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_user).error(R.mipmap.default_user)
                    .transform(new GlideRoundTransform(context, 10));
            // With no avatar address, the default image resource is loaded. The placeholder and
            // error image are the same resource.
            Glide.with(context).load(TextUtils.isEmpty(head) ? (Object) R.mipmap.default_user : head).apply(options).into(userAvatarView);
        }
        if (usernickView != null) {
            // 群聊里收到的消息显示发送人昵称
            boolean show = message.getChatType() != EMMessage.ChatType.Chat && message.direct() == EMMessage.Direct.RECEIVE;
            // The nickname text is set even when hidden. It falls back to the sender id when the
            // fromnick attribute is absent.
            usernickView.setText(message.getStringAttribute("fromnick", message.getFrom()));
            usernickView.setVisibility(show ? VISIBLE : GONE);
        }
        if (selectBox != null) {
            boolean multi = CommonService.getInstance().isMultiState();
            selectBox.setVisibility(multi ? VISIBLE : GONE);
            // Outside multi-select mode the box is also unchecked, so a reused row never shows a
            // stale tick.
            selectBox.setChecked(multi && CommonService.getInstance().isSelected(message));
        }
    }

    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(v -> {
                // In multi-select mode, a bubble click only toggles selection; neither the
                // listener nor the presenter sees it.
                if (CommonService.getInstance().isMultiState()) {
                    toggleSelected();
                    return;
                }
                // The list's listener gets the first chance, and returning true stops the
                // presenter from handling the click.
                if (itemClickListener != null && itemClickListener.onBubbleClick(message)) return;
                if (presenter != null) presenter.onBubbleClick(message);
            });
            bubbleLayout.setOnLongClickListener(v -> {
                if (itemClickListener != null && !CommonService.getInstance().isMultiState()) {
                    itemClickListener.onBubbleLongClick(v, message.direct() == EMMessage.Direct.RECEIVE, message);
                }
                // The long click is always consumed, even in multi-select mode where nothing is
                // done with it.
                return true;
            });
        }
        if (selectBox != null) selectBox.setOnClickListener(v -> toggleSelected());
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onUserAvatarClick(message.getFrom());
            });
            userAvatarView.setOnLongClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onUserAvatarLongClick(message.getFrom(), message.getStringAttribute("fromnick", message.getFrom()));
                return true;
            });
        }
        if (statusView != null) {
            statusView.setOnClickListener(v -> {
                // Touching the failure icon asks the listener to resend this message.
                if (itemClickListener != null) itemClickListener.onResendClick(message);
            });
        }
    }

    private void toggleSelected() {
        if (CommonService.getInstance().isSelected(message)) CommonService.getInstance().removeMessage(message);
        else CommonService.getInstance().addMessage(message);
        // The tick is re-read from CommonService after the change, so the box always mirrors the
        // shared selection.
        if (selectBox != null) selectBox.setChecked(CommonService.getInstance().isSelected(message));
    }

    /**
     * 正在发送的消息：发送结束后在主线程刷新本行的状态
     */
    private void watchSendStatus() {
        if (message.direct() != EMMessage.Direct.SEND) return;
        // Only outgoing messages still in CREATE or INPROGRESS are watched; finished ones need no
        // later refresh.
        if (message.status() != EMMessage.Status.CREATE && message.status() != EMMessage.Status.INPROGRESS) return;
        final EMMessage watched = message;
        watched.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                post();
            }

            @Override
            public void onError(int code, String error) {
                post();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            private void post() {
                // The refresh is skipped when the context is not an Activity, since no UI thread
                // is then reachable here.
                if (context instanceof Activity) ((Activity) context).runOnUiThread(() -> {
                    // A reused row may show another message by the time the callback arrives, so
                    // only the row still bound to the same message is refreshed.
                    if (watched == message) onViewUpdate(watched);
                });
            }
        });
    }

    /**
     * Must inflate the row layout into this view; it is called from the base constructor.
     */
    protected abstract void onInflateView();

    /**
     * Called once the shared views have been found, to find the subclass's own views.
     */
    protected abstract void onFindViewById();

    /**
     * Called on every bind, after the shared views are filled and before the click handlers are
     * set.
     */
    protected abstract void onSetUpView();

    /**
     * 按消息的发送状态更新进度和失败图标
     */
    protected abstract void onViewUpdate(EMMessage msg);
}
