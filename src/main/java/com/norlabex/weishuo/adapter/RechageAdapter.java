/*
 * Shows recharge amount choices, binding each RechargeMoneyBean to a SingleTextViewhold created
 * from the parent's context; the holder's bind takes the bean itself rather than a string.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.SingleTextViewhold;
import com.norlabex.weishuo.bean.RechargeMoneyBean;

public class RechageAdapter extends BaseRecyclerAdapter<RechargeMoneyBean, SingleTextViewhold> {
    @Override
    protected SingleTextViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new SingleTextViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(SingleTextViewhold holder, RechargeMoneyBean item, int position) {
        holder.bind(item);
    }


}
