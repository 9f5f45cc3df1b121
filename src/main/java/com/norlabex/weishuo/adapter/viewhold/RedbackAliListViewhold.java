/*
 * Shows one received red-packet entry with sender nickname, date and amount, using the shared
 * adapter_redbag_list layout.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.response.ReceiveAlipayResponse;

public class RedbackAliListViewhold extends LinearLayout {
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_money;

    public RedbackAliListViewhold(Context context) {
        super(context);
        init(context,null);
    }

    public RedbackAliListViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_redbag_list, this, true);
        tv_name = inflate.findViewById(R.id.tv_name);
        tv_time = inflate.findViewById(R.id.tv_time);
        tv_money = inflate.findViewById(R.id.tv_money);
    }

    public void bind(ReceiveAlipayResponse.DataBean.DetailsBean.RecordsBean recordsBeans){
        tv_name.setText(recordsBeans.getNickName());
        tv_time.setText(recordsBeans.getDate());
        String money = recordsBeans.getMoney();
        // An empty or null amount shows "0.00" with no unit. Any other value gets the 元 suffix, so
        // "5.20" shows as "5.20元".
        tv_money.setText(TextUtils.isEmpty(money)?"0.00":recordsBeans.getMoney()+"元");
    }
}
