/*
 * Shows one friend request and lets the user accept or decline it. The request arrives as a
 * Serializable DataBean in the Intent; fillingData shows it and sets the buttons from its status
 * code. Accepting calls the server, marks the newest matching local invite as agreed, reports
 * status "1" and sends a tip message. Declining runs on a worker thread, declines through the chat
 * SDK, marks the local invite refused and reports status "2". When either action was tried, finish
 * returns the list position and current status to the caller.
 */
package com.norlabex.weishuo.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.SendmessageHelp;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.EmptyRequest;
import com.norlabex.weishuo.bean.request.UserApplyStatusRequest;
import com.norlabex.weishuo.bean.response.BaseResponse;
import com.norlabex.weishuo.bean.response.FriendUserApplyListResponse;
import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.ui.base.WSBaseActivity;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.MyFunctionKt;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class NewFriendDetailActivity extends WSBaseActivity {
    /**
     * Intent keys shared with the caller: request in, list position in and out, status out.
     */
    public static final String FROM_DATA = "from_data";
    public static final String POSITION = "position";
    public static final String STATUS = "status";
    ImageView iv_avatar;
    TextView tv_remark;
    TextView tv_nick;
    TextView tv_friend_source;

    TextView tv_cancel;
    TextView tv_agree;

    /**
     * Starts as an empty bean, but the Intent value replaces it and may be null.
     */
    FriendUserApplyListResponse.DataBean dataBean = new FriendUserApplyListResponse.DataBean();
    /**
     * Set as soon as accept or decline is tapped, even if the call later fails, so a result is
     * then always returned.
     */
    boolean isOperation = false;
    /**
     * Caller's list position; -1 when not supplied.
     */
    private int pos = -1;

    @Override
    protected int layoutResId() {
        return R.layout.activity_friend_detail;
    }

    @Override
    protected void initView() {
        try {
            dataBean = (FriendUserApplyListResponse.DataBean) getIntent().getSerializableExtra(FROM_DATA);
            pos = getIntent().getIntExtra(POSITION, -1);
        } catch (Exception e) {
        }
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_remark = findViewById(R.id.tv_remark);
        tv_nick = findViewById(R.id.tv_nick);
        tv_friend_source = findViewById(R.id.tv_friend_source);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_agree = findViewById(R.id.tv_agree);
    }

    @Override
    protected void initData() {
        // Without a request nothing is filled in and both buttons keep no listener.
        if (dataBean != null) {
            fillingData(dataBean);
        }
    }

    private void fillingData(FriendUserApplyListResponse.DataBean data) {
        MyFunctionKt.loadUrlRoundedCorners(iv_avatar, data.getHeadUrl());
        tv_remark.setText(data.getNickname());
        tv_nick.setText(data.getMessage());
        tv_friend_source.setText(data.getSource());

        // Status "0" is pending and shows Agree; 1, 2 and 3 hide it and label the other button
        // agreed, refused or expired; other values leave the layout as is.
        switch (data.getStatus()) {
            case "0":
                tv_agree.setVisibility(View.VISIBLE);
                break;
            case "1":
                tv_agree.setVisibility(View.GONE);
                tv_cancel.setText("已同意");
                break;
            case "2":
                tv_agree.setVisibility(View.GONE);
                tv_cancel.setText("已拒绝");
                break;
            case "3":
                tv_agree.setVisibility(View.GONE);
                tv_cancel.setText("已过期");
                break;
        }

        tv_agree.setOnClickListener(view -> {
            //1、请求添加人的接口
            isOperation = true;
            // Only the sender id and the bean go to the server; the bean is updated in place on
            // success.
            addsinglecontact(data.getSender(), data);
        });

        tv_cancel.setOnClickListener(view -> {
            //拒绝 请求环信
            if (data.getStatus().equals("0")){
                isOperation = true;
                refuseContact(data.getSender(), data.getId()+"");
            }
        });
    }

    public void backFinish(View view) {
        finish();
    }

    @Override
    public void finish() {
        // Result code 101 tells the caller which row to update and its new status, e.g. position 3
        // with status "2" after a decline.
        if (isOperation) {
            Intent intent = new Intent();
            intent.putExtra(POSITION, pos);
            intent.putExtra(STATUS, dataBean.getStatus());
            setResult(101, intent);
        }
        super.finish();
    }

    private void refuseContact(String userFrom, String id) {
        // Runs off the main thread because the database and the SDK decline call block; UI changes
        // go back through runOnUiThread.
        new Thread(() -> {
            try {
                List<InviteMessage> msgs = new InviteMessgeDao(this).getMessagesList();
                // Reversed so the loop meets the newest invite first and declines the latest one
                // from this sender.
                Collections.reverse(msgs);
                InviteMessage msg = null;
                for (InviteMessage _msg :
                        msgs) {
                    if (_msg.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED && _msg.getFrom().equals(userFrom)) {
                        msg = _msg;
                        break;
                    }
                }
                // With no pending invite from this sender stored locally, only a toast shows;
                // nothing is declined or reported.
                if (msg == null) {

                    runOnUiThread(() -> {
                        ToastUtil.showToast("对方已是你好友");
                    });
                    return;
                }
                if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED) {
                    EMClient.getInstance().contactManager().declineInvitation(msg.getFrom());
                } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED) {
                    EMClient.getInstance().groupManager().declineApplication(msg.getFrom(), msg.getGroupId(), "");
                } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) {
                    EMClient.getInstance().groupManager().declineInvitation(msg.getGroupId(), msg.getGroupInviter(), "");
                }

                // The status is stored by enum ordinal, so reordering InviteMessageStatus would
                // change saved rows.
                msg.setStatus(InviteMessage.InviteMessageStatus.REFUSED);
                ContentValues values = new ContentValues();
                values.put("status", msg.getStatus().ordinal());

                new InviteMessgeDao(this).updateMessage(msg.getId(), values);

                // Reports "2" (refused) for this request id; the server reply is only logged.
                setFriendUserApplyStatus(id, "2");

                // The label and dataBean change only after the decline succeeded; finish then
                // returns "2".
                runOnUiThread(() -> {
                    tv_agree.setVisibility(View.GONE);
                    tv_cancel.setText("已拒绝");
                    dataBean.setStatus("2");
                });
            } catch (Exception e) {
                // Any failure from the database or SDK is shown as a toast with the exception
                // message.
                runOnUiThread(() -> ToastUtil.showToast(getString(R.string.Refuse_with_failure) + e.getMessage()));
            }
        }).start();
    }


    /**
     * 添加单向联系人
     *
     * @param userFrom
     */
    private void addsinglecontact(String userFrom, FriendUserApplyListResponse.DataBean inviteMessage) {
        // Asks the server to add the sender as a contact of the current user's phone account, with
        // an empty JSON body.
        HttpUtils.addsinglecontact(UserInfo.getInstance().getPhone(), userFrom, Tool.getGson(new EmptyRequest()), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(NewFriendDetailActivity.this, "添加失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // Only retCode 200 counts as success; a transport error or another code both show
                // "添加失败".
                if (new Gson().fromJson(response, BaseResponse.class).retCode != 200) {
                    ToastUtil.showToast(NewFriendDetailActivity.this, "添加失败");
                    return;
                }
                ToastUtil.showToast(NewFriendDetailActivity.this, "添加成功");
                tv_agree.setVisibility(View.GONE);
                tv_cancel.setText("已同意");
                dataBean.setStatus("1");
                // From the Agree button this is the same object as dataBean, so finish returns
                // "1".
                inviteMessage.setStatus("1");
//                处理环信
                List<InviteMessage> msgs = new InviteMessgeDao(NewFriendDetailActivity.this).getMessagesList();
                Collections.reverse(msgs);
                for (InviteMessage msg :
                        msgs) {
                    if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED && msg.getFrom().equals(userFrom)) {
                        msg.setStatus(InviteMessage.InviteMessageStatus.AGREED);
                        ContentValues values = new ContentValues();
                        values.put("status", msg.getStatus().ordinal());
                        new InviteMessgeDao(NewFriendDetailActivity.this).updateMessage(msg.getId(), values);
                        break;
                    }
                }
                // Reports "1" (agreed) for this request id on the server.
                setFriendUserApplyStatus(inviteMessage.getId() + "", "1");

//                发送一个添加成功的消息
                SendmessageHelp.getInstance().sendAddFriendTipMessage("添加了" + inviteMessage.getNickname() + "为好友", userFrom, UserInfo.getInstance().getNickname(), 1);
            }

        });
    }

    /**
     * Reports a request's new status (e.g. "1" agreed, "2" refused); both outcomes are only logged
     * and nothing is retried.
     */
    private void setFriendUserApplyStatus(String id, String status) {

        UserApplyStatusRequest statusRequest = new UserApplyStatusRequest();
        statusRequest.setId(id);
        statusRequest.setStatus(status);
        HttpUtils.setFriendUserApplyStatus(Tool.getGson(statusRequest), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                EMLog.e("", "");
            }

            @Override
            public void onResponse(String response, int id) {
                EMLog.e("", "");
            }
        });
    }
}
