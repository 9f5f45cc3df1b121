/*
 * Header view for the red-packet summary, showing the total amount, the received and best-luck
 * counts, and the current user's avatar. All data comes from one RedbagMesBean per bind, except
 * the avatar, which is read from the UserInfo singleton.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.RedbagMesBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.hyphenate.easeui.utils.GlideRoundTransform;

public class RedbagTopViewhold extends LinearLayout {
    private ImageView iv_head;
    private TextView tv_redbg_money;
    private TextView tv_getredbagcount;
    private TextView tv_bestbagcount;
    private RelativeLayout rl_get;
    private RelativeLayout rl_best;

    public RedbagTopViewhold(Context context) {
        super(context);
        init(context,null);
    }

    public RedbagTopViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // The two RelativeLayouts wrap each count together with its label, so hiding one hides the
        // whole section.
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_redbag_top, this, true);
        iv_head = inflate.findViewById(R.id.iv_head);
        tv_redbg_money = inflate.findViewById(R.id.tv_redbg_money);
        tv_getredbagcount = inflate.findViewById(R.id.tv_getredbagcount);
        tv_bestbagcount = inflate.findViewById(R.id.tv_bestbagcount);
        rl_get = inflate.findViewById(R.id.rl_get);
        rl_best = inflate.findViewById(R.id.rl_best);
    }
    /**
     * Each count section is shown when the bean has that count and hidden when it is empty, so a
     * later bind of the same view shows it again.
     */
    public void bind(RedbagMesBean redbagMesBean){
        // The total always gets the 元 suffix, for example "12.5" shows as "12.5元".
        tv_redbg_money.setText(redbagMesBean.getAllMoney()+"元");
        rl_get.setVisibility(TextUtils.isEmpty(redbagMesBean.getReceiveCount()) ? GONE : VISIBLE);
        rl_best.setVisibility(TextUtils.isEmpty(redbagMesBean.getIsBestCount()) ? GONE : VISIBLE);

        // The counts are set even when their sections are hidden, so a hidden section still holds
        // the empty value.
        tv_getredbagcount.setText(redbagMesBean.getReceiveCount());
        tv_bestbagcount.setText(redbagMesBean.getIsBestCount());

        // Same rounded options as the other row views here: argument 10, memory cache allowed, no
        // animation.
        RequestOptions myOptions = new RequestOptions()
                .transform(new GlideRoundTransform(getContext(),10))
                .skipMemoryCache(false)
                .dontAnimate();
        Glide.with(getContext())
            .load(UserInfo.getInstance().getFaceUrl())
            .apply(myOptions)
            .into(iv_head);
    }
}
