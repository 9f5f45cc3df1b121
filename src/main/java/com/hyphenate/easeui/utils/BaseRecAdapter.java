/*
 * Base for RecyclerView adapters: the list given to the constructor is bound item by item through
 * onHolder, and subclasses build holders in onCreateHolder, typically inflating through
 * getViewByRes. onCreateViewHolder records the parent and its context before delegating. As a
 * result, context and getViewByRes only work once the list has started creating holders.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器基类：子类只写 onCreateHolder 和 onHolder；context 在创建 ViewHolder 时取自列表
 */
public abstract class BaseRecAdapter<T, K extends BaseRecViewHolder> extends RecyclerView.Adapter<K> {
    protected List<T> dataList;
    protected Context context;
    private ViewGroup parent;

    public BaseRecAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so getViewByRes can inflate with the list's layout params; the most recent parent
        // seen wins.
        this.parent = parent;
        context = parent.getContext();
        return onCreateHolder();
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        onHolder(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so nothing is bound.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 按列表的布局参数加载一个条目布局（不加入列表）
     */
    public View getViewByRes(int res) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return LayoutInflater.from(context).inflate(res, parent, false);
    }

    public abstract K onCreateHolder();

    public abstract void onHolder(K holder, T bean, int position);
}
