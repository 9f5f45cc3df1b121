/*
 * Shows a red-packet record list that mixes a RedbagMesBean header with ReceiveAlipayResponse
 * record entries in one Object list. Each position's view type comes from the runtime class of its
 * item. The same test picks both the holder class in onCreateItemView and the cast in onBindView,
 * so the two must stay in step.
 */
package com.norlabex.weishuo.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.RedbackAliListViewhold;
import com.norlabex.weishuo.adapter.viewhold.RedbagTopViewhold;
import com.norlabex.weishuo.bean.RedbagMesBean;
import com.norlabex.weishuo.bean.response.ReceiveAlipayResponse;

public class RecordAlipayRedAdapter extends BaseRecyclerAdapter<Object,View> {



    @Override
    public int getItemViewType(int position) {
        Object data = get(position);
        if (data instanceof RedbagMesBean) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:
                return new RedbagTopViewhold(parent.getContext());
            default:
                return new RedbackAliListViewhold(parent.getContext());
        }

    }

    @Override
    protected void onBindView(View holder, Object item, int position) {
        // Re-reads the item by position for the type test; the item parameter is then cast, so
        // both must refer to the same entry.
        Object data = get(position);
        if (data instanceof RedbagMesBean) {
            RedbagMesBean bean = (RedbagMesBean) item;
            ((RedbagTopViewhold)holder).bind(bean);
        } else {
            ReceiveAlipayResponse.DataBean.DetailsBean.RecordsBean bean = (ReceiveAlipayResponse.DataBean.DetailsBean.RecordsBean) item;
            ((RedbackAliListViewhold)holder).bind(bean);
        }
    }

}
