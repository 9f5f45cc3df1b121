/*
 * Lists group members, handing each GroupMemberViewhold the owner's identifier, the change-owner
 * flag and the listener so the row can render and react by itself. getItemViewType compares owner
 * with each member's telephone: 2 for the owner, 0 for muted members, 1 for the rest. Every type
 * gets the same holder class, so the types only keep recycled rows apart.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.GroupMemberViewhold;
import com.norlabex.weishuo.bean.GroupUserListBean;
import com.norlabex.weishuo.inteface.GroupMemberListener;

public class GroupMemberAdapter extends BaseRecyclerAdapter<GroupUserListBean,GroupMemberViewhold> {
    private String owner;
    private boolean changeOwner;

    private GroupMemberListener groupMemberListener;

    public GroupMemberAdapter(String owner) {
        this.owner = owner;
    }

    public GroupMemberAdapter(String owner, boolean changeOwner, GroupMemberListener groupMemberListener) {
        this.owner = owner;
        this.changeOwner = changeOwner;
        this.groupMemberListener = groupMemberListener;
    }

    /**
     * Redraws every row, because both the owner row's type and each row's binding depend on this
     * value.
     */
    public void setOwner(String owner) {
        this.owner = owner;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        GroupUserListBean bean = get(position);
        // owner must not be null, since equals is called on it.
        if (owner.equals(bean.getTelephone())) {
            return 2;
        } else if (bean.isMute()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected GroupMemberViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new GroupMemberViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(GroupMemberViewhold holder, GroupUserListBean item, int position) {
        holder.bind(item,owner,changeOwner,groupMemberListener);
    }



}
