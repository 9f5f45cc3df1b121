/*
 * Binds a two-type red-packet list. Type 0 is a month header with income and expense totals; type
 * 1 is one red packet with the sender's avatar, nickname, time and amount. The header forwards
 * clicks and its laid-out size to the OnPickerListener passed to the constructor. That listener is
 * called without a null check, so header items need a non-null listener.
 */
package com.norlabex.weishuo.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.entity.RedBagBean;
import com.meis.base.mei.adapter.BaseMultiAdapter;
import com.vondear.rxtool.RxImageTool;

import java.util.ArrayList;

public class RedBagAdapter extends BaseMultiAdapter<RedBagBean> {

    OnPickerListener mListener;

    public RedBagAdapter(OnPickerListener listener) {
        super(new ArrayList<RedBagBean>());
        this.mListener = listener;
        addItemType(0, R.layout.item_red_bag_filter);
        addItemType(1, R.layout.item_red_bg);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedBagBean item) {
        super.convert(helper, item);
        switch (item.getItemType()) {
            case 0:
                helper.itemView.setTag("filter");
                helper.setText(R.id.tv_data, item.yearMonth);
                // setVisible(false) makes the statistics block invisible rather than gone, so it
                // still takes up space in the header.
                helper.setVisible(R.id.layout_statistics, false);
                // Null or empty totals show as "¥0".
                if (TextUtils.isEmpty(item.income)) {
                    helper.setText(R.id.tv_income, "收入 ¥0");
                } else {
                    helper.setText(R.id.tv_income, "收入 ¥" + item.income);
                }
                if (TextUtils.isEmpty(item.expenses)) {
                    helper.setText(R.id.tv_expend, "支出 ¥0");
                } else {
                    helper.setText(R.id.tv_expend, "支出 ¥" + item.expenses);
                }
                helper.itemView.setOnClickListener(v -> mListener.onPicker());
                // The size is read in a posted Runnable so the view has been laid out. Each header
                // rebind posts a fresh report.
                helper.itemView.post(() -> {
                    mListener.onFilter(helper.itemView.getWidth(), helper.itemView.getHeight());
                });
                break;
            case 1:
                helper.itemView.setTag("item");
                helper.setText(R.id.tv_status, item.nickName)
                        .setText(R.id.tv_data, item.dateTime)
                        .setText(R.id.tv_money, item.money);

                ImageView imageView = helper.getView(R.id.iv_head);
                // The avatar is decoded at 34dp square, with the default avatar used as the
                // placeholder.
                Glide.with(imageView.getContext())
                        .load(item.headUrl)
                        .override(RxImageTool.dip2px(34), RxImageTool.dip2px(34))
                        .placeholder(R.mipmap.default_user)
                        .into(imageView);
                break;
        }
    }

    public interface OnPickerListener {
        void onPicker();

        void onFilter(int width, int height);
    }
}
