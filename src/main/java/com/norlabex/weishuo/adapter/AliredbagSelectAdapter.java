/*
 * Supplies plain strings to a recycler list, each row built as a SingleTextViewhold from the
 * parent's context and filled by handing that string to the holder's bind.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.SingleTextViewhold;

public class AliredbagSelectAdapter extends BaseRecyclerAdapter<String,SingleTextViewhold> {
    @Override
    protected SingleTextViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new SingleTextViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(SingleTextViewhold holder, String item, int position) {
        holder.bind(item);
    }

}
