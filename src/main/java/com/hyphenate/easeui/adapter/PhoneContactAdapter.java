/*
 * Adds multiple selection to the contact list. A tap anywhere on a row toggles that user in a map
 * keyed by username. Each bind sets the checkbox from the map, so recycled rows show the right
 * state. The checkbox is made neither clickable nor focusable, so taps reach the row's listener.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.List;

/**
 * 可多选的联系人列表：点一行勾选或取消，选中的人按用户名放在 getSelectHashMap 里。
 * 行布局在 EaseContactAdapter 的基础上还需要 checkbox。
 */
public class PhoneContactAdapter extends EaseContactAdapter {
    private final HashMap<String, EaseUser> selectHashMap = new HashMap<>();
    private final AdapterListener listener;

    public interface AdapterListener {
        /**
         * 勾选变化后调用，countSize 为当前选中人数
         */
        void itemClickListener(int position, int countSize);
    }

    public PhoneContactAdapter(Context context, int resource, List<EaseUser> objects, AdapterListener listener) {
        super(context, resource, objects);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        final EaseUser user = getItem(position);
        final CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // Rebuilt from the map on every bind rather than kept in the recycled view.
        checkBox.setChecked(selectHashMap.containsKey(user.getUsername()));
        // Replaced on each bind, so it always acts on the user currently shown.
        view.setOnClickListener(v -> {
            if (selectHashMap.containsKey(user.getUsername())) {
                selectHashMap.remove(user.getUsername());
            } else {
                selectHashMap.put(user.getUsername(), user);
            }
            checkBox.setChecked(selectHashMap.containsKey(user.getUsername()));
            if (listener != null) listener.itemClickListener(position, selectHashMap.size());
        });
        return view;
    }

    public HashMap<String, EaseUser> getSelectHashMap() {
        // Returns the live map, so a caller's changes affect the selection shown on the next bind.
        return selectHashMap;
    }
}
