/*
 * Custom ViewGroup that rebuilds its children from imgDataList and the adapter whenever the data
 * or adapter is set or an image is deleted. It makes one cell per item, then an add cell while
 * editable and under six items. onMeasure sizes every child as a square, three per row with fixed
 * spacing, and onLayout places the children in reading order. The adapter does the image display
 * and click handling; nothing shows until an adapter is set.
 */
package com.norlabex.weishuo.gridimageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：每行 3 张正方形格子；可编辑时末尾有加号格子（满 6 张不再显示），每张右上角可删除
 */
public class GridImageView<T> extends ViewGroup {
    private static final int COLUMNS = 3;
    /**
     * Only hides the add cell; all items passed to setImageData are shown.
     */
    private static final int MAX_COUNT = 6;
    private final int spacing;
    private final List<T> imgDataList = new ArrayList<>();
    private GridImageViewAdapter<T> adapter;

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, e.g. 24px at density 3; it also sizes the delete badge.
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(GridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
        refresh();
    }

    public List<T> getImgDataList() {
        // Returns the live list, not a copy; changing it directly does not refresh the views.
        return imgDataList;
    }

    /**
     * @param isReplace true 替换现有图片，false 追加在后面
     */
    public void setImageData(List<T> list, boolean isReplace) {
        if (isReplace) {
            imgDataList.clear();
        }
        // A null list with isReplace true just clears the images.
        if (list != null) {
            imgDataList.addAll(list);
        }
        refresh();
    }

    /**
     * Read on each refresh, so a change of style shows only after the next refresh.
     */
    private boolean editable() {
        return adapter != null && adapter.getShowStyle() == 0;
    }

    private void refresh() {
        // Children are rebuilt from scratch rather than reused.
        removeAllViews();
        // With no adapter the view stays empty even when data is set; a later setAdapter draws it.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < imgDataList.size(); i++) {
            addView(createImageCell(i));
        }
        // E.g. 4 items in editable mode give 5 cells, and 6 items give 6 cells with no add cell.
        if (editable() && imgDataList.size() < MAX_COUNT) {
            TextView add = new TextView(getContext());
            add.setText("+");
            add.setTextSize(32);
            add.setGravity(Gravity.CENTER);
            add.setTextColor(Color.GRAY);
            add.setBackgroundColor(Color.parseColor("#F5F5F5"));
            // The adapter gets the live list; anything it adds shows only after setImageData or
            // another refresh.
            add.setOnClickListener(v -> adapter.onAddClick(getContext(), imgDataList));
            addView(add);
        }
    }

    private View createImageCell(int index) {
        FrameLayout cell = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adapter.onDisplayImage(getContext(), imageView, imgDataList.get(index));
        // index is captured when the cell is built and stays correct because every deletion
        // rebuilds all cells.
        imageView.setOnClickListener(v -> adapter.onItemImageClick(getContext(), index, imgDataList));
        cell.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (editable()) {
            TextView delete = new TextView(getContext());
            delete.setText("×");
            delete.setGravity(Gravity.CENTER);
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(Color.parseColor("#99000000"));
            delete.setOnClickListener(v -> {
                // Removes by position, then rebuilds so later cells get their shifted indexes;
                // only then is the adapter told, with the list already missing the item.
                imgDataList.remove(index);
                refresh();
                adapter.onDeleteClick(getContext(), imgDataList);
            });
            // Square badge three spacings wide, i.e. 24dp.
            int size = spacing * 3;
            cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        return cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // At width 1080px with no padding and 24px spacing: (1080 - 48) / 3 = 344px per cell.
        // Pixels lost to integer division stay empty at the right.
        int cellSize = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
        // Clamped so that too narrow a width gives zero-size cells instead of a negative size.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cellSize, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Ceiling division: 7 children give 3 rows, and 0 children give 0 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        // Spacing only between rows, e.g. 3 rows of 344px with 24px spacing: 344*3 + 48 = 1080.
        int height = getPaddingTop() + getPaddingBottom() + rows * cellSize + Math.max(rows - 1, 0) * spacing;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child has the same square size from onMeasure.
            int size = child.getMeasuredWidth();
            // Child 4 lands in column 1, row 1: left = 1 * (344 + 24) = 368.
            int left = getPaddingLeft() + (i % COLUMNS) * (size + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (size + spacing);
            child.layout(left, top, left + size, top + size);
        }
    }
}
