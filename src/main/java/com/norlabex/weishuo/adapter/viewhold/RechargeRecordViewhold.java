/*
 * Shows one recharge record as a row with an avatar, remark, amount and time. The avatar always
 * comes from the signed-in user in the UserInfo singleton, not from the record, so every row shows
 * the same picture.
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
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.response.RechargeLogoResponse;
import com.hyphenate.easeui.utils.GlideRoundTransform;

public class RechargeRecordViewhold extends LinearLayout {
    private ImageView iv_head;
    private TextView tv_recharge_state;
    private TextView tv_recharge_money;
    private TextView tv_recharge_time;

    public RechargeRecordViewhold(Context context) {
        super(context);
        init(context,null);
    }

    public RechargeRecordViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    private void init(Context context, AttributeSet attrs){
        // attachToRoot true returns this view, so the lookups search this row's own children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_record_recharge, this, true);
        iv_head = inflate.findViewById(R.id.iv_head);
        tv_recharge_state = inflate.findViewById(R.id.tv_recharge_state);
        tv_recharge_money = inflate.findViewById(R.id.tv_recharge_money);
        tv_recharge_time = inflate.findViewById(R.id.tv_recharge_time);
    }

    /**
     * Called for each record; it sets all four views, so a reused row keeps no text from an
     * earlier record.
     */
    public void bind(RechargeLogoResponse.DataBeanX.DataBean.RecordsBean recordsBean){
        RequestOptions myOptions = new RequestOptions()
                .transform(new GlideRoundTransform(getContext(),10))
                .skipMemoryCache(false)
                .dontAnimate();
        Glide.with(getContext())
                .load(UserInfo.getInstance().getFaceUrl())
                .apply(myOptions)
                .into(iv_head);
        tv_recharge_state.setText(recordsBean.getRemark());
        // The amount gets a leading plus sign, for example a recharge money of 50 shows as "+50".
        tv_recharge_money.setText("+"+recordsBean.getRechargeMoney());
        tv_recharge_time.setText(recordsBean.getRechargeTime());
    }
}
