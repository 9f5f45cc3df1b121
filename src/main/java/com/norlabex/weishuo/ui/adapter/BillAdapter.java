/*
 * Binds a two-type bill list. Type 0 is a month header row showing income and expense totals; type
 * 1 is a single bill row with an avatar, remark, time and amount. The header row reports clicks
 * and its laid-out size to the OnPickerListener supplied in the constructor. That listener is
 * called without a null check, so it must not be null if header items are present.
 */
package com.norlabex.weishuo.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.entity.BillEntity;
import com.meis.base.mei.adapter.BaseMultiAdapter;
import com.vondear.rxtool.RxImageTool;

import java.util.ArrayList;

public class BillAdapter extends BaseMultiAdapter<BillEntity> {

    OnPickerListener mListener;

    public BillAdapter(OnPickerListener listener) {
        super(new ArrayList<BillEntity>());
        this.mListener = listener;
        addItemType(0, R.layout.item_red_bag_filter);
        addItemType(1, R.layout.item_red_bg2);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillEntity item) {
        super.convert(helper, item);
        switch (item.getItemType()) {
            case 0:
                helper.itemView.setTag("filter");
                helper.setText(R.id.tv_data, item.yearMonth);
                // An empty or null total is shown as "¥0" rather than a bare currency sign.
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
                // post() defers the size report until after layout. Before layout, getWidth and
                // getHeight would return 0. Every rebind of a header posts another report.
                helper.itemView.post(() -> {
                    mListener.onFilter(helper.itemView.getWidth(), helper.itemView.getHeight());
                });
                break;
            case 1:
                helper.itemView.setTag("item");
                helper.setText(R.id.tv_status, item.remark)
                        .setText(R.id.tv_data, item.createTime)
                        .setText(R.id.tv_money, item.amount);

                ImageView imageView = helper.getView(R.id.iv_head);
                // The image is decoded at 34dp square, with the default avatar shown while loading
                // or when headUrl is empty.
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
