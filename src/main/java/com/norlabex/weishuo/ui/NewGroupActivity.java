/*
 * Creates a chat group from a form: the name and description come back from EditActivity, the
 * member list from GroupPickContactsActivity, and the maximum size from a SelectNumDialog. onClick
 * starts each child screen with its own request code, and onActivityResult writes the returned
 * values into the labels and the three member arrays. Tapping commit runs commit, which checks the
 * form and then calls creatGroup. creatGroup reads the labels again, posts the request as JSON
 * through HttpUtils.chatgroups and, on a response, sends an invite tip message and finishes. The
 * member arrays hold data only after a picker result has arrived.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.SendmessageHelp;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.CreatGroupRequest;
import com.norlabex.weishuo.bean.response.CreatGroupResponse;
import com.norlabex.weishuo.ui.dialog.SelectNumDialog;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.LogUtil;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class NewGroupActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_group_name;
    private TextView tv_group_content;
    private TextView tv_group_num;
    private TextView tv_group_member;

    /**
     * The dialog is created on the first tap of the size row and reused afterwards, so its
     * positive listener is registered only once.
     */
    SelectNumDialog selectNumDialog;

    /**
     * 选择的群组成员
     */
    private String[] members;


    /**
     * Set together with members and membersName from the same picker result, and sent in the
     * request as a list.
     */
    private String[] userHeadPathList;

    /**
     * 获取添加的成员名字（用于出现在系统消息阿里面，和members对应）
     */
    private String[] membersName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_group);
        RelativeLayout rl_group_name = (RelativeLayout) findViewById(R.id.rl_group_name);
        RelativeLayout rl_group_jianjie = (RelativeLayout) findViewById(R.id.rl_group_jianjie);
        RelativeLayout rl_group_addnum = (RelativeLayout) findViewById(R.id.rl_group_addnum);
        RelativeLayout rl_group_num = (RelativeLayout) findViewById(R.id.rl_group_num);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        tv_group_content = (TextView) findViewById(R.id.tv_group_content);
        tv_group_num = (TextView) findViewById(R.id.tv_group_num);
        tv_group_member = (TextView) findViewById(R.id.tv_group_member);

        TextView tv_right_commit = (TextView) findViewById(R.id.tv_right_commit);
        rl_group_name.setOnClickListener(this);
        rl_group_jianjie.setOnClickListener(this);
        rl_group_addnum.setOnClickListener(this);
        rl_group_num.setOnClickListener(this);
        tv_right_commit.setOnClickListener(this);
    }


    /**
     * The name, the size and a non-empty member array are required, but an empty description is
     * allowed. If the picker returned an empty array, members has length 0 and the second member
     * check stops here.
     */
    public void commit() {
        String groupname = tv_group_name.getText().toString();
        String content = tv_group_content.getText().toString();
        String maxnum = tv_group_num.getText().toString();
        //非空检查
        if (TextUtils.isEmpty(groupname)) {
            ToastUtil.showToast(getActivity(), "群组名称不允许为空");
            return;
        }
        //非空检查
        if (TextUtils.isEmpty(maxnum)) {
            ToastUtil.showToast(getActivity(), "群组人数不允许为空");
            return;
        }

        // Null until the picker has returned at least once.
        if (members == null) {
            ToastUtil.showToast(getActivity(), "请选择群组成员");
            return;
        }
        if (members.length <= 0) {
            ToastUtil.showToast(getActivity(), "请选择群组成员");
            return;
        }


        creatGroup();
    }


    /**
     * The form values are read again from the labels instead of being passed in from commit. The
     * request is fixed to need approval, allow members to invite and not be public, and its owner
     * is the current user's phone.
     */
    private void creatGroup() {
        showProgress("");
        String groupname = tv_group_name.getText().toString();
        String content = tv_group_content.getText().toString();
        String maxnum = tv_group_num.getText().toString();

        CreatGroupRequest creatGroupRequest = new CreatGroupRequest();
        creatGroupRequest.setGroupname(groupname);
        creatGroupRequest.setDesc(content);
        creatGroupRequest.setMaxusers(maxnum);
        creatGroupRequest.setApproval(true);
        //创建者
        creatGroupRequest.setOwner(UserInfo.getInstance().getPhone());
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList before being
        // put into the request.
        List<String> memberList = new ArrayList<>(Arrays.asList(members));
        //邀请的成员
        creatGroupRequest.setMembers(memberList);

        //是否允许群成员邀请人加入此群
        creatGroupRequest.setAllowinvites(true);

        List<String> userHeadPathList1 = new ArrayList<>(Arrays.asList(userHeadPathList));
        creatGroupRequest.setUserHeadPathList(userHeadPathList1);
        creatGroupRequest.setPublicX(false);


        // The request is turned into a JSON string, and that string is the HTTP body.
        String body = Tool.getGson(creatGroupRequest);
        HttpUtils.chatgroups(body, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgress();
                LogUtil.e("onResponse", "onResponse");
                ToastUtil.showToast(getActivity(), "群组创建失败");
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgress();
                CreatGroupResponse creatGroupResponse = new Gson().fromJson(response, CreatGroupResponse.class);
                // The invite message needs a group id from the response and at least one member
                // name.
                if (creatGroupResponse != null && creatGroupResponse.getData() != null && membersName != null && membersName.length > 0) {
                    // The names are joined with commas. For example, ["Li","Wang"] gives
                    // "Li,Wang,", and the last character is then cut off, leaving "Li,Wang".
                    String showname = "";
                    for (String name : membersName) {//此处是群成员的姓名
                        showname = showname + name + ",";
                    }
                    if (!TextUtils.isEmpty(showname))
                        showname = showname.substring(0, showname.length() - 1);
                    // The message text is the current nickname, then "邀请了", then the joined names,
                    // then "进入群组". It is addressed to the group id that the response returned.
                    SendmessageHelp.getInstance().sendInviteTipMessage(
                            UserInfo.getInstance().getNickname() + "邀请了" + showname + "进入群组",
                            creatGroupResponse.getData().getGroupId(),
                            2,
                            UserInfo.getInstance().getNickname(),
                            showname,
                            1,
                            1
                    );
                }
                ToastUtil.showToast(getActivity(), "群组创建成功");
                finish();
            }
        });
    }

    @Override
    public void backFinish(View view) {
        super.backFinish(view);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_group_name:
                intent = new Intent(getActivity(), EditActivity.class);
                intent.putExtra("title", "群组名称");
                intent.putExtra("editable", true);
                startActivityForResult(intent, 20191);
                break;
            case R.id.rl_group_jianjie:
                intent = new Intent(getActivity(), EditActivity.class);
                intent.putExtra("title", "群组简介");
                intent.putExtra("editable", true);
                // Only the description editor gets a taller edit height.
                intent.putExtra("editHeight", 160);
                startActivityForResult(intent, 20192);
                break;

            case R.id.rl_group_addnum:
                if (selectNumDialog == null) {
                    selectNumDialog = new SelectNumDialog(getActivity(), "最多500");
                    selectNumDialog.show();
                    // An empty entry leaves the label unchanged. A number over 500 shows a toast
                    // and also leaves the label unchanged. The dialog closes in every case.
                    selectNumDialog.setOnPositiveListener(view -> {
                        String num = selectNumDialog.getContent();
                        if (!TextUtils.isEmpty(num)) {


                            if (Integer.valueOf(num) > 500) {
                                ToastUtil.showToast(getActivity(), "群最多允许加入500人");
                            } else {
                                tv_group_num.setText(num);
                            }

                        }
                        selectNumDialog.dismiss();
                    });
                }

                // Right after the dialog is first created it is already showing, so this check
                // stops a second show call on the same tap.
                if (!selectNumDialog.isShowing()) {
                    selectNumDialog.show();
                }
                break;

            case R.id.rl_group_num:
                intent = new Intent(this, GroupPickContactsActivity.class);
                // The current selection is passed so the picker can show it. It is null on the
                // first visit.
                intent.putExtra("selected_array", members);
                startActivityForResult(intent, 20193);
                break;
            case R.id.tv_right_commit:
                commit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 20191) {
                String title = data.getStringExtra("data");
                tv_group_name.setText(title);
            } else if (requestCode == 20192) {
                String title = data.getStringExtra("data");
                tv_group_content.setText(title);
            } else if (requestCode == 20193) {
                String[] tmpmembers = data.getStringArrayExtra("newmembers");
                // Any non-null array, even an empty one, replaces members, membersName and
                // userHeadPathList together.
                if (tmpmembers != null && tmpmembers.length >= 0) {
                    members = tmpmembers;
                    membersName = data.getStringArrayExtra("userName");
                    userHeadPathList = data.getStringArrayExtra("userHeadPathList");
                    // The label shows how many members there are, and stays blank when there are
                    // none.
                    tv_group_member.setText(members.length > 0 ? members.length + "" : "");
                }
            }
        }
    }
}
