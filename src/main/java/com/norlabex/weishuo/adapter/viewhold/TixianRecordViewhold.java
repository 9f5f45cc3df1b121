/*
 * Shows one withdrawal record with target account, amount, time and state text. Every bind sets
 * all four views from a single RecordsBean.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.response.ExtractListResponse;

public class TixianRecordViewhold extends LinearLayout {
    private TextView tv_tixian_bank_name;
    private TextView tv_tixian_money;
    private TextView tv_tixian_time;
    private TextView tv_tixian_state;
    public TixianRecordViewhold(Context context) {
        super(context);
        init(context,null);
    }

    public TixianRecordViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_record_tixian, this, true);
        tv_tixian_bank_name = inflate.findViewById(R.id.tv_tixian_bank_name);
        tv_tixian_money = inflate.findViewById(R.id.tv_tixian_money);
        tv_tixian_time = inflate.findViewById(R.id.tv_tixian_time);
        tv_tixian_state = inflate.findViewById(R.id.tv_tixian_state);
    }

    public void bind(ExtractListResponse.DataBean.RecordsBean recordsBean) {
        // Builds "提现到" plus account type plus the account in parentheses, for example type "X" and
        // account "123" give "提现到X(123)".
        tv_tixian_bank_name.setText("提现到"+recordsBean.getAccountType()+"("+recordsBean.getCashAccount()+")");
        // The cash amount is passed as the format argument of the renminbi string resource, which
        // supplies the surrounding currency text.
        tv_tixian_money.setText(getResources().getString(R.string.renminbi,recordsBean.getCashMoney()));
        tv_tixian_time.setText(recordsBean.getCashTime());
        tv_tixian_state.setText(recordsBean.getState());
    }
}
