package com.norlabex.weishuo.inteface;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Class: 长按监听
 */

public interface OnItemLongClickListener {

    /**
     * Item的长按操作
     *
     * @param viewHolder
     * @param position   参数的角标
     * @param view
     */
    void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position, View view);
}
