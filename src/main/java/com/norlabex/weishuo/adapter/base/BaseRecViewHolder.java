/*
 * A concrete view holder that only wraps the given item view and adds no fields.
 */
package com.norlabex.weishuo.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {
    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
