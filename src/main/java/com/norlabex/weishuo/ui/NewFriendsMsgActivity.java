/*
 * Screen that lists either pending friend requests or group-join invitations, chosen by the "type"
 * intent extra ("1" for friends, anything else for groups). onCreate installs the matching adapter
 * and fetches the list from the server through HttpUtils; each response is parsed with Gson and,
 * on retCode 200, fills the adapter and posts UpdateRedPointEvent. Row buttons reach this activity
 * through newContactListener, which sends friend actions to addsinglecontact or refuseContact and
 * group actions to isAgreeEnterGroup. Friend actions also rewrite the matching local
 * InviteMessgeDao record and report the outcome via setFriendUserApplyStatus, and leaving the
 * screen posts RefreshContactRedPointEvent.
 */
package com.norlabex.weishuo.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.SendmessageHelp;
import com.norlabex.weishuo.adapter.NewContactAdapter;
import com.norlabex.weishuo.adapter.NewGroupContactAdapter;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.EmptyRequest;
import com.norlabex.weishuo.bean.request.UserApplyStatusRequest;
import com.norlabex.weishuo.bean.response.BaseResponse;
import com.norlabex.weishuo.bean.response.FriendUserApplyListResponse;
import com.norlabex.weishuo.bean.response.GroupApplyListReponse;
import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.event.RefreshContactRedPointEvent;
import com.norlabex.weishuo.event.UpdateRedPointEvent;
import com.norlabex.weishuo.inteface.NewContactListener;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class NewFriendsMsgActivity extends BaseActivity {
	private RecyclerView listView;
	/**
	 * Created only when type is "1"; on the group screen it stays null, so friend-only paths must
	 * not run there.
	 */
	NewContactAdapter adapterNewfriend;
	/**
	 * Created only when type is not "1".
	 */
	private NewGroupContactAdapter adapterGroupNewfriend;
	private TextView tvBartitle;
	/**
	 * The default is replaced in onCreate by the intent extra, so the caller's value decides the
	 * whole screen.
	 */
	private String type = "1";//1 为好友申请用的适配器 其他为群组申请用的适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_friends_msg);
		tvBartitle = (TextView)findViewById(R.id.tv_bartitle);
		// The launching intent has to carry a "type" extra, because a missing extra leaves type
		// null and the equals call below would throw.
		type = getIntent().getStringExtra("type");
		if(type.equals("1")) {
			tvBartitle.setText("新的朋友");
		}else {
			tvBartitle.setText("入群申请通知");
		}

		listView = (RecyclerView) findViewById(R.id.list);
		listView.setLayoutManager(new LinearLayoutManager(NewFriendsMsgActivity.this.getActivity()));

		//根据类型设置列表的适配器并加载数据
		if(type.equals("1")) {
			// Both adapters receive the same listener, which routes each row action to the
			// matching request method further down.
			adapterNewfriend = new NewContactAdapter(newContactListener);
			listView.setAdapter(adapterNewfriend);
			getFriendUserApplyList();
		}else {
			adapterGroupNewfriend = new NewGroupContactAdapter(newContactListener);
			listView.setAdapter(adapterGroupNewfriend);
			groupApplyList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning code 101 with "position" and "status" extras updates that one
		// friend row in place. The type check keeps this away from the group screen, where
		// adapterNewfriend is null.
		if(resultCode == 101 && type.equals("1")) {
			int position = data.getIntExtra("position",-1);
			String status = data.getStringExtra("status");
			if(position != -1) {
				// Any exception from the lookup or the status update is ignored, and the row keeps
				// its old state.
				try {
					adapterNewfriend.get(position).setStatus(status);
					adapterNewfriend.notifyItemChanged(position);
				}catch (Exception e){

				}
			}
		}
	}

	@Override
	public void backFinish(View view) {
		this.finish();
	}

	@Override
	public void finish() {
		// Posted before super.finish so the contact list can refresh its red point after requests
		// were handled here. backFinish also goes through this method.
		EventBus.getDefault().post(new RefreshContactRedPointEvent());
		super.finish();
	}

	//入群邀请
	private void groupApplyList(){
		// Each showProgress here is matched by hideProgress in both callbacks, so the indicator
		// closes on success and on failure.
		showProgress("");
		HashMap<String,String> map = new HashMap<>();
		// The group list is requested by user id, while the friend list below is requested by
		// phone number under "userName".
		map.put("userId", UserInfo.getInstance().getUid());
		HttpUtils.groupApplyList(map, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				hideProgress();
			}

			@Override
			public void onResponse(String response, int id) {
				hideProgress();
				GroupApplyListReponse reponse = new Gson().fromJson(response, GroupApplyListReponse.class);
				// Any other retCode leaves the list empty and posts no red-point event.
				if(reponse.getRetCode()==200) {
					List<InviteMessage> inviteMessages = new ArrayList<>();
					for (GroupApplyListReponse.DataBean datas : reponse.getData()) {
						InviteMessage inviteMessage = new InviteMessage();
						inviteMessage.setGroupId(datas.getGroupId());
						inviteMessage.setAvator(datas.getHeadPath());
						inviteMessage.setSource(datas.getSource());
						inviteMessage.setGroupName(datas.getGroupName());
						inviteMessage.setApplyTime(datas.getApplyTime());
						inviteMessage.setNickName(datas.getNickName());
						inviteMessage.setInvitationNickName(datas.getInvitationNickName());
						// Every group row starts with GROUPINVITATION status. The reason text
						// reads inviter + "邀请" + applicant + "加入" + group, e.g. "X邀请Y加入Z".
						inviteMessage.setStatus(InviteMessage.InviteMessageStatus.GROUPINVITATION);
						inviteMessage.setReason(datas.getInvitationNickName()+"邀请"+datas.getNickName()+"加入"+datas.getGroupName());
						inviteMessage.setApplyId(datas.getId());
						// The server state stored here is what isAgreeEnterGroup later overwrites
						// with "1" or "2".
						inviteMessage.setSatte(datas.getState());
						inviteMessages.add(inviteMessage);
					}
					if(adapterGroupNewfriend!=null) {
						adapterGroupNewfriend.addAll(inviteMessages);
					}
					 //创建事件对象
					EventBus.getDefault().post(new UpdateRedPointEvent());
				}
			}
		});
	}

	/*
	 * 获取当前用户的好友申请列表
	 */
	private void getFriendUserApplyList(){
		showProgress("");
		HashMap<String,String> map = new HashMap<>();
		map.put("userName",UserInfo.getInstance().getPhone());
		HttpUtils.getFriendUserApplyList(map, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				hideProgress();
			}

			@Override
			public void onResponse(String response, int id) {
				hideProgress();
				FriendUserApplyListResponse response1 = new Gson().fromJson(response, FriendUserApplyListResponse.class);
				if(response1.getRetCode() == 200) {
					// Unlike the group path, the red-point event is posted only when the adapter
					// exists.
					if(adapterNewfriend!=null) {
						adapterNewfriend.addAll(response1.getData());
						//创建事件对象
						EventBus.getDefault().post(new UpdateRedPointEvent());
					}
				}
			}
		});
	}

	//添加好友的方法
	private void addsinglecontact(final int curturnPosition,String userFrom, final FriendUserApplyListResponse.DataBean inviteMessage) {
		// Sends the current user's phone and the requester's id with an empty JSON body to add the
		// contact on the server.
		showProgress("");
		HttpUtils.addsinglecontact(UserInfo.getInstance().getPhone(),
				userFrom, Tool.getGson(new EmptyRequest()), new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						hideProgress();
						ToastUtil.showToast(getActivity(),"添加失败");
					}

					@Override
					public void onResponse(String response, int id) {
						hideProgress();
						// Any retCode other than 200 shows the failure toast and leaves the row,
						// the local record and the server status untouched.
						if (new Gson().fromJson(response, BaseResponse.class).retCode != 200) {
							ToastUtil.showToast(getActivity(),"添加失败");
							return;
						}
						ToastUtil.showToast(getActivity(),"添加成功");
						// Both the adapter row and the passed DataBean are set to "1", so the row
						// and the caller's object agree.
						adapterNewfriend.get(curturnPosition).setStatus("1");
						adapterNewfriend.notifyItemChanged(curturnPosition);
						inviteMessage.setStatus("1");
						//把本地对应的好友邀请消息改为同意状态
						InviteMessgeDao dao = new InviteMessgeDao(getActivity());
						List<InviteMessage> list = dao.getMessagesList();
						// After reversing, the newest BEINVITEED message from userFrom is the
						// first match. Only that one record is set to AGREED because of the break.
						Collections.reverse(list); // 反序排列，保证最新的消息在最上面
						for(InviteMessage message : list){
							if (message.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED && message.getFrom().equals(userFrom)) {
								message.setStatus(InviteMessage.InviteMessageStatus.AGREED);

								// update database
								ContentValues values = new ContentValues();
								// The status column stores the enum ordinal, so reordering
								// InviteMessageStatus constants would change the meaning of saved
								// rows.
								values.put("status", message.getStatus().ordinal());
								dao.updateMessage(message.getId(), values);
								break;
							}
						}
						// Reports acceptance ("1") under the request id. The callback only logs,
						// so a failure here does not undo the local changes.
						setFriendUserApplyStatus(inviteMessage.getId()+"","1");
						String msg = "添加了"+inviteMessage.getNickname()+"为好友";
						// The tip message goes to userFrom and carries the current user's
						// nickname.
						SendmessageHelp.getInstance().sendAddFriendTipMessage(msg,userFrom,UserInfo.getInstance().getNickname(),1);
					}
				});
	}

	//拒绝好友的请求的方法
	private void refuseContact(final int curturnPosition,String userFrom, final String applyId) {

		// Runs off the main thread because the EMClient and database calls are made synchronously.
		// Every UI change goes back through runOnUiThread.
		new Thread(() -> {
			try {
				//获取好友申请列表
				//获取相应的申请
				InviteMessgeDao dao = new InviteMessgeDao(getActivity());
				InviteMessage currentMessge = null;
				List<InviteMessage> list = dao.getMessagesList();
				Collections.reverse(list); // 反序排列，保证最新的消息在最上面
				for(InviteMessage message : list){
					if (message.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED && message.getFrom().equals(userFrom)) {
						currentMessge = message;
						break;
					}
				}
				// When no BEINVITEED message from userFrom exists, the toast says the user is
				// already a friend. The method then returns without calling EMClient, updating the
				// row or reporting to the server.
				if (currentMessge == null) {
					//如果没有好友申请说明对方已经是好友了
					runOnUiThread(() -> ToastUtil.showToast("对方已是你好友"));
					return;
				}

				// Chooses the decline call from the stored status: friend request, group
				// application, or group invitation.
				if(currentMessge.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED){
					EMClient.getInstance().contactManager().declineInvitation(currentMessge.getFrom());
				}else if(currentMessge.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED){
					//拒绝别人发的群聊申请
					EMClient.getInstance().groupManager().declineApplication(currentMessge.getFrom(), currentMessge.getGroupId(), "");
				}else if(currentMessge.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) {
					//拒绝群聊邀请
					EMClient.getInstance().groupManager().declineInvitation(currentMessge.getGroupId(), currentMessge.getGroupInviter(), "");
				}
				currentMessge.setStatus(InviteMessage.InviteMessageStatus.REFUSED);
				// update database
				ContentValues values = new ContentValues();
				values.put("status", currentMessge.getStatus().ordinal());
				dao.updateMessage(currentMessge.getId(), values);
				// Reports refusal ("2"). It is issued from this background thread, and its
				// callbacks only log.
				setFriendUserApplyStatus(applyId,"2");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//设置是否同意好友的状态
						adapterNewfriend.get(curturnPosition).setStatus("2");
						adapterNewfriend.notifyItemChanged(curturnPosition);
					}
				});

			} catch (Exception e) {
				// An exception at any step skips all later steps. The user sees the failure text
				// followed by the exception message.
				runOnUiThread(() -> ToastUtil.showToast(getString(R.string.Refuse_with_failure) + e.getMessage()));
			}
		}).start();
	}

	//是否同意入群邀请
	private void isAgreeEnterGroup(final int curturnPosition,final String isAgree,String applyId,final InviteMessage inviteMessage){
		// Serves both accept and refuse for group rows. isAgree "1" means agree and "0" means
		// refuse, and the same string is sent to the server.
		showProgress("");
		HashMap<String,String> map = new HashMap<>();
		map.put("isAgree",isAgree);
		map.put("applyId",applyId);
		HttpUtils.updateGroupAgree(map, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				hideProgress();
				ToastUtil.showToast(getActivity(),"操作失败");
			}

			@Override
			public void onResponse(String response, int id) {
				hideProgress();
				if (new Gson().fromJson(response, BaseResponse.class).retCode != 200) {
					ToastUtil.showToast(getActivity(),"操作失败");
					return;
				}
				ToastUtil.showToast(getActivity(),"操作成功");
				// The row state is "2" after a refusal ("0") and "1" for any other isAgree value.
				// For example, isAgree "1" gives state "1".
				if(isAgree.equals("0")) {
					adapterGroupNewfriend.get(curturnPosition).setSatte("2");
				}else{
					adapterGroupNewfriend.get(curturnPosition).setSatte("1");
				}
				adapterGroupNewfriend.notifyItemChanged(curturnPosition);
				//同意后的一下操作  发一条消息
				if(isAgree.equals("1")) {
					String inviterName = inviteMessage.getInvitationNickName();
					if(inviterName.equals(inviteMessage.getNickName())) {
						inviterName = UserInfo.getInstance().getNickname();
					}
					String sendContent = inviterName+"邀请了"+inviteMessage.getNickName()+"加入群组,请大家多多关照";
					SendmessageHelp.getInstance().sendInviteTipMessage(sendContent, inviteMessage.getGroupId(), 2, inviterName, inviteMessage.getNickName(), 1, 1);
				}
			}
		});
	}

	//把好友同意或则拒绝结果的状态返回给后台
	private void setFriendUserApplyStatus(String id,String status) {
		// The id and status are serialized to JSON by Tool.getGson and sent as the request body.
		UserApplyStatusRequest request = new UserApplyStatusRequest();
		request.setId(id);
		request.setStatus(status);
		HttpUtils.setFriendUserApplyStatus(Tool.getGson(request), new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {

				// Both callbacks only write an empty log line, so callers never learn whether the
				// server accepted the status.
				EMLog.e("","");
			}

			@Override
			public void onResponse(String response, int id) {
				EMLog.e("","");
			}
		});
	}


	/**
	 * Friend accept and refuse go to different methods. Both group callbacks go to
	 * isAgreeEnterGroup, and only the isAgree value passed by the adapter tells them apart.
	 */
	NewContactListener newContactListener = new NewContactListener() {
		@Override
		public void acceptContactInvitation(final int curturnPosition, final String userFrom, FriendUserApplyListResponse.DataBean inviteMessage) {
			addsinglecontact(curturnPosition, userFrom, inviteMessage);
		}

		@Override
		public void acceptGroupInvitation(int curturnPosition, String isAgree,String applyId, InviteMessage inviteMessage) {
			isAgreeEnterGroup(curturnPosition, isAgree, applyId,inviteMessage);
		}

		@Override
		public void refuseContactInvitation(int curturnPosition, String userFrom, FriendUserApplyListResponse.DataBean inviteMessage) {
			// The numeric request id becomes a string so refuseContact can pass it on to
			// setFriendUserApplyStatus.
			refuseContact(curturnPosition, userFrom, inviteMessage.getId() + "");
		}

		@Override
		public void refuseGroupInvitation(int curturnPosition, String isAgree,String applyId, InviteMessage inviteMessage) {
			isAgreeEnterGroup(curturnPosition, isAgree,applyId, inviteMessage);
		}
	};

	/**
	 * Shows a modal progress dialog, then on a worker thread accepts through EMClient according to
	 * the message's status and saves AGREED to the local database. Both success and failure
	 * dismiss the dialog on the UI thread. A null message returns before any dialog appears.
	 */
	private void acceptGroupInvitation(InviteMessage message) {
		if(message == null)return;
		final ProgressDialog pd = new ProgressDialog(getActivity());
		String progressMsg = getActivity().getResources().getString(R.string.Are_agree_with);
		final String failedMsg = getActivity().getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(progressMsg);
		// The dialog cannot be dismissed by touching outside it, so only the worker's result
		// closes it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(() -> {
			try {
				//同意别人发的好友申请
				if(message.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED){
					EMClient.getInstance().contactManager().acceptInvitation(message.getFrom());
				}else if(message.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED){
					//同意别人发的群聊申请
					EMClient.getInstance().groupManager().acceptApplication(message.getFrom(), message.getGroupId());
				}else if (message.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) {
					//接受群聊邀请
					EMClient.getInstance().groupManager().acceptInvitation(message.getGroupId(), message.getGroupInviter());
				}
				// The status becomes AGREED even when it matched none of the three branches, so no
				// EMClient call was made.
				message.setStatus(InviteMessage.InviteMessageStatus.AGREED);
				// update database
				ContentValues values = new ContentValues();
				values.put("status", message.getStatus().ordinal());
				new InviteMessgeDao(getActivity()).updateMessage(message.getId(), values);
				runOnUiThread(pd::dismiss);
			} catch (Exception e) {
				runOnUiThread(() -> {
					pd.dismiss();
					ToastUtil.showToast(getActivity(),failedMsg + e.getMessage());
				});
			}
		}).start();
	}

	/**
	 * Mirrors acceptGroupInvitation with the decline calls and the refusal strings, and saves
	 * REFUSED instead of AGREED.
	 */
	private void refuseGroupInvitation(InviteMessage message) {
		if(message == null)return;
		final ProgressDialog pd = new ProgressDialog(getActivity());
		String progressMsg = getActivity().getResources().getString(R.string.Are_refuse_with);
		final String failedMsg = getActivity().getResources().getString(R.string.Refuse_with_failure);
		pd.setMessage(progressMsg);
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(() -> {
			try {
				//拒绝别人发的好友申请
				if(message.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED){
					EMClient.getInstance().contactManager().declineInvitation(message.getFrom());
				}else if(message.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED){
					//拒绝别人发的群聊申请
					EMClient.getInstance().groupManager().declineApplication(message.getFrom(), message.getGroupId(), "");
				}else if(message.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) {
					//拒绝群聊邀请
					EMClient.getInstance().groupManager().declineInvitation(message.getGroupId(), message.getGroupInviter(), "");
				}
				// As in the accept path, REFUSED is written even when the status matched none of
				// the three branches.
				message.setStatus(InviteMessage.InviteMessageStatus.REFUSED);


				// update database
				ContentValues values = new ContentValues();
				values.put("status", message.getStatus().ordinal());
				new InviteMessgeDao(getActivity()).updateMessage(message.getId(), values);
				runOnUiThread(pd::dismiss);

			} catch (Exception e) {
				// On failure the toast shows the refusal failure text followed by the exception
				// message.
				getActivity().runOnUiThread(() -> {
					pd.dismiss();
					ToastUtil.showToast(getActivity(),failedMsg + e.getMessage());
				});
			}
		}).start();
	}


}
