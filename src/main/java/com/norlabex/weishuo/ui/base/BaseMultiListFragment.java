/*
 * Narrows the list fragment's adapter to a BaseMultiAdapter, so each subclass must supply one
 * whose rows are MultiItemEntity items.
 */
package com.norlabex.weishuo.ui.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.meis.base.mei.adapter.BaseMultiAdapter;
import com.meis.base.mei.base.BaseListFragment;

/**
 * 分页列表（下拉刷新、上拉加载沿用 BaseListFragment），行按类型用不同布局
 */
public abstract class BaseMultiListFragment<T extends MultiItemEntity> extends BaseListFragment<T> {

    @Override
    protected abstract BaseMultiAdapter<T> getAdapter();
}
