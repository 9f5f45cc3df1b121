/*
 * Shows a red-packet record list that mixes a RedbagMesBean header with RecordsBean entries in one
 * Object list. The view type comes from each item's runtime class, and that same test picks the
 * holder class at creation and the cast at binding, so the three methods must agree.
 */
package com.norlabex.weishuo.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;
import com.norlabex.weishuo.adapter.viewhold.RedbackListViewhold;
import com.norlabex.weishuo.adapter.viewhold.RedbagTopViewhold;
import com.norlabex.weishuo.bean.RecordsBean;
import com.norlabex.weishuo.bean.RedbagMesBean;

public class RecordRedAdapter extends BaseRecyclerAdapter<Object, View> {



    @Override
    public int getItemViewType(int position) {
        Object data = get(position);
        if (data instanceof RedbagMesBean) {
            return 0;
        } else {
            // A header gets type 0; everything else gets type 1 and is given a
            // RedbackListViewhold.
            return 1;
        }
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new RedbagTopViewhold(parent.getContext());
            default:
                return new RedbackListViewhold(parent.getContext());
        }

    }

    @Override
    protected void onBindView(View holder, Object item, int position) {
        Object data = get(position);
        if (data instanceof RedbagMesBean) {
            RedbagMesBean bean = (RedbagMesBean) item;
            ((RedbagTopViewhold) holder).bind(bean);
        } else {
            // Every non-header item must be a RecordsBean, otherwise this cast throws
            // ClassCastException.
            RecordsBean bean = (RecordsBean) item;
            ((RedbackListViewhold) holder).bind(bean);
        }
    }


}
