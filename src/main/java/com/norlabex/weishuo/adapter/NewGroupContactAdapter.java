/*
 * Lists InviteMessage entries, each in a NewGroupContactViewhold created from the parent's
 * context. The listener given at construction is passed to every row's bind along with the row
 * position, so all rows share one listener and each also gets its own index.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.NewGroupContactViewhold;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.inteface.NewContactListener;

public class NewGroupContactAdapter extends BaseRecyclerAdapter<InviteMessage, NewGroupContactViewhold> {
    NewContactListener newContactListener;

    public NewGroupContactAdapter(NewContactListener newContactListener) {
        this.newContactListener = newContactListener;
    }

    @Override
    protected NewGroupContactViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new NewGroupContactViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(NewGroupContactViewhold holder, InviteMessage item, int position) {
        holder.bind(item, newContactListener, position);
    }
}
