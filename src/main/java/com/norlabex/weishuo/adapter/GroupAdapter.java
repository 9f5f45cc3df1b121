/*
 * Feeds a group list where position 0 is a search bar, position 1 a create-group row, and every
 * later position an existing group read from the ArrayAdapter's contents at position minus 2. The
 * search bar's watcher swaps those contents for filter results taken from dataList, a separate
 * copy of the constructor's groups, so filtering never loses the unfiltered set. getCount,
 * getItemViewType and getView all carry this two-row offset and must change together.
 */
package com.norlabex.weishuo.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.response.GroupListResponse;
import com.hyphenate.easeui.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends ArrayAdapter<GroupListResponse.DataBean>{
	
	private Context mContext;
	private LayoutInflater inflater;
	private String newGroup;
	private String addPublicGroup;
	//原始数据列表
	private List<GroupListResponse.DataBean> dataList = new ArrayList<>();
	
	public GroupAdapter(final Context context, int res, List<GroupListResponse.DataBean> objects) {
		super(context, res, objects);
		this.dataList.addAll(objects);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		newGroup = "创建群组";
		addPublicGroup = "加人群组";
	}

	//关键字过滤结果列表
	public List<GroupListResponse.DataBean> filter(String prefix){
		// An empty or null query returns dataList itself, restoring every group; otherwise the
		// match is a plain substring test, so "ab" keeps "labs" and "abc" but drops "a-b".
		if(TextUtils.isEmpty(prefix)){
			return dataList;
		}
		List<GroupListResponse.DataBean> list = new ArrayList<>();
		if(dataList != null){
			for (GroupListResponse.DataBean groupListBean : dataList){
				// getGroupName must not return null here, since contains is called on its result.
				if(groupListBean.getGroupName().contains(prefix)){
					list.add(groupListBean);
				}
			}
		}
		return list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == 0){ //group search bar
			final boolean inflated = convertView == null;
			if(inflated){
				convertView = inflater.inflate(R.layout.em_search_bar_with_padding, parent, false);
			}
			final EditText query = (EditText) convertView.findViewById(R.id.query);
			final ImageButton clearSearch = (ImageButton) convertView.findViewById(R.id.search_clear);
			// Each text change replaces the adapter contents with the filter result over dataList.
			// The clear button shows only while the query is non-empty. The watcher is attached
			// once, when the bar is inflated, not again on each redraw.
			if (inflated) query.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Clearing and then adding replaces the visible groups as a whole, and the
					// ArrayAdapter notifies the list after each of these calls.
					clear();
					addAll(filter(s.toString()));
					
					if (s.length() > 0) {
						clearSearch.setVisibility(View.VISIBLE);
					} else {
						clearSearch.setVisibility(View.INVISIBLE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
			// Unlike the watcher, this listener is set on every redraw and simply replaces the
			// previous one; clearing the text fires the watcher, which restores the full list.
			clearSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					query.getText().clear();
				}
			});
		}else if(getItemViewType(position) == 1){ // create group
			if(convertView == null){
				convertView = inflater.inflate(R.layout.em_row_add_group, parent, false);
			}
			// Rounds the fixed avatar drawable with a radius argument of 10, the same options used
			// for the group avatars further down.
			RequestOptions options = new RequestOptions()
					.transform(new GlideRoundTransform(mContext, 10))
					.skipMemoryCache(false)
					.dontAnimate();//解决加载不更新

			Glide.with(mContext).load(R.drawable.gourp_great).apply(options)
					.into(((ImageView) convertView.findViewById(R.id.avatar)));
			((TextView) convertView.findViewById(R.id.name)).setText(newGroup);
			((TextView) convertView.findViewById(R.id.header)).setVisibility(View.VISIBLE);
		}else if(getItemViewType(position) == 2){ //public group
			if(convertView == null){
				convertView = inflater.inflate(R.layout.em_row_add_group, parent, false);
			}
			RequestOptions options = new RequestOptions()
					.transform(new GlideRoundTransform(mContext, 10))
					.skipMemoryCache(false)
					.dontAnimate();//解决加载不更新

			Glide.with(mContext).load(R.drawable.gourp_great).apply(options)
					.into(((ImageView) convertView.findViewById(R.id.avatar)));
			((TextView) convertView.findViewById(R.id.name)).setText(addPublicGroup);
			((TextView) convertView.findViewById(R.id.header)).setVisibility(View.VISIBLE);
		}else{ // existing groups
			if(convertView == null){
				convertView = inflater.inflate(R.layout.em_row_group, parent, false);
			}
			// Subtracts the two leading rows: position 2 shows the first group and position 3 the
			// second.
			GroupListResponse.DataBean item = getItem(position - 2);
			((TextView) convertView.findViewById(R.id.name)).setText(item.getGroupName());
			RequestOptions options = new RequestOptions()
					.transform(new GlideRoundTransform(mContext, 10))
					.skipMemoryCache(false)
					.dontAnimate();//解决加载不更新
			Glide.with(mContext).load(item.getGroupHeadPath()).apply(options)
					.into(((ImageView) convertView.findViewById(R.id.avatar)));
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		// Two extra rows for the search bar and the create-group entry; with no groups the list
		// still has 2 rows.
		return super.getCount() + 2; //add 2 more items
	}
	
	@Override
	public int getItemViewType(int position) {
		// All group rows share type 3, and the count of 4 in getViewTypeCount covers types 0 to 3.
		if(position == 0){ //search bar
			return 0;
		}else if(position == 1){ // create group
			return 1;
		}else{
			return 3;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
}
