// Stand-in for the meis base kit's BaseMultiAdapter: a MeiBaseAdapter whose rows take the layout of
// their item type (addItemType).
package com.meis.base.mei.adapter;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiAdapter<T extends MultiItemEntity> extends MeiBaseAdapter<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDataItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
    }
}
