/*
 * Reuses one layout with two text views for several kinds of single-line rows. Each bind shows
 * exactly one view and hides the other, so a reused row never shows both. The bank and
 * plain-string binds use tv_time, while the recharge-amount bind uses tv_Des with selected or
 * unselected styling.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.RechargeMoneyBean;
import com.norlabex.weishuo.bean.response.UserBankListResponse;

public class SingleTextViewhold extends LinearLayout {
    private TextView tv_time;
    private TextView tv_Des;

    public SingleTextViewhold(Context context) {
        super(context);
        init(context,null);
    }

    public SingleTextViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_singletext, this, true);
        // Since inflate returned this view, these are this view's own params, which are null until
        // a parent has set them.
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Full width is forced whether the params were found or created, so a parent adding this
        // view without its own params keeps it full width.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        inflate.setLayoutParams(layoutParams);

        tv_time = inflate.findViewById(R.id.tv_time);
        tv_Des = inflate.findViewById(R.id.tv_Des);
    }

    public void bind(UserBankListResponse.DataBean dataBean){
        // Combines bank name and last four digits, for example a bank with last four "1234" shows
        // as name followed by "(1234)".
        tv_time.setText(dataBean.getBankName()+"("+dataBean.getBankEndFourNumber()+")");
        tv_Des.setVisibility(GONE);
        tv_time.setVisibility(VISIBLE);
    }

    public void bind(String str){
        tv_time.setText(str);
        tv_Des.setVisibility(GONE);
        tv_time.setVisibility(VISIBLE);
    }

    public void bind(RechargeMoneyBean rechargeMoneyBean){
        tv_Des.setText(rechargeMoneyBean.getRechargeMoneyName());
        tv_Des.setVisibility(VISIBLE);
        tv_time.setVisibility(GONE);
        // Both branches set the text colour and background, so a reused row never keeps the
        // styling of its previous selection state.
        if (rechargeMoneyBean.isSelect()) {
            tv_Des.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_Des.setBackground(getResources().getDrawable(R.drawable.shape_angle_bg_primdark_5dp));
        }else {
            tv_Des.setTextColor(getResources().getColor(R.color.color_0a0a0a));
            tv_Des.setBackground(getResources().getDrawable(R.drawable.shape_white_5dp));
        }
    }
}
