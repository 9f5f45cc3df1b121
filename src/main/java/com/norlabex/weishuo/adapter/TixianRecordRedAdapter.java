/*
 * Lists the RecordsBean entries of an ExtractListResponse, one TixianRecordViewhold per record
 * created from the parent's context and bound with the record itself.
 */
package com.norlabex.weishuo.adapter;

import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.TixianRecordViewhold;
import com.norlabex.weishuo.bean.response.ExtractListResponse;

public class TixianRecordRedAdapter extends BaseRecyclerAdapter<ExtractListResponse.DataBean.RecordsBean, TixianRecordViewhold> {
    @Override
    protected TixianRecordViewhold onCreateItemView(ViewGroup parent, int viewType) {
        return new TixianRecordViewhold(parent.getContext());
    }

    @Override
    protected void onBindView(TixianRecordViewhold holder, ExtractListResponse.DataBean.RecordsBean item, int position) {
        holder.bind(item);
    }
}
