/*
 * Lets the user tick phone contacts passed in through the intent and send them invitation SMS.
 * onCreate turns the "contactList" parcelable into EaseUser rows keyed by telephone, sorts them
 * and hands them to a PhoneContactAdapter whose select map drives the rest. The right header
 * button checks that map, showPhoneUserDialog asks for confirmation, and phoneInvitation posts the
 * comma-joined numbers and closes the screen once the server answers.
 */
package com.norlabex.weishuo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.ImportMailResponse;
import com.norlabex.weishuo.ui.dialog.MyAlertDialog;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.hyphenate.easeui.adapter.PhoneContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class PickContactCheckboxActivity extends BaseActivity{

	/**
	 * Holds the selection state; the header button reads its select map to decide whether anything
	 * was ticked.
	 */
	protected PhoneContactAdapter contactAdapter;
	private List<EaseUser> contactList = new ArrayList<>();
	private MyAlertDialog myAlertDialog;
	protected ImportMailResponse importMailResponse;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.em_activity_pick_contact_checkbox);
		ListView listView = (ListView) findViewById(R.id.list);
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
		TextView tvSerchContact = findViewById(R.id.tv_contact_right);
		tvSerchContact.setVisibility(View.VISIBLE);
		tvSerchContact.setText("邀请好友");
		sidebar.setListView(listView);
		// Read without a null check, so the caller must put an ImportMailResponse under
		// "contactList".
		importMailResponse = getIntent().getParcelableExtra("contactList");
		for (ImportMailResponse.DataBean user: importMailResponse.getData()) {
			// The telephone becomes the EaseUser username, which is the value later joined into
			// the invitation request.
			EaseUser intUser = new EaseUser(user.getTelephone());
			intUser.setNickname(user.getUserName());
			contactList.add(intUser);
		}
		// Sorting runs before the adapter is built so the sidebar index sees rows grouped by
		// initial letter.
		getContactList();
		contactAdapter = new PhoneContactAdapter(this, R.layout.adapter_row_phone_contact, contactList, new PhoneContactAdapter.AdapterListener() {
			@Override
			public void itemClickListener(int position, int countSize) {
				onListItemClick(position);
			}
		});
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(position));
		tvSerchContact.setOnClickListener(v -> {
			if (null != contactAdapter) {
				HashMap<String, EaseUser> selectHashMap = contactAdapter.getSelectHashMap();
				if (selectHashMap.size() == 0) {
					ToastUtil.showToast(getActivity(),"未选择联系人");
				}else {
					showPhoneUserDialog(selectHashMap);
				}
			}
		});
	}

	private void showPhoneUserDialog(final HashMap<String, EaseUser> selectHashMap) {
		// The dialog is built once and reused; later calls only refresh the count text and show it
		// again, so the confirm listener keeps the map passed on the first call.
		if (null == myAlertDialog) {
			myAlertDialog = new MyAlertDialog(getActivity(),true);
			myAlertDialog.show();
			myAlertDialog.setTitle("提示");
			myAlertDialog.setContent("是否确认发送"+ selectHashMap.size()+ "条邀请短信");
			myAlertDialog.setSureText("确认");
			myAlertDialog.setCancleText("取消");
			myAlertDialog.setCancleColor(R.color.colorPrimaryDark);
			myAlertDialog.setSureColor(R.color.btn_red);
			myAlertDialog.setOnNesitiveListener(v -> myAlertDialog.dismiss());
			myAlertDialog.setOnPositiveListener(v -> {
				// Joins usernames with commas, e.g. three ticked numbers give "a,b,c"; the
				// still-empty string marks the first element.
				String selectPhones = "";
				ArrayList<EaseUser> selectEaseUser = new ArrayList<EaseUser>(selectHashMap.values());
				for (EaseUser user: selectEaseUser) {
					if (TextUtils.isEmpty(selectPhones)){
						selectPhones = user.getUsername();
					}else {
						selectPhones = selectPhones+ "," + user.getUsername();
					}
				}
				//发送短信接口;
				phoneInvitation(selectPhones);
				myAlertDialog.dismiss();
			});
		} else {
			myAlertDialog.setContent("是否确认发送"+ selectHashMap.size()+ "条邀请短信");
			myAlertDialog.show();
		}
	}

	private void phoneInvitation(String selectPhones) {
		if (TextUtils.isEmpty(selectPhones)){
			ToastUtil.showToast(getActivity(),"邀请人不能为空");
			return;
		}
		showProgress("");
		HashMap<String, String> mapParam = new HashMap<>();
		mapParam.put("telephone", selectPhones);
		HttpUtils.phoneInvitation(mapParam, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// On failure only the progress is hidden; the screen stays open so the user can
				// try again.
				hideProgress();
			}

			@Override
			public void onResponse(String response, int id) {
				hideProgress();
				ToastUtil.showToast(getActivity(), "发送成功");
				// Closes the picker after any successful reply; the response body is not
				// inspected.
				finish();
			}
		});
	}

	@Override
	public void backFinish(View view) {
		finish();
	}

	/**
	 * Does nothing here; protected so a subclass can react to taps coming from both the adapter
	 * callback and the ListView.
	 */
	protected void onListItemClick(int position) {
	}

	private void getContactList() {
		// Rows with the same initial letter are ordered by nickname; otherwise "#" goes last and
		// other letters compare as strings, e.g. "A" before "B" before "#".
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

}
