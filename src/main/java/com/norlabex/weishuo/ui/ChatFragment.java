/*
 * Extends the library chat screen with app behaviour for single chats, groups and chat rooms:
 * extra input-menu items (red packets, transfers, shake messages, calls, files, saved items,
 * cards), handling for bubble clicks and long-press context-menu results, and custom rows for
 * call, recall, conference and live messages. Most actions open another activity and finish in
 * onActivityResult, where the request code and result code pick the follow-up: sending a message,
 * making an HTTP call or refreshing the list. Server callbacks from HttpUtils switch the input bar
 * and the notice view tv_forbin between speaking and blocked states for mute and friendship
 * checks. EventBus delivers transfer-status, saved-item, friend-permission and mute events between
 * onCreate and onDestroy.
 */
package com.norlabex.weishuo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norlabex.weishuo.DemoHelper;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.SendmessageHelp;
import com.norlabex.weishuo.bean.ForbitBean;
import com.norlabex.weishuo.bean.FriendUserdetail;
import com.norlabex.weishuo.bean.GroupInfoBean;
import com.norlabex.weishuo.bean.ReadQrcodeBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.FriendUserApplyRequest;
import com.norlabex.weishuo.bean.request.InvitationEnterGroupRequest;
import com.norlabex.weishuo.bean.response.BaseResponse;
import com.norlabex.weishuo.domain.EmojiconExampleGroupData;
import com.norlabex.weishuo.domain.RobotUser;
import com.norlabex.weishuo.event.AllowAddFriendEvent;
import com.norlabex.weishuo.event.RefreshChatEvent;
import com.norlabex.weishuo.event.SendCollectEvent;
import com.norlabex.weishuo.event.UpdateTransferEvent;
import com.norlabex.weishuo.inteface.RedPacketStateChangeListener;
import com.norlabex.weishuo.presenter.ContractProfilePresenter;
import com.norlabex.weishuo.presenter.GroupRedpackPresenter;
import com.norlabex.weishuo.presenter.RedpackPresenter;
import com.norlabex.weishuo.ui.activity.HelpActivity;
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity;
import com.norlabex.weishuo.ui.activity.MyCollectActivity;
import com.norlabex.weishuo.ui.activity.SendTransferActivity;
import com.norlabex.weishuo.ui.activity.TransferDetailActivity;
import com.norlabex.weishuo.ui.dialog.GroupSendDialog;
import com.norlabex.weishuo.ui.dialog.SelectNumDialog;
import com.norlabex.weishuo.ui.login.FindPwdActivity;
import com.norlabex.weishuo.utils.API;
import com.norlabex.weishuo.utils.FileUtil;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.LogUtil;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.norlabex.weishuo.utils.Util;
import com.norlabex.weishuo.widget.ChatRowConferenceInvitePresenter;
import com.norlabex.weishuo.widget.ChatRowLivePresenter;
import com.norlabex.weishuo.widget.EaseChatRecallPresenter;
import com.norlabex.weishuo.widget.EaseChatVoiceCallPresenter;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.CommonService;
import com.hyphenate.easeui.domain.ExpressionService;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.ui.EaseDingMsgSendActivity;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.PathUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.meis.base.mei.entity.Result;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxImageTool;
import com.vondear.rxtool.RxKeyboardTool;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own EaseChatFragmentHelper, so the base fragment calls back here for message
 * attributes, custom rows, avatar and bubble clicks, and extend-menu clicks.
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * constants
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; each
     * must differ from the others in this group so the results do not mix.
     */
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;
    /**
     * Whether tapping a group member's avatar may open their detail page. It starts as true, and
     * can be changed by the group-info response in onAvatarClick and by AllowAddFriendEvent.
     */
    private boolean isEnterDetail = true;

    /**
     * Row types returned by CustomChatRowProvider.getCustomChatRowType; 0 is kept for messages the
     * provider does not handle.
     */
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
    private static final int MESSAGE_TYPE_CONFERENCE_INVITE = 5;
    private static final int MESSAGE_TYPE_LIVE_INVITE = 6;
    private static final int MESSAGE_TYPE_RECALL = 9;

    /**
     * Ids given to inputMenu.registerExtendMenuItem and matched in onExtendMenuItemClick.
     */
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;
    private static final int ITEM_CONFERENCE_CALL = 15;
    private static final int ITEM_LIVE = 16;
    private static final int ITEM_RED_PACK = 17;
    private static final int ITEM_ZFB_RED_PACK = 18;
    private static final int ITEM_CARD = 19;
    /**
     * Time in milliseconds of the last bubble click that was accepted, used by
     * onMessageBubbleClick to drop taps that come less than 800 ms later.
     */
    private long currentTime;
    private static final int ITEM_COLLECT = 21;

    private static final int REQUEST_CODE_REDPACK = 16;
    private static final int REQUEST_CODE_REDPACK_ZFB = 17;
    private static final int ITEM_LOCATION = 20;


    private static final int ITEM_SHOCK = 22;
    private static final int ITEM_TRANSFER = 23;

    /**
     * Partner's avatar path and nickname, filled in asynchronously by getChatuserNickname and
     * passed to the call activities; they are null until that response arrives.
     */
    private String chatWithAdactar;
    private String chatWithNickName;
    /**
     * Set in setUpView when a single chat's partner appears in DemoHelper's robot map;
     * onSetMessageAttributes then tags each outgoing message.
     */
    private boolean isRobot;

    /**
     * Re-entry guards: isLoading blocks a second card-detail request while one is in flight, and
     * isLoadChatusernickname blocks a second profile lookup until the first callback clears it.
     */
    private boolean isLoading = false;
    private boolean isLoadChatusernickname = false;

    /**
     * Created lazily by addContact and reused on later taps, so its positive-button listener is
     * attached only once.
     */
    SelectNumDialog selectNumDialog;

    /**
     * Handed to the red-packet presenters; when a packet's state changes it redraws the message
     * list so the bubble shows the new state.
     */
    RedPacketStateChangeListener redPacketStateChangeListener = () -> refhresAdapter();


    /**
     * Sets the user id from the stored phone number before any view exists, and registers for
     * EventBus; onDestroy removes the registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //手机号
        setUserId(UserInfo.getInstance().getPhone());
        EventBus.getDefault().register(this);
    }

    /**
     * Turns on message roaming only when the model setting allows it and the conversation is not a
     * chat room (chatType 3).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, DemoHelper.getInstance().getModel().isMsgRoaming() && (chatType != 3));
    }

    @Override
    protected boolean turnOnTyping() {
        return DemoHelper.getInstance().getModel().isShowMsgTyping();
    }

    /**
     * On each resume, reapplies the local user's avatar and nickname for outgoing rows and starts
     * the member-count, mute-status and partner-profile requests again; all of them finish
     * asynchronously.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDefaultUserMessage(UserInfo.getInstance().getFaceUrl(), UserInfo.getInstance().getNickname());
        getMemberCount();
        getGroupIsForbiddenWords(toChatUsername);
        getChatuserNickname();
    }

    public void refresh() {
        if (messageList != null) {
            messageList.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The helper is set, and the robot flag worked out, before super.setUpView runs, so the base
     * setup already sees both. After that the method wires the title bar, emoji groups, the group
     * @-picker, the multi-select buttons and the helper bar for the fixed id 13800000002.
     */
    @Override
    protected void setUpView() {
        setChatFragmentHelper(this);
        if (chatType == 1) {
            Map<String, RobotUser> robotMap = DemoHelper.getInstance().getRobotList();
            if (robotMap != null && robotMap.containsKey(toChatUsername)) {
                isRobot = true;
            }
        }

        super.setUpView();

        // shareUsername is set when the chat was opened in order to share a contact card;
        // getFriendUserDetail looks up that user and sends the card.
        if (!TextUtils.isEmpty(shareUsername)) {
            getFriendUserDetail(shareUsername);
        }
        // The notice view shows the mute text or the add-friend prompt; a tap only starts a friend
        // request in a single chat.
        tv_forbin.setOnClickListener((v) -> {
            if (chatType == 1) {
                addContact();
            }
        });
        getGroupIsForbiddenWords(toChatUsername);
        getChatuserNickname();
        // When this chat is the task's only activity, the main screen is started first so that
        // going back does not leave the app.
        titleBar.setLeftLayoutClickListener(v -> {
            //防止极端情况没有返回首页问题
            if (EasyUtils.isSingleActivity(requireActivity())) {
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
            onBackPressed();
        });
        inputMenu.getEmojiconMenu().addEmojiconGroup(EmojiconExampleGroupData.getData());
        inputMenu.getEmojiconMenu().addEmojiconGroup(EmojiconExampleGroupData.getCustomEmoijData());
        //如果是群聊输入@ 可以@操作
        if (chatType == 2)
            inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count == 1 means exactly one character was added at start. Pasting "@abc"
                    // adds four characters and does not open the picker, and deleting characters
                    // gives count 0.
                    if (count == 1) {
                        String s2 = String.valueOf(s.charAt(start));
                        if ("@".equals(s2)) {
                            startActivityForResult(new Intent(getActivity(), PickAtUserActivity.class).putExtra("groupId", toChatUsername),
                                    REQUEST_CODE_SELECT_AT_USER);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        // Builds a comma-joined list of the selected message ids. For ids a and b it sends "a,b,"
        // to ForwardMessageActivity, then leaves multi-select mode.
        ivMultiForward.setOnClickListener(v -> {
            if (CommonService.getInstance().getMultiSelectedMessageList().isEmpty()) {
                ToastUtil.showToast("请先选择消息");
                return;
            }
            String msgId = "";
            for (EMMessage emMessage : CommonService.getInstance().getMultiSelectedMessageList()) {
                msgId += emMessage.getMsgId() + ",";
            }
            Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
            intent.putExtra("forward_msg_id", msgId);
            startActivity(intent);
            resetMultiState();
        });
        // Removes each selected message from both the conversation and the ding-message store, so
        // neither keeps a deleted message, then redraws the list before leaving multi-select mode.
        ivMulitDelete.setOnClickListener(v -> {
            if (CommonService.getInstance().getMultiSelectedMessageList().isEmpty()) {
                ToastUtil.showToast("请先选择消息");
                return;
            }
            for (EMMessage emMessage : CommonService.getInstance().getMultiSelectedMessageList()) {
                conversation.removeMessage(emMessage.getMsgId());
                EaseDingMessageHelper.get().delete(emMessage);
            }
            messageList.refresh();
            resetMultiState();
        });
        // The bottom helper bar appears only in the chat with the fixed id 13800000002; its two
        // buttons open the chat with 13800000001 or the help screen.
        if(toChatUsername.equals("13800000002")){
            rlBottomHelperLayout.setVisibility(View.VISIBLE);
        }else {
            rlBottomHelperLayout.setVisibility(View.GONE);
        }
        llBottomService.setOnClickListener(v -> {
            //去联系客服
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("userId", "13800000001");
            startActivity(intent);
        });
        llBottomHelp.setOnClickListener(v -> {
           startActivity(new Intent(getActivity(), HelpActivity.class));
        });
    }

    /**
     * Shows the saved dialog again if it was hidden. The first call builds it with a free-text
     * field, and its confirm button sends the typed remark, or the default Add_a_friend string
     * when the field is empty, to addContactResult.
     */
    public void addContact() {
        if (selectNumDialog != null) {
            if (!selectNumDialog.isShowing())
                selectNumDialog.show();
            return;
        }
        selectNumDialog = new SelectNumDialog(getActivity());
        selectNumDialog.show();
        selectNumDialog.setImputType(InputType.TYPE_CLASS_TEXT);
        selectNumDialog.setTitle("添加备注");
        selectNumDialog.setHintText("添加请求内容");
        selectNumDialog.setOnPositiveListener(view -> {
            String message = getResources().getString(R.string.Add_a_friend);
            String content = selectNumDialog.getContent();
            addContactResult(!TextUtils.isEmpty(content) ? content : message);
            selectNumDialog.dismiss();
        });
    }

    /**
     * Fixed titles for the two special ids in single chats; every other chat uses the nickname
     * loaded by getChatuserNickname, which is null until that request returns.
     */
    private void setTitleBar() {
        if (chatType == 1) {
            if (toChatUsername.equals("13800000001"))
                titleBar.setTitle("之说客服官方");
            else if (toChatUsername.equals("13800000002"))
                titleBar.setTitle("之说小助手");
            else
                titleBar.setTitle(chatWithNickName);
        } else {
            titleBar.setTitle(chatWithNickName);
        }
    }


    /**
     * Adds app items after the library defaults. Red packet, location, file, saved items and card
     * are always added; video, transfer, calls and conference are left out for the fixed id
     * 13800000001, and shake appears in every single chat but only for the owner in a group.
     */
    @Override
    protected void registerExtendMenuItem() {

        super.registerExtendMenuItem();
        inputMenu.registerExtendMenuItem(R.string.redpacket, R.drawable.chat_bar_redpack, ITEM_RED_PACK, extendMenuItemClickListener);
        if(!toChatUsername.equals("13800000001")){
            inputMenu.registerExtendMenuItem("小视频",R.drawable.chat_bar_smvideo,ITEM_VIDEO,extendMenuItemClickListener);
        }
        if (chatType == 1) {
            inputMenu.registerExtendMenuItem("震动", R.drawable.chat_bar_zhengdong, ITEM_SHOCK, extendMenuItemClickListener);
        } else {
            if (chatType == 2) {
                // getGroup can return null when the group is not cached locally, so the owner
                // check is wrapped and any failure just leaves the shake item out.
                try {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
                    if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                        inputMenu.registerExtendMenuItem("震动", R.drawable.chat_bar_zhengdong, ITEM_SHOCK, extendMenuItemClickListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if(!toChatUsername.equals("13800000001")){
            if (chatType == 1) {
                inputMenu.registerExtendMenuItem("转账", R.drawable.chat_bar_zhuang, ITEM_TRANSFER, extendMenuItemClickListener);
                inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.chat_tab_audio, ITEM_VOICE_CALL, extendMenuItemClickListener);
                inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.chat_bar_video, ITEM_VIDEO_CALL, extendMenuItemClickListener);
            } else if (chatType == 2) {
                inputMenu.registerExtendMenuItem(R.string.voice_and_video_conference, R.drawable.chat_tab_audio, ITEM_CONFERENCE_CALL, extendMenuItemClickListener);
            }
        }

        inputMenu.registerExtendMenuItem("位置", R.drawable.cha_bar_location, ITEM_LOCATION, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem("文件", android.R.drawable.ic_menu_upload, ITEM_FILE, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem("收藏", R.drawable.chat_bar_c, ITEM_COLLECT, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.menu_usercard, R.drawable.chat_bar_card, ITEM_CARD, extendMenuItemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                case ContextMenuActivity.RESULT_CODE_FORWARD:
                    //转发
                    Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                    intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                    startActivity(intent);
                    break;
                case ContextMenuActivity.RESULT_CODE_DELETE:
                    //删除
                    conversation.removeMessage(contextMenuMessage.getMsgId());
                    messageList.refresh();
                    EaseDingMessageHelper.get().delete(contextMenuMessage);
                    break;

                case ContextMenuActivity.RESULT_CODE_COPY:
                    //复制
                    clipboard.setPrimaryClip(ClipData.newPlainText(null,
                            ((EMTextMessageBody) contextMenuMessage.getBody()).getMessage()));
                    break;
                // Sends a recall command for the message id to the other side first, then removes
                // the local copy.
                case ContextMenuActivity.RESULT_CODE_RECALL:
                    //撤回
                    SendmessageHelp.getInstance().sendRecallMessage(toChatUsername, chatType, contextMenuMessage.getMsgId());
                    conversation.removeMessage(contextMenuMessage.getMsgId());
                    break;
                // Hides the keyboard, shows the multi-select bar and sets the shared multi-select
                // flag in CommonService, which the rows read when the list is redrawn.
                case ContextMenuActivity.RESULT_CODE_MULTI:
                    //多选
                    RxKeyboardTool.hideSoftInput(getActivity());
                    multiLayout.setVisibility(View.VISIBLE);
                    CommonService.getInstance().setMultiState(true);
                    refhresAdapter();
                    break;
                case ContextMenuActivity.RESULT_CODE_COLLECT:
                    //收藏
                {
                    // Only text (type 1, the message text) and images (type 2, the remote URL) can
                    // be saved; any other body type returns at once without a request.
                    int collectType = 0;
                    String collectContent;
                    EMMessageBody contextMsgBody = contextMenuMessage.getBody();
                    if (contextMsgBody instanceof EMTextMessageBody) {
                        collectType = 1;
                        collectContent = ((EMTextMessageBody) contextMsgBody).getMessage();
                    } else if (contextMsgBody instanceof EMImageMessageBody) {
                        collectType = 2;
                        EMImageMessageBody imgBody = (EMImageMessageBody) contextMsgBody;
                        collectContent = imgBody.getRemoteUrl();
                    } else {
                        return;
                    }
                    Map map = new HashMap();
                    map.put("content", collectContent);
                    map.put("userId", UserInfo.getInstance().getUid());
                    map.put("type", collectType + "");
                    HttpUtils.postAddCollect(new Gson().toJson(map), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToast(e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Result result = ParseJsonUtils.parseDataToResult(response, String.class);
                            if (result.isOk()) {
                                ToastUtil.showToast("收藏成功");
                            } else {
                                ToastUtil.showToast(result.message);
                            }
                        }
                    });
                }
                break;
                // Uploads the image's local file as a custom expression. On success the returned
                // path is added to ExpressionService and the emoji panel is refreshed so it shows
                // up straight away.
                case ContextMenuActivity.RESULT_CODE_EXPRESSION:
                    //收藏表情
                    EMMessageBody contextMsgBody = contextMenuMessage.getBody();
                    if (contextMsgBody instanceof EMImageMessageBody) {
                        EMImageMessageBody imgBody = (EMImageMessageBody) contextMsgBody;
                        String path = imgBody.getLocalUrl();
                        HashMap<String, String> builder = new HashMap<>();
                        builder.put("userId", UserInfo.getInstance().getUid());
                        HttpUtils.postfile(API.ADD_EXPRESSION, path, builder, new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                ToastUtil.showToast("已存表情");
                                Result result = ParseJsonUtils.parseDataToResult(response, String.class);
                                if (result.isOk() && result.data != null) {
                                    ExpressionService.getInstance().addExpression((String) result.data);
                                    inputMenu.getEmojiconMenu().refreshExpression();
                                }
                            }
                        });
                    }
                    break;
                case ContextMenuActivity.RESULT_CODE_SAVE:
                    //保存图片
                    EMMessageBody contextMsgBody2 = contextMenuMessage.getBody();
                    if (contextMsgBody2 instanceof EMImageMessageBody) {
                        EMImageMessageBody imgBody = (EMImageMessageBody) contextMsgBody2;
                        String path = imgBody.getLocalUrl();
                        FileUtil.saveImgToMediaStore(getActivity(), path);
                        ToastUtil.showToast("已保存");
                    }
                    break;

                // The context menu supplies a decoded QR picture path in the zxing_params extra;
                // readQrcode sends it to the server to find out what it refers to.
                case ContextMenuActivity.RESULT_CODE_ZXING:
                    try {
                        String pictrue = data.getStringExtra("zxing_params");
                        readQrcode(pictrue);
                    } catch (Exception e) {
                    }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_VIDEO:
                    // Only the first selected video is used. Resolving the path, writing the
                    // thumbnail and sending all run on the io scheduler, away from the main
                    // thread.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList == null || selectList.isEmpty())
                        return;
                    Observable.just(selectList.get(0).getPath())
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .subscribe((imagePath) -> {
                                try {
                                    if (imagePath.contains("content://")) {
                                        Cursor cursor = getActivity().getContentResolver().query(Uri.parse(imagePath),
                                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                                if (columnIndex > -1) {
                                                    imagePath = cursor.getString(columnIndex);
                                                }
                                            }
                                            cursor.close();
                                        }
                                    }
                                    // Writes a micro-kind video frame as a quality-100 JPEG into
                                    // the image folder, named "video" plus the current millis, and
                                    // sends its path as the video thumbnail together with the
                                    // picker's duration cast to int.
                                    File file = new File(PathUtil.getInstance().getImagePath(), "video" + System.currentTimeMillis());
                                    FileOutputStream fos = new FileOutputStream(file);
                                    Bitmap ThumbBitmap =
                                            ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Images.Thumbnails.MICRO_KIND);
                                    ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                    sendVideoMessage(imagePath, file.getAbsolutePath(),
                                            (int) selectList.get(0).getDuration());
                                } catch (Exception e) {
                                }
                            });
                    break;
                case REQUEST_CODE_SELECT_FILE: //send the file
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFileByUri(uri);
                        }
                    }
                    break;
                case REQUEST_CODE_SELECT_AT_USER:
                    if (getActivity() == null)
                        return;
                    if (data != null) {
                        String username = data.getStringExtra("username");
                        inputAtUsername(username, data.getStringExtra("userNickname"), false);
                    }
                    break;
                // Turns the payment screen's result into a text message carrying the red-packet
                // attributes. isopen and redstatu start at "0", and type "redpack" is what
                // onMessageBubbleClick later uses to recognise the bubble.
                case REQUEST_CODE_REDPACK: {
                    if (data != null) {
                        EMMessage message = EMMessage.createTxtSendMessage("之说红包", toChatUsername);
                        message.setAttribute("title", data.getStringExtra("title"));
                        message.setAttribute("orderid", data.getStringExtra("orderid"));
                        message.setAttribute("fromnick", UserInfo.getInstance().getNickname());
                        message.setAttribute("fromhead", UserInfo.getInstance().getFaceUrl());
                        message.setAttribute("type", "redpack");
                        message.setAttribute("isopen", "0");
                        message.setAttribute("redstatu", "0");
                        sendMessage(message);
                    }
                }
                break;
                case REQUEST_CODE_REDPACK_ZFB: {
                    if (data != null) {
                        EMMessage message = EMMessage.createTxtSendMessage("支付宝红包", toChatUsername);
                        message.setAttribute("title", data.getStringExtra("title"));
                        message.setAttribute("orderid", data.getStringExtra("orderid"));
                        message.setAttribute("fromnick", UserInfo.getInstance().getNickname());
                        message.setAttribute("fromhead", UserInfo.getInstance().getFaceUrl());
                        message.setAttribute("type", "redpack");
                        message.setAttribute("isopen", "0");
                        message.setAttribute("redstatu", "0");
                        sendMessage(message);
                    }
                    break;
                }
            }
        }

        // Result code 8 from the group detail screen asks for a ding message, so the ding sender
        // is opened for this group.
        if (requestCode == REQUEST_CODE_GROUP_DETAIL && resultCode == 8) {
            EMLog.i("EaseChatFragment", "Intent to the ding-msg send activity.");
            Intent sendIntent = new Intent(getActivity(), EaseDingMsgSendActivity.class);
            sendIntent.putExtra("userId", toChatUsername);
            startActivityForResult(sendIntent, REQUEST_CODE_DING_MSG);
            return;
        }
    }

    /**
     * An empty path stops at once with a notice. Otherwise the server's reply code chooses the
     * action: "1" opens a user's detail page, "2" asks to join a group, any other code shows a
     * dialog. A retCode other than "200" shows the server's message.
     */
    private void readQrcode(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(getActivity(), "无法识别二维码");
            return;
        }
        HashMap map = new HashMap();
        map.put("picturePath", path);
        map.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.readQrcode(map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                ReadQrcodeBean result = ParseJsonUtils.parseData(response, ReadQrcodeBean.class);
                if (result.getRetCode().equals("200")) {
                    String type = result.getData().getCode();
                    if (type.equals("1")) {
                        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                        intent.putExtra("fromType", "2");
                        intent.putExtra("userName", result.getData().getResult());
                        startActivity(intent);
                    } else if (type.equals("2")) {
                        invitationEnterGroup(result.getData().getResult());
                    } else {
                        new EaseAlertDialog(getActivity(), R.string.bind_success).show();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), result.getMessage());
                }
            }
        });
    }

    /**
     * Sends a join request naming the current user as both inviter and applicant; success is
     * decided by retCode 200 in the reply.
     */
    private void invitationEnterGroup(String groupId) {
        InvitationEnterGroupRequest request = new InvitationEnterGroupRequest();
        request.setGroupId(groupId);
        request.setInvitationUserId(UserInfo.getInstance().getUid());
        request.setUserName(UserInfo.getInstance().getPhone());
        HttpUtils.invitationEnterGroup(Tool.getGson(request), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                new EaseAlertDialog(getActivity(), R.string.apply_error).show();
            }

            @Override
            public void onResponse(String response, int id) {
                new EaseAlertDialog(getActivity(), new Gson().fromJson(response, BaseResponse.class).retCode == 200 ? R.string.apply_success : R.string.apply_error).show();
            }
        });
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        if (isRobot) {
            message.setAttribute("em_robot_message", isRobot);
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }


    /**
     * Chooses the detail screen by chat type: 2 opens group details only if the group is cached
     * locally, 3 opens chat-room details, and 1 opens the contact page with fromType "5".
     */
    @Override
    public void onEnterToChatDetails() {
        if (chatType == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group == null) {
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivityForResult(new Intent(getActivity(), GroupDetailActivity.class).putExtra("groupId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
        } else if (chatType == 3) {
            startActivityForResult(new Intent(getActivity(), ChatRoomDetailsActivity.class).putExtra("roomId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
        } else if (chatType == 1) {
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("fromType", "5");
            intent.putExtra("userName", toChatUsername);
            startActivity(intent);
        }
    }


    @Override
    public void onAvatarClick(String username) {
        if (!username.equals(EMClient.getInstance().getCurrentUser())) {
            // 进入用户详情页面
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("userName", username);
            if (chatType == 2) {
                HttpUtils.getGroupInfo(toChatUsername, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
                        intent.putExtra("fromType", "4");
                        intent.putExtra("groupName", group.getGroupName());
                        intent.putExtra("sourceUserName", toChatUsername);
                        startActivity(intent);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (null != response) {
                            Result<GroupInfoBean.DataBean> resultData = ParseJsonUtils.parseDataToResult(response, GroupInfoBean.DataBean.class);
                            if (resultData.isOk() && resultData.data != null) {
                                // A missing isAddFriend keeps the previous value of isEnterDetail;
                                // "1" allows and any other value blocks.
                                if (resultData.data.isAddFriend != null)
                                    isEnterDetail = resultData.data.isAddFriend.equals("1");
                            }
                        }
                        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
                        intent.putExtra("fromType", "4");
                        intent.putExtra("groupName", group.getGroupName());
                        intent.putExtra("sourceUserName", toChatUsername);
                        boolean isFriend = isEnterDetail || DemoHelper.getInstance().getContactList().containsKey(username);
                        if (isFriend) {
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast("群主开启禁止相互添加好友");
                        }
                    }
                });
            } else {
                intent.putExtra("fromType", "5");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAvatarLongClick(String username, String nickName) {
        inputAtUsername(username, nickName);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // Taps less than 800 ms after the last accepted one are consumed but ignored. With taps at
        // 1000, 1500 and 2000 ms, only the first and third are handled, because the ignored tap
        // does not move currentTime.
        if (System.currentTimeMillis() - currentTime < 800)
            return true;
        currentTime = System.currentTimeMillis();
        String redpacket_type = message.getStringAttribute("type", "");
        String msg_type = message.getStringAttribute("MessType", "");
        // Returning false lets the base fragment handle plain bubbles. Any message with a type or
        // MessType attribute is consumed here, even when no branch below matches.
        if (redpacket_type.isEmpty() && msg_type.isEmpty())
            return false;
        if (!redpacket_type.isEmpty()) {
            // Red packets and transfers both need identity verification first. Packets go to the
            // single-chat or group presenter depending on chatType, and the presenter reports
            // state changes back through redPacketStateChangeListener.
            if (redpacket_type.equals("redpack")) {//红包
                if (!verifyIdCard())
                    return true;
                final String orderid = message.getStringAttribute("orderid", "");
                if (chatType == 1) {
                    new RedpackPresenter(requireContext(), redPacketStateChangeListener).checkRedPack(orderid, toChatUsername, message, chatType);
                } else {
                    new GroupRedpackPresenter(requireContext(), redPacketStateChangeListener).checkRedPack(orderid, toChatUsername, message, chatType);
                }
            } else if (redpacket_type.equals("transfer")) {//转账
                if (!verifyIdCard())
                    return true;
                final String transferid = message.getStringAttribute("transfer_id", "");
                Intent intent = new Intent(getActivity(), TransferDetailActivity.class);
                intent.putExtra("transfer_id", transferid);
                intent.putExtra("messageId", message.getMsgId());
                intent.putExtra("transfer_is_send", message.direct() == EMMessage.Direct.SEND);
                startActivity(intent);
            }
        }
        // A card with the current user's own phone is ignored; any other card opens that person's
        // detail page, with fromType "3" and the sharing chat's user as the source.
        if (msg_type.equals("MyCard")) {
            String senderPhone = message.getStringAttribute("phone", "");
            if (!EMClient.getInstance().getCurrentUser().equals(senderPhone)) {
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("ourceUserNickName", message.getStringAttribute("fromnick", ""));
                intent.putExtra("userName", senderPhone);
                intent.putExtra("fromType", "3");
                intent.putExtra("sourceUserName", shareUsername);
                startActivity(intent);
            }
        }
        return true;
    }

    //更新转账状态监听
    @Subscribe
    public void onUpdateTransferEventEvent(UpdateTransferEvent event) {
        // The stored status is read before it is overwritten, so the status-update message goes
        // out only on the first change to "1". For example, stored "0" with event "1" updates and
        // sends, while stored "1" with event "1" only updates.
        if (event == null) return;
        try {
            EMMessage message = EMClient.getInstance().chatManager().getMessage(event.messageId);
            String messType = message.getStringAttribute("type");
            String status = message.getStringAttribute("redstatu");
            if (messType.equals("transfer")) {
                message.setAttribute("redstatu", event.redStatus);
                EMClient.getInstance().chatManager().updateMessage(message);
                if (event.redStatus.equals("1") && !status.equals("1")) {
                    SendmessageHelp.getInstance().sendTransferStateUpdateMessage(toChatUsername,
                            message.getStringAttribute("remark", ""),
                            message.getStringAttribute("title", ""),
                            message.getStringAttribute("transfer_id", ""), event.messageId);
                }
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getGroupId() {
        // Gives the base fragment the group id only for group chats and an empty string otherwise.
        return chatType == 2 ? toChatUsername : "";
    }

    private void refhresAdapter() {
        messageList.refresh();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        super.onCmdMessageReceived(messages);
    }

    @Override
    public void onMessageBubbleLongClick(View v, boolean isLeft, EMMessage message) {
        //消息框长按
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class)
                        .putExtra("message", message)
                        .putExtra("ischatroom", chatType == 3)
                        .putExtra("loc_x", location[0])
                        .putExtra("loc_y", location[1])
                        .putExtra("is_left", isLeft)
                        .putExtra("loc_width", v.getWidth()), REQUEST_CODE_CONTEXT_MENU
        );
    }

    /**
     * Opens the gallery for one video, with camera capture and preview allowed; the result is
     * handled by the REQUEST_CODE_SELECT_VIDEO branch of onActivityResult.
     */
    public void startVideoSelector() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .previewVideo(true)
                .isCamera(true)
                .glideOverride(160, 160)
                .previewEggs(true)
                .forResult(REQUEST_CODE_SELECT_VIDEO);
    }

    /**
     * Verification is judged by a non-empty face path on the stored user. When it is empty the
     * verification screen opens and false is returned, so callers stop the money action they were
     * about to start.
     */
    public boolean verifyIdCard() {
        boolean notVerified = TextUtils.isEmpty(UserInfo.getInstance().getFacePath());
        if (notVerified) {
            startActivity(new Intent(getActivity(), IdCardVerifyActivity.class));
        }
        return !notVerified;
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case ITEM_VIDEO: {
                startVideoSelector();
                break;
            }
            case ITEM_FILE: //file
                selectFileFromLocal();
                break;
            case ITEM_VOICE_CALL: //voice call
                startVoiceCall();
                break;
            case ITEM_VIDEO_CALL: //video call
                startVideoCall();
                break;
            case ITEM_CONFERENCE_CALL: //start conference
                showNoOpenAlert();
                break;
            case ITEM_LIVE:
                showNoOpenAlert();
                break;
            // Red packets need verification and a payment password. Without a password the
            // password-setup screen opens with type "2"; groups also pass the member count fetched
            // by getMemberCount.
            case ITEM_RED_PACK:
                if (!verifyIdCard())
                    break;
                boolean hasPws = chechHasPaypws();
                if (!hasPws) {
                    Intent intent = new Intent(getActivity(), FindPwdActivity.class);
                    intent.putExtra("type", "2");//设置支付密码
                    startActivity(intent);
                    break;
                }
                //目前只支持之说红包
                Intent intent;
                if (chatType == 1) {
                    intent = new Intent(getActivity(), SendMoneyActivity.class);
                } else {
                    intent = new Intent(getActivity(), SendMoneysActivity.class);
                    intent.putExtra("groupMemberCount", groupMemberCount);
                }
                intent.putExtra("identifier", toChatUsername);
                intent.putExtra("payType", "");
                startActivityForResult(intent, REQUEST_CODE_REDPACK);
                break;
            case ITEM_CARD: //名片消息
                if (TextUtils.isEmpty(toChatUsername))
                    break;
                Intent intent1 = new Intent(getActivity(), RemindToFrindActivity.class);
                intent1.putExtra("shareUsername", toChatUsername);
                intent1.putExtra("goFromMine", true);
                intent1.putExtra("chatType", chatType);
                startActivity(intent1);
                break;
            // Group shakes send a fixed call-online text, with the typed note added after a space.
            // Single-chat shakes start with the sender's nickname. The boolean argument tells
            // sendShockTextMessage whether this is a group shake.
            case ITEM_SHOCK:
                if (chatType == 2) {
                    //群聊震动
                    GroupSendDialog sendDialog = new GroupSendDialog(getActivity(), "确定使用震动？", "你想对群好友说什么呢？", "确定");
                    sendDialog.setOnClickListener((v, s) -> {
                        //楼主喊你上线 消息体
                        String shockText = TextUtils.isEmpty(s) ? "楼主喊你上线" : "楼主喊你上线 " + s;
                        sendShockTextMessage(shockText, true, shockText);
                    });
                    sendDialog.show();
                } else {
                    GroupSendDialog sendDialog = new GroupSendDialog(getActivity(), "确定使用震动？", "你想对好友说什么呢？", "确定");
                    sendDialog.setOnClickListener((v, s) -> {
                        String shockText = UserInfo.getInstance().getNickname() + "喊你上线";
                        shockText = TextUtils.isEmpty(s) ? shockText : shockText + " " + s;
                        sendShockTextMessage(shockText, false, shockText);
                    });
                    sendDialog.show();
                }
                break;
            case ITEM_COLLECT:
                Intent intent2 = new Intent(getActivity(), MyCollectActivity.class);
                intent2.putExtra("from_type", 1);
                intent2.putExtra("chat_id", toChatUsername);
                startActivity(intent2);
                break;
            case ITEM_ZFB_RED_PACK: {
                ToastUtil.showToast("系统维护中");
                break;
            }

            // Same checks as red packets, except that a failed verification returns false straight
            // away. The title bar text is passed as the payee's display name.
            case ITEM_TRANSFER: {
                if (!verifyIdCard())
                    return false;
                boolean haspws = chechHasPaypws();
                if (!haspws) {
                    Intent setPwdIntent = new Intent(getActivity(), FindPwdActivity.class);
                    setPwdIntent.putExtra("type", "2");//设置支付密码
                    startActivity(setPwdIntent);
                    break;
                }

                Intent intent3 = new Intent(getActivity(), SendTransferActivity.class);
                String title = titleBar.getTitle();
                intent3.putExtra("identifier", toChatUsername);
                intent3.putExtra("who", title);
                intent3.putExtra("payType", "");
                startActivityForResult(intent3, REQUEST_CODE_REDPACK);

            }
        }

        return false;
    }


    @Subscribe
    public void onSendCollectEvent(SendCollectEvent event) {
        if (event == null) return;
        if (event.content == null) return;
        if (event.chatId.equals(toChatUsername)) {
            try {
                if (event.isText) {
                    sendTextMessage(event.content);
                } else {
                    Glide.with(getActivity()).asBitmap().load(event.content).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            String fileName = RxFileTool.getSDCardPath() + System.currentTimeMillis();
                            RxImageTool.save(resource, fileName, Bitmap.CompressFormat.JPEG);
                            sendImageMessage(fileName);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A payment password counts as set only when the stored flag is exactly "1"; empty or any
     * other value means not set.
     */
    private boolean chechHasPaypws() {
        return !TextUtils.isEmpty(UserInfo.getInstance().isHavePayPassword()) && UserInfo.getInstance().isHavePayPassword().equals("1");

    }


    private void showNoOpenAlert() {
        new EaseAlertDialog(getActivity(), "功能维护中").show();
    }

    /**
     * select file
     */
    protected void selectFileFromLocal() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * make a voice call
     */
    protected void startVoiceCall() {
        if (!EMClient.getInstance().isConnected()) {
            ToastUtil.showToast(getActivity(), R.string.not_connect_to_server);
        } else {
            startActivity(new Intent(getActivity(), VoiceCallActivity.class)
                    .putExtra("username", toChatUsername)
                    .putExtra("nickName", chatWithNickName)
                    .putExtra("adactar", chatWithAdactar)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * make a video call
     */
    protected void startVideoCall() {
        if (!EMClient.getInstance().isConnected()) {
            ToastUtil.showToast(getActivity(), R.string.not_connect_to_server);
        } else {
            startActivity(new Intent(getActivity(), VideoCallActivity.class)
                    .putExtra("username", toChatUsername)
                    .putExtra("nickName", chatWithNickName)
                    .putExtra("adactar", chatWithAdactar)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * Undoes the EventBus registration made in onCreate, so the bus no longer delivers events to
     * this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the member count from a retCode 200 reply for the group red-packet screen; other
     * codes show the server message, and a malformed body is only logged.
     */
    private void getMemberCount() {
        HttpUtils.getGroupMemberCount(toChatUsername, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("retCode") == 200) {
                        groupMemberCount = jsonObject.getInt("data");
                    } else {
                        String mess = jsonObject.getString("message");
                        Util.showToast(requireContext(), mess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Skips empty ids, a detached fragment and a request already in flight. The progress indicator
     * is shown on the host ChatActivity and hidden in both callbacks, and a parsed reply sends a
     * card pairing the local user with the looked-up user.
     */
    private void getFriendUserDetail(String telephone) {
        if (TextUtils.isEmpty(telephone))
            return;
        if (getActivity() == null)
            return;
        if (isLoading)
            return;
        isLoading = true;
        ((ChatActivity) getActivity()).showProgress("");
        HashMap params = new HashMap();
        params.put("telephone", telephone);
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.getFriendUserDetail(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ((ChatActivity) getActivity()).hideProgress();
                isLoading = false;
            }

            @Override
            public void onResponse(String response, int id) {
                isLoading = false;
                ((ChatActivity) getActivity()).hideProgress();
                FriendUserdetail result = new Gson().fromJson(response, FriendUserdetail.class);
                if (result != null)
                    sendUserCard("个人名片", UserInfo.getInstance().getFaceUrl(), UserInfo.getInstance().getNickname(), result.getData().getHeadPath(), result.getData().getNickName());
            }
        });

    }

    /**
     * Maps special text messages to custom rows. Both methods test the attributes in the same
     * order, voice or video call, recall, conference id, live invite, so the first match wins, and
     * both must be kept in step when a type is added.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        /**
         * The count is 9 while the largest type handed out below is MESSAGE_TYPE_RECALL = 9.
         */
        @Override
        public int getCustomChatRowTypeCount() {
            //audio call voice: received and sent
            //voice call: received and sent，视频通话的 item 类型，包括接收和发送
            //conference invite：received and sent，会议邀请的 item 类型，包括接收和发送
            //live type，直播 item 类型
            //recall，撤回消息的 item 类型
            return 9;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                } else if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
                } else if (message.getBooleanAttribute("message_recall", false)) {
                    return MESSAGE_TYPE_RECALL;
                }
                if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                    return MESSAGE_TYPE_CONFERENCE_INVITE;
                }
                if ("invite".equals(message.getStringAttribute("em_conference_op", ""))) {
                    return MESSAGE_TYPE_LIVE_INVITE;
                }
            }
            // Non-text messages, and text messages with none of these attributes, return 0 here
            // and null from getCustomChatRow, so they use the library rows.
            return 0;
        }

        @Override
        public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            if (message.getType() == EMMessage.Type.TXT) {
                // voice call or video call
                if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)) {
                    return new EaseChatVoiceCallPresenter();
                } else if (message.getBooleanAttribute("message_recall", false)) {
                    return new EaseChatRecallPresenter();
                }
                // conference invite
                if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                    return new ChatRowConferenceInvitePresenter();
                }
                if ("invite".equals(message.getStringAttribute("em_conference_op", ""))) {
                    return new ChatRowLivePresenter();
                }
            }
            return null;
        }
    }

    @Subscribe
    public void onAllowAddFriendEvent(AllowAddFriendEvent event) {
        if (event == null)
            return;
        //群id
        if (event.groupId.equals(toChatUsername)) {
            isEnterDetail = event.isAdd;
        }
    }

    @Subscribe
    public void isForbinListener(ForbitBean bean) {
        if (bean != null) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (bean.isForbin()) {
                if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                    sendForbiddeMessage("群主开启了全体禁言");
                    inputMenu.setVisibility(View.VISIBLE);
                    tv_forbin.setVisibility(View.GONE);
                } else {
                    inputMenu.setVisibility(View.GONE);
                    tv_forbin.setVisibility(View.VISIBLE);
                }
            } else {
                if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                    sendForbiddeMessage("群主解除了全体禁言");
                }
                inputMenu.setVisibility(View.VISIBLE);
                tv_forbin.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void getChatuserNickname() {
        if (isLoadChatusernickname)
            return;
        super.getChatuserNickname();
        isLoadChatusernickname = true;
        new ContractProfilePresenter(requireActivity()).getNickArtarByUername(toChatUsername, userProfileBean->{
                chatWithNickName = userProfileBean.getData().get(0).getNickName();
                chatWithAdactar = userProfileBean.getData().get(0).getHeadPath();
                setTitleBar();
            isLoadChatusernickname = false;
            //单聊时，如果不是好友则显示添加好友提示
            if (chatType == 1) {
                // Input stays open for friends and whenever either side is the fixed id
                // 13800000001.
                if (userProfileBean.getData().get(0).getIsFriend() || toChatUsername.equals("13800000001") || EMClient.getInstance().getCurrentUser().equals("13800000001")) {
                    inputMenu.setVisibility(View.VISIBLE);
                    tv_forbin.setVisibility(View.GONE);
                } else {
                    // The first 9 characters plus 2 spaces make 11, so 0 to 11 is the grey
                    // 36-pixel sentence and 11 to the end, 17 characters in all, is the blue
                    // 42-pixel tappable part.
                    SpannableString spanString = new SpannableString("您还不是对方的好友"+"  "+"点击添加好友");
                    spanString.setSpan(new AbsoluteSizeSpan(36), 0, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new AbsoluteSizeSpan(42), 11, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#0066CC")), 11, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    inputMenu.setVisibility(View.GONE);
                    tv_forbin.setVisibility(View.VISIBLE);
                    tv_forbin.setText(spanString);
                }

            }
        });
    }

    @Override
    protected void getGroupIsForbiddenWords(String groupId) {
        if (chatType == 1)
            return;
        super.getGroupIsForbiddenWords(groupId);
        HashMap map = new HashMap();
        map.put("groupId", groupId);
        HttpUtils.getGroupIsForbiddenWords(map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("retCode") == 200) {
                        String data = jsonObject.getString("data");//1不允许 0 允许
                        if (data.equals("1")) {
                            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
                            //是否是群主 是 则 仍能发言
                            if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                                inputMenu.setVisibility(View.VISIBLE);
                                tv_forbin.setVisibility(View.GONE);
                            } else {
                                inputMenu.setVisibility(View.GONE);
                                tv_forbin.setVisibility(View.VISIBLE);
                            }
                        } else {
                            inputMenu.setVisibility(View.VISIBLE);
                            tv_forbin.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void addContactResult(String message) {
        // Refuses to add yourself, and gives different notices for an existing contact who is or
        // is not on the block list; only new users get a request.
        if (EMClient.getInstance().getCurrentUser().equals(toChatUsername)) {
            new EaseAlertDialog(getActivity(), R.string.not_add_myself).show();
            return;
        }

        if (DemoHelper.getInstance().getContactList().containsKey(toChatUsername)) {
            //提示已在好友列表中(在黑名单列表里)，无需发送加好友申请
            if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(toChatUsername)) {
                new EaseAlertDialog(getActivity(), R.string.user_already_in_contactlist).show();
                return;
            }
            new EaseAlertDialog(getActivity(), R.string.This_user_is_already_your_friend).show();
            return;
        }

        String addMessage = message;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        String stri = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Runs on a worker thread because the SDK addContact call blocks. The server request sends
        // the typed remark, while the SDK request always sends the default Add_a_friend text, and
        // the result toast is posted back to the UI thread.
        new Thread(() -> {
            try {
                FriendUserApplyRequest request = new FriendUserApplyRequest();
                request.setUserName(UserInfo.getInstance().getPhone());
                request.setType("3");
                request.setRemark(addMessage);
                request.setFriendUserName(toChatUsername);
                HttpUtils.friendFrom(Tool.getGson(request), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EMLog.e("friendFrom", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EMLog.e("friendFrom", response);
                    }
                });
                String s = getResources().getString(R.string.Add_a_friend);
                EMClient.getInstance().contactManager().addContact(toChatUsername, s);
                getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                    String s1 = getResources().getString(R.string.send_successful);
                    ToastUtil.showToast(getActivity(), s1);
                });
            } catch (final Exception e) {
                getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                    String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                    ToastUtil.showToast(getActivity(), s2);

                });
            }
        }).start();
    }

    @Override
    protected void triggerRelationGame(String addUsers) {
        super.triggerRelationGame(addUsers);
        HashMap params = new HashMap();
        params.put("groupId", addUsers);
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.triggerRelationGame(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("", "");
            }

            @Override
            public void onResponse(String response, int id) {
                ToastUtil.showToast(getActivity(), "绑定成功");
            }
        });
    }

    @Override
    protected void triggerGetIntegral(String addUsers) {
        super.triggerGetIntegral(addUsers);
        HashMap params = new HashMap();
        params.put("groupId", addUsers);
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.triggerGetIntegral(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("", "");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.e("", "");

            }
        });
    }

    @Override
    protected void triggerGetFlowAccount(String addUsers) {
        super.triggerGetFlowAccount(addUsers);
        HashMap params = new HashMap();
        params.put("groupId", addUsers);
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.triggerGetFlowAccount(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("", "");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.e("", "");

            }
        });
    }

    /**
     * Receives RefreshChatEvent and takes no action.
     */
    @Subscribe
    public void onRefreshChatEvent(RefreshChatEvent event) {
    }

}
