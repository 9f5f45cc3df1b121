/*
 * Adapter base where a subclass supplies the row View and the bind step, and this class wires
 * holders and clicks. onCreateViewHolder wraps the subclass's view in a RowHolder and sets one
 * click listener per holder. onBindViewHolder casts the stored row back to V and passes it the
 * item from the inherited get(position).
 */
package com.norlabex.weishuo.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每行是一个自定义 View（V）的列表适配器：子类创建行 View 并把数据填进去，点击整行回调 OnItemClickListener
 */
public abstract class BaseRecyclerAdapter<T, V extends View> extends ArrayRecyclerAdapter<T, BaseRecViewHolder> {
    private OnItemClickListener<T> itemClickListener;

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    protected abstract void onBindView(V view, T item, int position);

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public BaseRecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseRecViewHolder holder = new RowHolder(onCreateItemView(parent, viewType));
        holder.itemView.setOnClickListener(v -> {
            // 取点击时的位置，行被增删后也对得上
            int position = holder.getAdapterPosition();
            // NO_POSITION appears when the row was removed or the data changed before the next
            // layout; such a click is ignored.
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, get(position), position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseRecViewHolder holder, int position) {
        // The casts rely on every holder coming from onCreateViewHolder above, so a subclass that
        // overrides it must still return a RowHolder around a V.
        onBindView((V) ((RowHolder) holder).row, get(position), position);
    }

    /** SwipeMenuRecyclerView 会把 itemView 换成包着行的 SwipeMenuLayout，行 View 另外记下 */
    static class RowHolder extends BaseRecViewHolder {
        final View row;

        RowHolder(View row) {
            super(row);
            this.row = row;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }
}
