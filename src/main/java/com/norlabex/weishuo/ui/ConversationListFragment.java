/*
 * Shows the conversation list with pinned conversations first, a title-bar popup for creating a
 * group, adding a contact or scanning a QR code, and a long-press delete. transactionList passes
 * conversations to UserProfilePresenter. Its results come back through onGetUserProfileSuccess,
 * which orders them by pin, fills conversationList and initialises or refreshes the list view. A
 * scan result returns through onActivityResult to readQrcode, which sends the scanned text to the
 * server and, depending on the reply code, opens a contact page, asks to join a group or shows a
 * dialog.
 */
package com.norlabex.weishuo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.ReadQrcodeBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.InvitationEnterGroupRequest;
import com.norlabex.weishuo.bean.response.BaseResponse;
import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.TopService;
import com.norlabex.weishuo.presenter.UserProfilePresenter;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.norlabex.weishuo.zxing.ActivityScanerCode;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.model.UserProfileBean;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.util.NetUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * conversation list
 */
public class ConversationListFragment extends EaseConversationListFragment implements UserProfilePresenter.UserProfileView {
	
	/**
	 * Label inside the connection-error banner added to errorItemContainer in initView.
	 */
	private TextView errorText;
	/**
	 * Built on the first tap of the title-bar button and reused afterwards, so its click handlers
	 * are bound only once.
	 */
	PopupWindow popupWindow;

	/**
	 * Marks results coming from the QR scanner; onActivityResult handles no other request code.
	 */
	private int REQUEST_CODE = 20198;

	/**
	 * Created in initView, which must run before transactionList uses it.
	 */
	private UserProfilePresenter userProfilePresenter;
	@Override
	protected void initView() {
		super.initView();
		View errorView = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
		errorItemContainer.addView(errorView);
		errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);

		Context context = requireContext();
		userProfilePresenter = new UserProfilePresenter(context);
		setLeftImageVisable(View.GONE);
		titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
		titleBar.setTitleColor(R.color.app_color_black);
		titleBar.setRightImageResource(R.drawable.msg_add_c);
		titleBar.setRightLayoutClickListener(v -> {
			showPopWindow();
		});
	}

	private void showPopWindow(){
		if(popupWindow == null){
			View popView = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_conversation,null);
			// A focusable window receives key events, which the back-key listener below depends
			// on.
			popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(null);
			popView.setFocusable(true);// 这个很重要
			popView.setFocusableInTouchMode(true);
			// Back dismisses the popup and consumes the key, so the host activity is not closed at
			// the same time.
			popView.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            });

			// Each item dismisses the popup after launching its screen.
			popView.findViewById(R.id.item_sendgroup).setOnClickListener(v -> {
                startActivityForResult(new Intent(getActivity(), NewGroupActivity.class), 0);
                popupWindow.dismiss();
            });
			popView.findViewById(R.id.item_addfriend).setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), AddContactActivity.class));
                popupWindow.dismiss();
            });
			popView.findViewById(R.id.item_scankey).setOnClickListener(v -> {
				startActivityForResult(new Intent(getActivity(), ActivityScanerCode.class), REQUEST_CODE);
                popupWindow.dismiss();
            });
		}
		// Drops the popup below the title bar's right button on every tap.
		popupWindow.showAsDropDown(titleBar.getRightLayout(),0,0);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(conversationListView);
		conversationListView.setOnItemClickListener((parent, view, position, id) -> {
            UserProfileBean.DataBean bean = conversationListView.getItem(position);
            String username = bean.getConversationId();
            if (username.equals(EMClient.getInstance().getCurrentUser()))
                Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // chatType is 3 for a chat room and 1 for a one-to-one chat; every other
                // conversation type, such as a group, is sent as 2.
                if(bean.getEmConversation().getType() ==  EMConversation.EMConversationType.ChatRoom){
                    intent.putExtra("chatType", 3);
                }else if(bean.getEmConversation().getType() ==  EMConversation.EMConversationType.Chat){
                    intent.putExtra("chatType", 1);
                } else{
                    intent.putExtra("chatType", 2);
                }

                // The conversation id goes out as both userId and groupId, so ChatActivity can
                // read whichever one applies.
                intent.putExtra("userId", username);
                intent.putExtra("isGroup", bean.getEmConversation().isGroup());
                intent.putExtra("groupId", username);
                startActivity(intent);
            }
        });
	}

	@Override
	protected void transactionList(List<EMConversation> conversations) {
		// An empty conversation list skips the presenter and passes null to
		// onGetUserProfileSuccess, which clears the list.
		if(conversations.isEmpty()){
			onGetUserProfileSuccess(null);
			return;
		}
		userProfilePresenter.getConversationNicknameHead(conversations,this);
	}


	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		// Separates an unreachable chat server from a device without any network.
		if (NetUtils.hasNetwork(getActivity())) {
			errorText.setText(R.string.can_not_connect_chat_server_connection);
		} else {
			errorText.setText(R.string.the_current_network);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Every row gets the same menu.
		getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Choosing delete_message removes the conversation together with its messages. Any other
		// item deletes the conversation but keeps its messages.
		final boolean deleteMessage = item.getItemId() == R.id.delete_message;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		UserProfileBean.DataBean tobeDeleteConversation = conversationListView.getItem(menuInfo.position);
		if(tobeDeleteConversation == null){
			return true;
		}

		// Group conversations are also dropped from the @-mention tracking.
		if(tobeDeleteConversation.getEmConversation().getType() == EMConversation.EMConversationType.GroupChat){
			EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteConversation.getConversationId());
		}
		// Removes the SDK conversation and its invite records; ding receipts are cleared only when
		// messages are deleted too.
		try {
			// delete conversation和删除该会话相关的消息
			EMClient.getInstance().chatManager().deleteConversation(tobeDeleteConversation.getConversationId(), deleteMessage);
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteConversation.getConversationId());
			if(deleteMessage){
				EaseDingMessageHelper.get().delete(tobeDeleteConversation.getEmConversation());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The unread label update casts the host activity to MainActivity.
		refresh();

		// update unread count
		((MainActivity) getActivity()).updateUnreadLabel();
		return true;
	}

	@Override
	public void onGetUserProfileSuccess(UserProfileBean userProfileBean) {
		// Each pinned conversation is inserted at index 0, so pinned items come first in reverse
		// order while unpinned ones keep their order. For example, A (pinned), B, C (pinned)
		// becomes C, A, B.
		if(userProfileBean != null && userProfileBean.getData()!= null && !userProfileBean.getData().isEmpty()){
			List<UserProfileBean.DataBean> topBeans = new ArrayList<>();
			for(UserProfileBean.DataBean bean: userProfileBean.getData()){
				if(TopService.getInstance().isExistTop(bean.getConversationId())){
					bean.isTop = true;
					topBeans.add(0,bean);
				}else{
					topBeans.add(bean);
				}
			}
			userProfileBean.setData(topBeans);
		}
		// The list is always cleared. A null profile or one without data leaves it empty.
		conversationList.clear();
		if (userProfileBean != null && userProfileBean.getData() != null) {
			conversationList.addAll(userProfileBean.getData());
		}
		if(conversationListView.isInit()){
			conversationListView.init(conversationList);
		}else {
			conversationListView.refresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result_type 1 carries the decoded text in result_string, and 2 signals a failed decode.
		// Any other value is ignored.
		if (requestCode == REQUEST_CODE) {
			if(data == null || data.getExtras() == null){
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle.getInt("result_type") == 1) {
				String result = bundle.getString("result_string");
				readQrcode(result);
			} else if (bundle.getInt("result_type") == 2) {
				ToastUtil.showToast(getActivity(),"解析二维码失败");
			}
		}
	}

	/**
	 * 识别二维码
	 *
	 * @param picturePath
	 */
	private void readQrcode(String picturePath) {
		// An empty scan result never reaches the server.
		if(TextUtils.isEmpty(picturePath)){
			ToastUtil.showToast(getActivity(),"无法识别二维码");
			return;
		}
		// The scanned text is sent under picturePath along with the current user's id.
		HashMap<String, String> params = new HashMap<>();
		params.put("picturePath", picturePath);
		params.put("userId", UserInfo.getInstance().getUid());
		HttpUtils.readQrcode(params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtil.showToast(getActivity(), e.toString());
			}

			@Override
			public void onResponse(String response, int id) {
				Gson gson = new Gson();
				ReadQrcodeBean bean = gson.fromJson(response, ReadQrcodeBean.class);
				// With retCode "200", data code "1" opens the scanned user's contact page with
				// fromType "2", and "2" requests to join the returned group. Any other code shows
				// the bind-success dialog.
				if (bean.getRetCode().equals("200")) {
					if(bean.getData().getCode().equals("1")){
						Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
						intent.putExtra("fromType", "2");
						intent.putExtra("userName",bean.getData().getResult());
						startActivity(intent);
					}else if(bean.getData().getCode().equals("2")){
						invitationEnterGroup(bean.getData().getResult());
					}else {

						new EaseAlertDialog(getActivity(), R.string.bind_success).show();
					}

				}

                // Runs whatever the retCode: any message other than SUCCESS is shown as a toast.
                if(!bean.getMessage().equals("SUCCESS")){
                    ToastUtil.showToast(getActivity(), bean.getMessage());
                }
            }
        });
    }

	/**
	 * Sends a join request for the group named by the scan, using the current user's id as inviter
	 * and phone as user name. A reply with retCode 200 shows the success dialog; a network error
	 * or any other code shows the error dialog.
	 */
	private void invitationEnterGroup(String groupId){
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

}
