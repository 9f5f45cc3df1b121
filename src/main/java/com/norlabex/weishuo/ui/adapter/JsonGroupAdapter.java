/*
 * Lists new-friend or join requests, each with a rounded avatar and a nickname. A verify label's
 * text, colour and background are chosen by the request's status code.
 */
package com.norlabex.weishuo.ui.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.entity.NewFriendEntity;
import com.hyphenate.easeui.utils.GlideRoundTransform;
import com.meis.base.mei.adapter.MeiBaseAdapter;

public class JsonGroupAdapter extends MeiBaseAdapter<NewFriendEntity> {


    public JsonGroupAdapter() {
        super(R.layout.item_json_group);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewFriendEntity item) {
        // GlideRoundTransform is given 10 as its corner argument. Animation is disabled so
        // recycled rows do not fade in a reused image.
        RequestOptions options = new RequestOptions()
                .transform(new GlideRoundTransform(mContext, 10))
                .skipMemoryCache(false)
                .dontAnimate();
        Glide.with(mContext).load(item.headUrl).apply(options).into((ImageView) helper.getView(R.id.iv_header));
        // The fixed content text is set and then hidden with setGone(false), so it never shows.
        helper.setText(R.id.tv_status, item.nickname)
                .setText(R.id.tv_group_content, "互关一下啊")
                .setGone(R.id.tv_group_content, false);

        TextView verify = helper.getView(R.id.tv_verify);
        String status = item.status;
        // Status "0" is the only actionable state; it gets the primary colour and the bordered
        // shape.
        if ("0".equals(status)) {
            verify.setText("通过验证");
            verify.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            verify.setBackgroundResource(R.drawable.json_group_verify_shape);
        } else if ("1".equals(status)) {
            verify.setText("已添加");
            verify.setTextColor(Color.parseColor("#999999"));
            // setBackgroundResource(0) removes any shape left from a recycled status-"0" row. A
            // status outside "0" to "3" changes nothing, so the row keeps the previous binding's
            // label.
            verify.setBackgroundResource(0);
        } else if ("2".equals(status)) {
            verify.setText("已拒绝");
            verify.setTextColor(Color.parseColor("#999999"));
            verify.setBackgroundResource(0);
        } else if ("3".equals(status)) {
            verify.setText("已过期");
            verify.setTextColor(Color.parseColor("#999999"));
            verify.setBackgroundResource(0);
        }
    }
}
