/*
 * Row view for one bank card. init inflates the card layout into this LinearLayout and caches its
 * text and image views, and bind then fills them from one bank list entry. The card number is
 * masked down to its last four characters, and the logo loads through Glide as a circle.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.response.UserBankListResponse;
import com.vondear.rxtool.RxImageTool;

public class BanklistViewhold extends LinearLayout {

    private ImageView iv_logo;
    private TextView tv_bank_name, tv_bank_type, tv_card_num;

    public BanklistViewhold(Context context) {
        super(context);
        init(context, null);
    }

    public BanklistViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.adapter_bankcard, this, true);
        tv_bank_name = root.findViewById(R.id.tv_bank_name);
        tv_bank_type = root.findViewById(R.id.tv_bank_type);
        tv_card_num = root.findViewById(R.id.tv_card_num);
        iv_logo = root.findViewById(R.id.iv_logo);
    }

    public void bind(UserBankListResponse.DataBean dataBean) {
        tv_bank_name.setText(dataBean.getBankName());
        tv_bank_type.setText(dataBean.getBankType());
        // A number longer than four characters keeps only its last four after the asterisk prefix,
        // so 6222001234 shows as **** **** ****1234; a null or shorter number is shown unchanged.
        if (dataBean.getBankNo() != null && dataBean.getBankNo().length() > 4) {
            tv_card_num.setText("**** **** ****" + dataBean.getBankNo().substring(dataBean.getBankNo().length() - 4));
        } else {
            tv_card_num.setText(dataBean.getBankNo());
        }

        // The logo is cropped to a circle and sized to 45dp square in pixels, with the default
        // user image shown until it loads.
        RequestOptions options = RequestOptions.circleCropTransform();

        Glide.with(iv_logo.getContext())
                .load(dataBean.logo).apply(options)
                .override(RxImageTool.dip2px(45), RxImageTool.dip2px(45))
                .placeholder(R.mipmap.default_user)
                .into(iv_logo);

    }
}
