/*
 * Shows the user's bank entries in a recycler list, one BanklistViewhold per entry built from the
 * parent's context and bound with the whole DataBean.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.BanklistViewhold;
import com.norlabex.weishuo.bean.response.UserBankListResponse;

public class MyBankListAdapter extends BaseRecyclerAdapter<UserBankListResponse.DataBean,BanklistViewhold> {
    @Override
    protected BanklistViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new BanklistViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(BanklistViewhold holder, UserBankListResponse.DataBean item, int position) {
        holder.bind(item);
    }
}
