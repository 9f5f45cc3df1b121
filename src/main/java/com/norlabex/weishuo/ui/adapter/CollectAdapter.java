/*
 * Binds saved ("collected") entries of two kinds into one layout. Type "1" shows text with emoji
 * spans, and type "2" shows a picture loaded from content, which holds the image location. Each
 * row also shows the nickname and creation time. Clicks and long presses are forwarded with the
 * item and its position to the OnLongClickListener given in the constructor.
 */
package com.norlabex.weishuo.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.entity.CollectEntity;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.meis.base.mei.adapter.BaseMultiAdapter;
import com.vondear.rxtool.RxImageTool;

import java.util.ArrayList;

public class CollectAdapter extends BaseMultiAdapter<CollectEntity> {

    OnLongClickListener mListener;

    public CollectAdapter(OnLongClickListener listener) {
        super(new ArrayList<CollectEntity>());
        mListener = listener;
        addItemType(0, R.layout.item_my_collect);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectEntity item) {
        super.convert(helper, item);
        // Text entries hide the picture and show content after EaseSmileUtils turns emoji codes
        // into image spans. setGone with true makes the view visible.
        if (item.type.equals("1")) {
            helper.getView(R.id.iv_pic).setVisibility(View.GONE);
            helper.setGone(R.id.tv_content, true)
                    .setText(R.id.tv_content, EaseSmileUtils.getSmiledText(helper.itemView.getContext(), item.content));
        } else if (item.type.equals("2")) {
            helper.getView(R.id.iv_pic).setVisibility(View.VISIBLE);
            helper.setGone(R.id.tv_content, false);
            Glide.with(helper.itemView.getContext())
                    .load(item.content)
                    .override(RxImageTool.dip2px(90), RxImageTool.dip2px(90))
                    .placeholder(R.mipmap.default_user)
                    .into((ImageView) helper.getView(R.id.iv_pic));
        }
        // Any type other than "1" or "2" skips both branches above. Such a row keeps the picture
        // and text visibility of whatever item was last bound to the recycled view.
        helper.setText(R.id.tv_data, item.nickName + "  " +item.createTime);

        // The long press is consumed, so the click listener does not also fire on release. The
        // position is read at event time and can be -1 if the row was removed.
        helper.itemView.setOnLongClickListener(v -> {
            if (mListener != null) {
                mListener.onLongClick(v, item, helper.getAdapterPosition());
            }
            return true;
        });
        helper.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(v, item, helper.getAdapterPosition());
            }
        });
    }

    public interface OnLongClickListener {
        void onLongClick(View v, CollectEntity item, int position);
        void onClick(View v, CollectEntity item, int position);
    }
}
