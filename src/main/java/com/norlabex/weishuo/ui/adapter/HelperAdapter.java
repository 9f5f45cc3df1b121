/*
 * Binds notification rows, each with a type title, time, amount and text. Under these sit up to
 * four detail lines taken from messagesList. Each detail line is a fixed type_layoutN block whose
 * tv_left_title and tv_type views are filled from messagesList entry N.
 */
package com.norlabex.weishuo.ui.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.entity.HelperEntity;
import com.meis.base.mei.adapter.MeiBaseAdapter;

public class HelperAdapter extends MeiBaseAdapter<HelperEntity> {

    public HelperAdapter() {
        super(R.layout.item_helper);
    }

    @Override
    protected void convert(BaseViewHolder helper, HelperEntity item) {
        // getType turns the item's type code into the row title. Unknown codes give an empty
        // title.
        helper.setText(R.id.tv_status, getType(item.type))
                .setText(R.id.tv_data, item.completeTime)
                .setText(R.id.tv_money, item.amount)
                .setText(R.id.tv_sub_name, item.messageText);
        // A null or empty list hides all four detail blocks, so a recycled view shows no stale
        // details.
        if (item.messagesList == null || item.messagesList.isEmpty()) {
            helper.setGone(R.id.type_layout0, false);
            helper.setGone(R.id.type_layout1, false);
            helper.setGone(R.id.type_layout2, false);
            helper.setGone(R.id.type_layout3, false);
        } else if (item.messagesList.size() == 1) {
            helper.setGone(R.id.type_layout0, true);
            helper.setGone(R.id.type_layout1, false);
            helper.setGone(R.id.type_layout2, false);
            helper.setGone(R.id.type_layout3, false);
            helper.setText(R.id.tv_left_title, item.messagesList.get(0).type);
            helper.setText(R.id.tv_type0, item.messagesList.get(0).message);
        } else if (item.messagesList.size() == 2) {
            helper.setGone(R.id.type_layout0, true);
            helper.setGone(R.id.type_layout1, true);
            helper.setGone(R.id.type_layout2, false);
            helper.setGone(R.id.type_layout3, false);
            helper.setText(R.id.tv_left_title, item.messagesList.get(0).type);
            helper.setText(R.id.tv_type0, item.messagesList.get(0).message);
            helper.setText(R.id.tv_left_title1, item.messagesList.get(1).type);
            helper.setText(R.id.tv_type1, item.messagesList.get(1).message);
        } else if (item.messagesList.size() == 3) {
            helper.setGone(R.id.type_layout0, true);
            helper.setGone(R.id.type_layout1, true);
            helper.setGone(R.id.type_layout2, true);
            helper.setGone(R.id.type_layout3, false);
            helper.setText(R.id.tv_left_title, item.messagesList.get(0).type);
            helper.setText(R.id.tv_type0, item.messagesList.get(0).message);
            helper.setText(R.id.tv_left_title1, item.messagesList.get(1).type);
            helper.setText(R.id.tv_type1, item.messagesList.get(1).message);
            helper.setText(R.id.tv_left_title2, item.messagesList.get(2).type);
            helper.setText(R.id.tv_type2, item.messagesList.get(2).message);
        } else if (item.messagesList.size() == 4) {
            helper.setGone(R.id.type_layout0, true);
            helper.setGone(R.id.type_layout1, true);
            helper.setGone(R.id.type_layout2, true);
            helper.setGone(R.id.type_layout3, true);
            helper.setText(R.id.tv_left_title, item.messagesList.get(0).type);
            helper.setText(R.id.tv_type0, item.messagesList.get(0).message);
            helper.setText(R.id.tv_left_title1, item.messagesList.get(1).type);
            helper.setText(R.id.tv_type1, item.messagesList.get(1).message);
            helper.setText(R.id.tv_left_title2, item.messagesList.get(2).type);
            helper.setText(R.id.tv_type2, item.messagesList.get(2).message);
            helper.setText(R.id.tv_left_title3, item.messagesList.get(3).type);
            helper.setText(R.id.tv_type3, item.messagesList.get(3).message);
        }
    }

    /**
     * Code table: "1" is a red-packet refund notice, "2" a withdrawal request, "3" a successful
     * withdrawal, "4" a failed withdrawal and "5" a successful top-up. Any other code returns "".
     */
    private String getType(String type) {
        switch (type) {
            case "1":
                //红包退还
                return "红包退还通知";
            case "2":
                //申请提现
                return "申请提现";
            case "3":
                //提现成功
                return "提现成功";
            case "4":
                //提现失败
                return "提现失败";
            case "5":
                //充值成功
                return "充值成功通知";
        }
        return "";
    }
}
