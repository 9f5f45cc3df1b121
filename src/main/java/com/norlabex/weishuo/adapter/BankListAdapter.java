/*
 * Lists a user's bank entries in a recycler view, one SingleTextViewhold per entry created from
 * the parent's context; the holder's bind receives the whole DataBean rather than a string.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.SingleTextViewhold;
import com.norlabex.weishuo.bean.response.UserBankListResponse;

public class BankListAdapter extends BaseRecyclerAdapter<UserBankListResponse.DataBean,SingleTextViewhold> {
    @Override
    protected SingleTextViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new SingleTextViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(SingleTextViewhold holder, UserBankListResponse.DataBean item, int position) {
        holder.bind(item);
    }

}
