/*
 * Shows one red-packet record using the same adapter_redbag_list layout and view ids as the Alipay
 * list row, but fed from RecordsBean.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.RecordsBean;

public class RedbackListViewhold extends LinearLayout {

    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_money;

    public RedbackListViewhold(Context context) {
        super(context);
        init(context,null);
    }

    public RedbackListViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_redbag_list, this, true);
        tv_name = inflate.findViewById(R.id.tv_name);
        tv_time = inflate.findViewById(R.id.tv_time);
        tv_money = inflate.findViewById(R.id.tv_money);
    }

    public void bind(RecordsBean recordsBeans){
        tv_name.setText(recordsBeans.getNickName());
        tv_time.setText(recordsBeans.getDateTime());
        // The amount is joined with the 元 suffix, so "8.88" shows as "8.88元".
        tv_money.setText(recordsBeans.getMoney()+"元");
    }
}
