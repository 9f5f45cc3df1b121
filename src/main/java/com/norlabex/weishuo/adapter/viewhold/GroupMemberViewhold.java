/*
 * Row view for one group member. init inflates the member layout and caches its avatar, name and
 * action views, and bind fills them for one member. The shown name prefers the remark name, and
 * the change action appears only in manage mode, handing the member to the listener when tapped.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.GroupUserListBean;
import com.norlabex.weishuo.inteface.GroupMemberListener;
import com.norlabex.weishuo.utils.Tool;

public class GroupMemberViewhold extends LinearLayout {
    private TextView useName,tv_changeuser;
    private ImageView userHead;
    public GroupMemberViewhold(Context context) {
        super(context);
        init(context, null);
    }
    public GroupMemberViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.adapter_member_group, this,true);
        userHead=root.findViewById(R.id.head_icon);
        useName=root.findViewById(R.id.name);
        tv_changeuser=root.findViewById(R.id.tv_changeuser);
    }

    public void bind(GroupUserListBean from_data, String manID, boolean is_manage, GroupMemberListener groupMemberListener) {
        Tool.loadUrlRoundedCorners(from_data.getHeadPath(),userHead);
        // A null or empty remark name falls back to the user name, and a null user name shows as
        // empty text.
        if (from_data.getRemarkName() == null || from_data.getRemarkName().isEmpty()) {
            useName.setText(from_data.getUserName() != null ? from_data.getUserName() : "");
        } else {
            useName.setText(from_data.getRemarkName() != null ? from_data.getRemarkName() : "");
        }

        // GONE rather than INVISIBLE, so outside manage mode the action takes no space in the row.
        tv_changeuser.setVisibility(is_manage?VISIBLE:GONE);
        // The listener is captured at each bind and may be null, in which case a tap does nothing;
        // each bind replaces the previous click handler.
        tv_changeuser.setOnClickListener(view -> {
            if (groupMemberListener != null) {
                groupMemberListener.changeUser(from_data);
            }
        });




    }
}
