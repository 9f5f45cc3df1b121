/*
 * Shows the app's contacts without checkboxes and returns the tapped one to the caller.
 * getContactList copies the DemoHelper contact map into contactList, skipping the new-friends,
 * groups, chatroom and robots entries, and sorts it; onListItemClick then sends the chosen
 * username back with RESULT_OK and closes.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norlabex.weishuo.DemoHelper;
import com.norlabex.weishuo.R;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PickContactNoCheckboxActivity extends BaseActivity{
	protected EaseContactAdapter contactAdapter;
	private List<EaseUser> contactList;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.em_activity_pick_contact_no_checkbox);
		ListView listView = (ListView) findViewById(R.id.list);
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		//get contact list
		contactList = new ArrayList<EaseUser>();
		// Runs before the adapter is created since it fills the list the adapter is given.
		getContactList();
		//init adapter
		contactAdapter = new EaseContactAdapter(this, R.layout.ease_row_contact, contactList);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(position));
	}

	protected void onListItemClick(int position) {
		// The caller reads the pick from the "username" extra.
		setResult(RESULT_OK, new Intent().putExtra("username", contactAdapter.getItem(position).getUsername()));
		finish();
	}

	/**
	 * back
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * get contact list
	 * 
	 */
	private void getContactList() {
		contactList.clear();
		// 获取联系人列表，过滤掉特殊条目并排序
		Map<String, EaseUser> users = DemoHelper.getInstance().getContactList();
		for (Map.Entry<String, EaseUser> entry : users.entrySet()) {
			// The single & operators evaluate every equals call, but the result matches &&: an
			// entry is kept only when its key is none of the four.
			if(!entry.getKey().equals("item_new_friends") & !entry.getKey().equals("item_groups") 
					& !entry.getKey().equals("item_chatroom") & !entry.getKey().equals("item_robots") )
			contactList.add(entry.getValue());
		}
		// 排序
		Collections.sort(contactList, new Comparator<EaseUser>(){
            // Equal initial letters fall back to nickname order, and "#" sorts after any other
            // letter, e.g. "Z" before "#".
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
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
            }
        });
	}

}
