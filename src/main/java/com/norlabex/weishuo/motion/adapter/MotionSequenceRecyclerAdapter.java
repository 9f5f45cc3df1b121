/*
 * Shows an editable, ordered list of motion codes, one row per motion, with its localized name, a
 * prefix delete icon and a suffix icon. The owner changes the list through addMotion,
 * removeAndAddSequence, updateMotion and deleteMotion, each of which rebinds every row. The owner
 * hears about taps on the delete icon and about drag reorders through RecyclerOperationListener.
 * Drag events arrive through the ItemTouchHelperAdapter methods, which swap entries in place.
 */
package com.norlabex.weishuo.motion.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.util.MotionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MotionSequenceRecyclerAdapter
        extends
        RecyclerView.Adapter<MotionSequenceRecyclerAdapter.ViewHolder>
        implements
        ItemTouchHelperAdapter {
    private Context mContext;
    private int mPrefixImageResource;
    private int mLastOneImageResource;
    private boolean mPrefixImageEnable;
    private int mSuffixImageResource;
    private boolean mSuffixImageEnable;
    /**
     * When false, the prefix icon of a lone remaining row is disabled so that the last motion
     * cannot be tapped for deletion; the default of true keeps it enabled.
     */
    private boolean mLastOneEnable;
    /**
     * The adapter's own list; onDataReorder hands this same instance to the listener, not a copy.
     */
    private final List<Integer> mSequence;
    private RecyclerOperationListener mOperationListener;

    public MotionSequenceRecyclerAdapter(Context context, RecyclerOperationListener listener) {
        mPrefixImageResource = R.drawable.motion_ic_remove;
        mLastOneImageResource = R.drawable.motion_ic_delete_deny;
        mSuffixImageResource = R.drawable.motion_ic_more;
        mPrefixImageEnable = true;
        mSuffixImageEnable = true;
        mLastOneEnable = true;
        mContext = context;
        mSequence = new ArrayList<>();
        mOperationListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                    R.layout.recycler_item_modifiable_motion,
                    parent,
                    false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int itemIndex) {
        // Motion codes map to string resources through MotionUtil.getMotionNameId.
        holder.mCharacterText.setText(
                mContext.getResources().getString(
                        MotionUtil.getMotionNameId(mSequence.get(itemIndex))));
        holder.mPrefixImage.setVisibility(mPrefixImageEnable ? View.VISIBLE : View.GONE);
        // Only a list of exactly one row shows the last-one image; for example, size 2 uses the
        // delete image and size 1 uses mLastOneImageResource.
        holder.mPrefixImage.setImageResource(
                mSequence.size() != 1 ? mPrefixImageResource : mLastOneImageResource);
        holder.mPrefixImage.setEnabled(mLastOneEnable || mSequence.size() != 1);
        holder.mPrefixImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the row's current position, which a drag may have changed since the bind.
                // The owner decides whether to call deleteMotion.
                mOperationListener.onItemDeleted(holder.getAdapterPosition());
            }
        });
        // The suffix icon is also hidden for a single-row list, whatever mSuffixImageEnable says.
        holder.mSuffixImage.setVisibility(
                mSuffixImageEnable && mSequence.size() != 1
                        ? View.VISIBLE
                        : View.GONE);
        holder.mSuffixImage.setImageResource(mSuffixImageResource);
    }

    @Override
    public int getItemCount() { return mSequence.size(); }

    /**
     * These setters only store values, and rows change at their next bind, so call them before
     * data arrives or follow them with a data change.
     */
    public void setPrefixImageEnable(boolean enable) {
        mPrefixImageEnable = enable;
    }

    public void setSuffixImageEnable(boolean enable) {
        mSuffixImageEnable = enable;
    }

    public void setPrefixImageResource(int resourceId) {
        mPrefixImageResource = resourceId;
    }

    public void setSuffixImageResource(int resourceId) {
        mSuffixImageResource = resourceId;
    }

    public void setLastOneImageResource(int resourceId) {
        mLastOneImageResource = resourceId;
    }

    public void setLastOneEnable(boolean enable) {
        mLastOneEnable = enable;
    }

    public void addMotion(int motion) {
        mSequence.add(motion);
        notifyDataSetChanged();
    }

    public void removeAndAddSequence(List<Integer> sequence) {
        mSequence.clear();
        // A null sequence just leaves the list empty.
        if (null != sequence) { mSequence.addAll(sequence); }
        notifyDataSetChanged();
    }

    public void updateMotion(int itemIndex, int motion) {
        // Ignores indexes past the end and motions whose name id is negative; an unchanged value
        // skips the refresh.
        if (itemIndex < mSequence.size() && MotionUtil.getMotionNameId(motion) >= 0) {
            if (mSequence.get(itemIndex) == motion) {
                return;
            }
            mSequence.set(itemIndex, motion);
            notifyDataSetChanged();
        }
    }

    public void deleteMotion(int itemIndex) {
        // An index at or past the end is ignored.
        if (itemIndex >= mSequence.size()) { return; }

        mSequence.remove(itemIndex);
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(
            RecyclerView.ViewHolder source,
            int fromPosition,
            int toPosition) {
        // A swap equals a move when the positions are adjacent; for example, [A,B,C] moving 0 to 1
        // gives [B,A,C].
        Collections.swap(mSequence, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (null != mOperationListener) {
            mOperationListener.onDataReorder(mSequence);
        }
        // Resets the dragged row's background, which onItemSelect set to light grey, right after
        // the move.
        onItemClear(source);
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder mViewHolder) {
        mViewHolder.itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder mViewHolder) {
        mViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatImageView mPrefixImage;
        final TextView mCharacterText;
        final AppCompatImageView mSuffixImage;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mPrefixImage = mView.findViewById(R.id.img_pre_flag);
            mCharacterText = mView.findViewById(R.id.txt_character);
            mSuffixImage = mView.findViewById(R.id.img_suffix_flag);
        }
    }

    public interface RecyclerOperationListener {
        void onItemDeleted(int deletePosition);
        void onDataReorder(List<Integer> newList);
    }
}
