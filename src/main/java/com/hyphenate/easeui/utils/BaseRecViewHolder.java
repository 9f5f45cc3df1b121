/*
 * Plain ViewHolder required as BaseRecAdapter's holder type bound; it only wraps the item view.
 */
package com.hyphenate.easeui.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * BaseRecAdapter 的 ViewHolder 基类
 */
public class BaseRecViewHolder extends RecyclerView.ViewHolder {
    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
