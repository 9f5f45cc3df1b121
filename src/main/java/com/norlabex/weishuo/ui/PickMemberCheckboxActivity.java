/*
 * Picks group members or friends with checkboxes from two JSON intent extras and hands the chosen
 * numbers to a subclass hook. onCreate parses "groupUserResponse" and "unGroupUserResponse" into
 * EaseUser rows, dropping the signed-in user's own phone, sorts them and binds a
 * PhoneContactAdapter. Each selection change updates the bottom counter; the header button, hidden
 * unless a subclass calls setMenuRihgtText with text, opens a confirmation dialog whose confirm
 * step calls getSelectPhone. Typing in the search box makes searchResetData rebuild and filter the
 * rows, and the A-Z sidebar is hidden while the soft keyboard is up.
 */
package com.norlabex.weishuo.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.GroupUserListBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.response.GroupUserListResponse;
import com.norlabex.weishuo.bean.response.UngroupFriendResponse;
import com.norlabex.weishuo.ui.dialog.MyAlertDialog;
import com.norlabex.weishuo.utils.KeyBordStateUtil;
import com.norlabex.weishuo.utils.ToastUtil;
import com.google.gson.Gson;
import com.hyphenate.easeui.adapter.PhoneContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PickMemberCheckboxActivity extends BaseActivity{

	protected PhoneContactAdapter contactAdapter;
	private List<EaseUser> contactList = new ArrayList<>();
	private MyAlertDialog myAlertDialog;
	/**
	 * Bottom counter showing how many rows are ticked, filled from the hasselect_member_number
	 * string.
	 */
	private TextView tv_bottom;
	private EditText mEdittext;
	private EaseSidebar mSidebar;
	private TextView tv_contact_right;
	/**
	 * 默认展示文案为：确认选择*位好友
	 */
	private String alertContent = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_add_removegroup_member);
		ListView listView = (ListView) findViewById(R.id.list);
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
		tv_contact_right = findViewById(R.id.tv_contact_right);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		// Starts at "0" because nothing is selected before the first tap.
		tv_bottom.setText(getResources().getString(R.string.hasselect_member_number,"0"));
		mEdittext = (EditText) findViewById(R.id.query);
		mSidebar = (EaseSidebar) findViewById(R.id.sidebar);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Hides the header button by default; it uses tv_contact_right, assigned above, so this
		// call cannot move before that findViewById.
		setMenuRihgtText("");
		sidebar.setListView(listView);
		//groupUserResponse
		String groupUserResponse = getIntent().getStringExtra("groupUserResponse");
		//unGroupUserResponse
		String unGroupUserResponse = getIntent().getStringExtra("unGroupUserResponse");
		if (!TextUtils.isEmpty(groupUserResponse) ){
			GroupUserListResponse groupUserListResponse = new Gson().fromJson(groupUserResponse,GroupUserListResponse.class);
			List<GroupUserListBean> data = groupUserListResponse.getData();
			for (GroupUserListBean bean : data) {
				// Skips the current user by comparing telephones, so the user cannot pick
				// themselves.
				if (!bean.getTelephone().equals(UserInfo.getInstance().getPhone())){
					EaseUser intUser = new EaseUser(bean.getTelephone());
					intUser.setAvatar(bean.getHeadPath());
					intUser.setNickname(bean.getUserName());
					// Remark names are kept so the search can match on them as well as on the
					// nickname.
					intUser.setRemarkName(bean.getRemarkName());
					contactList.add(intUser);
				}
			}
		}
		if (!TextUtils.isEmpty(unGroupUserResponse) ){
			UngroupFriendResponse ungroupFriendResponse = new Gson().fromJson(unGroupUserResponse,UngroupFriendResponse.class);
			List<UngroupFriendResponse.DataBean> data = ungroupFriendResponse.getData();
			for (UngroupFriendResponse.DataBean bean : data) {
				if (!bean.getTelephone().equals(UserInfo.getInstance().getPhone())){
					EaseUser intUser = new EaseUser(bean.getTelephone());
					intUser.setAvatar(bean.getHeadPath());
					// Friend entries take their display name from getNickName, while group entries
					// above use getUserName.
					intUser.setNickname(bean.getNickName());
					intUser.setRemarkName(bean.getRemarkName());
					contactList.add(intUser);
				}
			}
		}
		// Sorted before the adapter is created so sidebar sections line up with the rows.
		sortContactList();
		contactAdapter = new PhoneContactAdapter(this, R.layout.adapter_row_phone_contact, contactList, new PhoneContactAdapter.AdapterListener() {
			@Override
			public void itemClickListener(int position,int countSize) {
				// Uses the count reported by the adapter callback, whereas the row listener below
				// reads the select map size directly.
				tv_bottom.setText(getResources().getString(R.string.hasselect_member_number,""+countSize));
				onListItemClick(position);
			}
		});
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			HashMap<String, EaseUser> selectHashMap = contactAdapter.getSelectHashMap();
			tv_bottom.setText(getResources().getString(R.string.hasselect_member_number,""+selectHashMap.size()));
			onListItemClick(position);
		});

		tv_contact_right.setOnClickListener(v -> {
			if (null != contactAdapter) {
				HashMap<String, EaseUser> selectHashMap = contactAdapter.getSelectHashMap();
				if (selectHashMap.size() == 0) {
					ToastUtil.showToast(getActivity(),"未选择联系人");
				}else {
					showPhoneUserDialog(selectHashMap);
				}
			}
		});
		mEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				Log.d("100", "beforeTextChanged: "+charSequence);
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				Log.d("100", "onTextChanged: "+charSequence);
				// The query is lowercased here and each name is lowercased in searchResetData, so
				// matching ignores case.
				searchResetData(charSequence.toString().toLowerCase());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		KeyBordStateUtil keyBordStateUtil = new KeyBordStateUtil(this);
		// Hides the sidebar while the keyboard is open and shows it again when it closes.
		keyBordStateUtil.addOnKeyBordStateListener(new KeyBordStateUtil.onKeyBordStateListener() {
			@Override
			public void onSoftKeyBoardShow(int keyBoardHeight) {
				// 键盘显示时隐藏A-Z索引控件
				mSidebar.setVisibility(View.GONE);
			}

			@Override
			public void onSoftKeyBoardHide() {
				mSidebar.setVisibility(View.VISIBLE);

			}
		});
	}
	private void showPhoneUserDialog(final HashMap<String, EaseUser> selectHashMap) {
		// Unless setAlertMessage gave a text, each call shows the current selection size.
		String content = TextUtils.isEmpty(alertContent) ? "确认选择"+selectHashMap.size()+"位好友" : alertContent;
		// Built once; later calls reuse the dialog and only replace its content, so the confirm
		// listener keeps the map from the first call.
		if (null == myAlertDialog) {
			myAlertDialog = new MyAlertDialog(getActivity(),true);
			myAlertDialog.show();
			myAlertDialog.setTitle("提示");
			myAlertDialog.setContent(content);
			myAlertDialog.setSureText("确认");
			myAlertDialog.setCancleText("取消");
			myAlertDialog.setCancleColor(R.color.colorPrimaryDark);
			myAlertDialog.setSureColor(R.color.btn_red);
			myAlertDialog.setOnNesitiveListener(v -> myAlertDialog.dismiss());
			myAlertDialog.setOnPositiveListener(v -> {
				// Builds two comma-joined strings in the map's iteration order, e.g. phones
				// "p1,p2" and nicknames "n1,n2".
				String selectPhones = "";
				String selectContent = "";
				ArrayList<EaseUser> selectEaseUser = new ArrayList<EaseUser>(selectHashMap.values());
				for (EaseUser user: selectEaseUser) {
					if (TextUtils.isEmpty(selectPhones)){
						selectPhones = user.getUsername();
						selectContent = user.getNickname();
					}else {
						selectPhones = selectPhones+ "," + user.getUsername();
						selectContent = selectContent+ "," + user.getNickname();
					}
				}
				// The second argument puts the signed-in user's nickname and "邀请了" in front of the
				// joined nicknames.
				getSelectPhone(selectPhones,UserInfo.getInstance().getNickname()+"邀请了"+selectContent);
				myAlertDialog.dismiss();
			});
		} else {
			myAlertDialog.setContent(content);
			myAlertDialog.show();
		}
	}

	/**
	 * Takes effect the next time the header button is tapped, since the dialog text is recomputed
	 * on each call; an empty string restores the default count text.
	 */
	public void setAlertMessage(String content){
		this.alertContent = content;
	}

	/**
	 * Empty or null text hides the header button; any other text shows it with that label.
	 */
	protected void setMenuRihgtText(String rightText) {
		if (TextUtils.isEmpty(rightText)){
			tv_contact_right.setVisibility(View.GONE);
		}else {
			tv_contact_right.setVisibility(View.VISIBLE);
			tv_contact_right.setText(rightText);
		}
	}

	@Override
	public void backFinish(View view) {
		finish();
	}

	protected void onListItemClick(int position) {

	}

	/**
	 * Empty hook; a subclass receives the comma-joined phones and the invitation message here
	 * after confirmation.
	 */
	protected void getSelectPhone(String phone,String content) {

	}

	/**
	 * Equal initial letters order by nickname, "#" goes last, other letters compare
	 * alphabetically.
	 */
	private void sortContactList() {
		Collections.sort(contactList, (lhs, rhs) -> {
            if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
                return lhs.getNickname().compareTo(rhs.getNickname());
            }else{
                if("#".equals(lhs.getInitialLetter())){
                    return 1;
                }else if("#".equals(rhs.getInitialLetter())){
                    return -1;
                }
                return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
            }

        });
	}

	public void searchResetData(String filter) {
		// Reparses both intent extras on each keystroke so the full list is always the source,
		// then refills contactList in place.
		contactList.clear();
		List<EaseUser> list = new ArrayList<>();
		//groupUserResponse
		String groupUserResponse = getIntent().getStringExtra("groupUserResponse");
		//unGroupUserResponse
		String unGroupUserResponse = getIntent().getStringExtra("unGroupUserResponse");
		if (!TextUtils.isEmpty(groupUserResponse) ){
			GroupUserListResponse groupUserListResponse = new Gson().fromJson(groupUserResponse,GroupUserListResponse.class);
			List<GroupUserListBean> data = groupUserListResponse.getData();
			for (GroupUserListBean bean : data) {
				if (!bean.getTelephone().equals(UserInfo.getInstance().getPhone())){
					EaseUser intUser = new EaseUser(bean.getTelephone());
					intUser.setAvatar(bean.getHeadPath());
					intUser.setNickname(bean.getUserName());
					intUser.setRemarkName(bean.getRemarkName());
					list.add(intUser);
				}
			}
		}
		if (!TextUtils.isEmpty(unGroupUserResponse) ){
			UngroupFriendResponse ungroupFriendResponse = new Gson().fromJson(unGroupUserResponse,UngroupFriendResponse.class);
			List<UngroupFriendResponse.DataBean> data = ungroupFriendResponse.getData();
			for (UngroupFriendResponse.DataBean bean : data) {
				if (!bean.getTelephone().equals(UserInfo.getInstance().getPhone())){
					EaseUser intUser = new EaseUser(bean.getTelephone());
					intUser.setAvatar(bean.getHeadPath());
					intUser.setNickname(bean.getNickName());
					intUser.setRemarkName(bean.getRemarkName());
					list.add(intUser);
				}
			}
		}
		// An empty query restores every parsed row.
		if(filter.equals("")){
			contactList.addAll(list);
		}else {
			for (int i = 0; i < list.size(); i++) {
				String name = list.get(i).getNickname();
				String remarkName = list.get(i).getRemarkName();
				// Keeps a row when the lowercased nickname or the non-null remark name contains
				// the query, e.g. "li" matches "Li Lei".
				if (name.toLowerCase().indexOf(filter) >= 0|| (remarkName != null && remarkName.toLowerCase().indexOf(filter) >= 0)) {
					contactList.add(list.get(i));
				}
			}
		}
		// Re-sorts after filtering so the sidebar index still matches, then the adapter is
		// notified.
		sortContactList();
		//更新数据源
		contactAdapter.notifyDataSetChanged();
	}
}
