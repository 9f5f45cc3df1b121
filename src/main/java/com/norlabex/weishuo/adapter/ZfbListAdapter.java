/*
 * Supplies plain strings to a recycler list, building a SingleTextViewhold per row from the
 * parent's context and binding the string to it.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.SingleTextViewhold;

public class ZfbListAdapter extends BaseRecyclerAdapter<String,SingleTextViewhold> {
    @Override
    protected SingleTextViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new SingleTextViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(SingleTextViewhold holder, String item, int position) {
        holder.bind(item);
    }

}
