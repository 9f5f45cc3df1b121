// Stand-in for the meis base kit's MeiBaseAdapter: a RecyclerView adapter over a list, one row layout,
// rows bound by the subclass's convert, with optional header views above the rows.
package com.meis.base.mei.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MeiBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    private final int layoutResId;
    private final List<T> data;
    private final List<View> headers = new ArrayList<>();
    private static final int HEADER_TYPE = -1000;

    public MeiBaseAdapter(int layoutResId) {
        this(layoutResId, new ArrayList<T>());
    }

    public MeiBaseAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the rows. */
    public void setNewData(Collection<? extends T> rows) {
        data.clear();
        data.addAll(rows);
        notifyDataSetChanged();
    }

    /** Appends rows. */
    public void addData(Collection<? extends T> rows) {
        int start = data.size();
        data.addAll(rows);
        notifyItemRangeInserted(start, rows.size());
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        headers.clear();
        notifyDataSetChanged();
    }

    /** The view type of a data row (position counted without headers). */
    protected int getDataItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        return position < headers.size() ? HEADER_TYPE - position : getDataItemViewType(position - headers.size());
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType <= HEADER_TYPE) return new BaseViewHolder(headers.get(HEADER_TYPE - viewType));
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position >= headers.size()) convert(holder, data.get(position - headers.size()));
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size();
    }

    protected abstract void convert(BaseViewHolder helper, T item);
}
