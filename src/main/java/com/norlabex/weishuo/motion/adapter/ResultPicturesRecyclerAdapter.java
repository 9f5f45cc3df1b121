/*
 * Shows a row of result bitmaps and tracks one selected index, drawn with a white background.
 * Tapping a different picture makes it selected, rebinds all rows and passes its index and bitmap
 * to ShowPicturesFragment.onPictureSelected; tapping the selected one does nothing. The fragment
 * also supplies the Context used to inflate rows.
 */
package com.norlabex.weishuo.motion.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.fragment.ShowPicturesFragment;

import java.util.ArrayList;
import java.util.List;

public class ResultPicturesRecyclerAdapter extends RecyclerView.Adapter<ResultPicturesRecyclerAdapter.ViewHolder> {

    private final ShowPicturesFragment mShowPicturesFragment;
    /**
     * Kept across addImageList, so a previously chosen index such as 2 stays highlighted in the
     * new list.
     */
    private int mSelectedPosition;
    private final List<Bitmap> mImageListData;

    public ResultPicturesRecyclerAdapter(ShowPicturesFragment fragment) {
        mSelectedPosition = 0;
        mImageListData = new ArrayList<>();
        mShowPicturesFragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mShowPicturesFragment.getContext())
                .inflate(R.layout.item_recycler_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int currentPosition) {
        holder.mImageView.setImageBitmap(mImageListData.get(currentPosition));
        holder.mImageView.setBackgroundColor(mSelectedPosition == currentPosition
                ? Color.WHITE
                : Color.TRANSPARENT);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPosition is fixed at bind time, and it stays correct because every change
                // here triggers a full notifyDataSetChanged rebind.
                if (mSelectedPosition != currentPosition) {
                    setSelected(currentPosition);
                    mShowPicturesFragment.onPictureSelected(
                            currentPosition,
                            mImageListData.get(currentPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() { return mImageListData.size(); }

    /**
     * The fragment can also call this to set the highlight without the selection callback firing.
     */
    public void setSelected(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mImageView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.img_result_item);
        }
    }

    /**
     * Replaces the whole list; null or empty input leaves it empty, and both paths refresh every
     * row.
     */
    public void addImageList(List<Bitmap> bitmaps) {
        mImageListData.clear();
        if (null != bitmaps && !bitmaps.isEmpty()) {
            mImageListData.addAll(bitmaps);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }
}
