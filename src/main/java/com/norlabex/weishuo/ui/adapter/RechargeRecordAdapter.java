/*
 * Shows either recharge records or withdrawal records; the mode is fixed by the constructor's type
 * argument. The mode decides which money and time fields are shown, how the description is built,
 * and whether a withdrawal state label appears. A row click passes the record's id to a listener
 * set through setOnItemClickListener.
 */
package com.norlabex.weishuo.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.entity.RechargeRedPadRecord;
import com.meis.base.mei.adapter.MeiBaseAdapter;

import java.util.ArrayList;

public class RechargeRecordAdapter extends MeiBaseAdapter<RechargeRedPadRecord> {
    /**
     * true only when the constructor received type 1. Any other type selects recharge mode.
     */
    public boolean isWithDraw;
    OnItemClickListener mListener;

    public RechargeRecordAdapter(int type) {
        super(R.layout.adapter_record_recharge2, new ArrayList<>());
        isWithDraw = type == 1;
    }

    @Override
    protected void convert(BaseViewHolder helper, RechargeRedPadRecord item) {
        // The divider is shown for every row but the last. Example: with 3 records, positions 0
        // and 1 show view_line, and position 2 hides it.
        helper.setText(R.id.tv_recharge_state, getRemark(item))
                .setText(R.id.tv_recharge_money, isWithDraw ? item.cashMoney : item.rechargeMoney)
                .setText(R.id.tv_recharge_time, isWithDraw ? item.cashTime : item.rechargeTime)
                .setGone(R.id.view_line, helper.getAdapterPosition() != getData().size() - 1)
                .setGone(R.id.tv_state, isWithDraw);

        if (isWithDraw) {
            helper.setText(R.id.tv_state, getState(item.state));
        }

        helper.itemView.setOnClickListener(v -> {
            // Clicks before a listener is set are ignored.
            if (mListener != null) mListener.onClick(v, item.id);
        });
    }

    private String getRemark(RechargeRedPadRecord item) {
        if (isWithDraw) {
            // Withdrawal description combines accountType and cashAccount, for example "提现到" +
            // type + "尾数（" + account + ")".
            return "提现到" + item.accountType + "尾数（" + item.cashAccount + ")";
        }
         return item.remark;
    }

    /**
     * State codes: "0" is under review, "1" is withdrawn, "2" is rejected and "3" is approved.
     * Empty or null gives "", and any other code falls back to the under-review text.
     */
    private String getState(String state) {
        if (TextUtils.isEmpty(state)) return "";
        switch (state) {
            case "0":
                return "审核中";
            case "1":
                return "提现成功";
            case "2":
                return "拒绝";
            case "3":
                return "审核成功";
        }
        return "审核中";
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View v, String id);
    }
}
