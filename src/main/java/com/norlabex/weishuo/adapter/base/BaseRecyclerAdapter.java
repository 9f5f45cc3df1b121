package com.norlabex.weishuo.adapter.base;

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
        final BaseRecViewHolder holder = new BaseRecViewHolder(onCreateItemView(parent, viewType));
        holder.itemView.setOnClickListener(v -> {
            // 取点击时的位置，行被增删后也对得上
            int position = holder.getAdapterPosition();
            if (itemClickListener != null && position != -1) {
                itemClickListener.onItemClick(v, get(position), position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseRecViewHolder holder, int position) {
        onBindView((V) holder.itemView, get(position), position);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }
}
