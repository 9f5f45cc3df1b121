/*
 * Shows each ReportBean's content in a report item row and passes the tapped item to the listener
 * supplied at construction.
 */
package com.norlabex.weishuo.ui.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.ReportBean;
import com.meis.base.mei.adapter.MeiBaseAdapter;

public class UserReportAdapter extends MeiBaseAdapter<ReportBean>{



    private  OnClickrListener listener;

    public interface OnClickrListener{
        void onItemClick(ReportBean reportBean);
    }

    public UserReportAdapter(OnClickrListener listener) {
        super(R.layout.report_item_layout);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, ReportBean item) {
        holder.setText(R.id.textview_tv,item.content);
        // The click handler is set again on each bind, so a recycled row always reports the item
        // it currently shows.
        holder.itemView.setOnClickListener(v->{
            listener.onItemClick(item);
        });
    }


}
