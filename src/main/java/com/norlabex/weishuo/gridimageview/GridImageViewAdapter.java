/*
 * Callbacks for GridImageView: display is required, the click hooks do nothing by default, and
 * getShowStyle defaults to 0, the editable mode.
 */
package com.norlabex.weishuo.gridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * GridImageView 的图片显示与点击处理
 */
public abstract class GridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T model);

    /**
     * 点了加号格子，dataList 为已选的图片
     */
    protected void onAddClick(Context context, List<T> dataList) {
    }

    /**
     * 删掉一张之后调用，dataList 已不含被删的图片
     */
    protected void onDeleteClick(Context context, List<T> dataList) {
    }

    /**
     * index is the tapped item's position in imgDataList.
     */
    protected void onItemImageClick(Context context, int index, List<T> imgDataList) {
    }

    /**
     * 0：可编辑（带加号格子和删除角标）；其它：只显示
     */
    protected int getShowStyle() {
        return 0;
    }
}
