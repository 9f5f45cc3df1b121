/*
 * Lists recharge log records, the nested RecordsBean entries of a RechargeLogoResponse. One
 * RechargeRecordViewhold is created per record from the parent's context and bound with that
 * record.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.RechargeRecordViewhold;
import com.norlabex.weishuo.bean.response.RechargeLogoResponse;

public class RechargeRecordAdapter extends BaseRecyclerAdapter<RechargeLogoResponse.DataBeanX.DataBean.RecordsBean
        , RechargeRecordViewhold> {
    @Override
    protected RechargeRecordViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new RechargeRecordViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(RechargeRecordViewhold holder, RechargeLogoResponse.DataBeanX.DataBean.RecordsBean item, int position) {
        holder.bind(item);
    }

}
