/*
 * Hooks an adapter implements so a drag helper can report moves and mark rows as selected and
 * cleared.
 */
package com.norlabex.weishuo.motion.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
    void onItemMove(RecyclerView.ViewHolder mViewHolder, int fromPosition, int toPosition);

    void onItemSelect(RecyclerView.ViewHolder mViewHolder);

    void onItemClear(RecyclerView.ViewHolder mViewHolder);
}
