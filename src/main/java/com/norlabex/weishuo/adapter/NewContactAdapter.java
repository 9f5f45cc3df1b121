/*
 * Lists friend applications, each in a NewContactViewhold created from the parent's context. The
 * listener given at construction is passed to every row's bind together with that row's position,
 * so each row receives both the shared listener and its own index.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.NewContactViewhold;
import com.norlabex.weishuo.bean.response.FriendUserApplyListResponse;
import com.norlabex.weishuo.inteface.NewContactListener;

public class NewContactAdapter extends BaseRecyclerAdapter<FriendUserApplyListResponse.DataBean,NewContactViewhold> {
    NewContactListener newContactListener;

    public NewContactAdapter(NewContactListener newContactListener) {
        this.newContactListener = newContactListener;
    }

    @Override
    protected NewContactViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new NewContactViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(NewContactViewhold holder, FriendUserApplyListResponse.DataBean item, int position) {
        holder.bind(item,newContactListener,position);
    }

}
