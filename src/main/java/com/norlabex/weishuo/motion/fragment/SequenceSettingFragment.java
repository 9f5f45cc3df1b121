/*
 * Edits the ordered list of liveness motions and saves every change through PreferenceUtil at
 * once. The fragment keeps its own copy of the sequence and mirrors each add and delete into
 * MotionSequenceRecyclerAdapter. Drag reordering runs through an ItemTouchHelper, and the adapter
 * hands the whole new order back through onDataReorder. Back returns to the settings screen.
 */
package com.norlabex.weishuo.motion.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.adapter.MotionRecyclerViewTouchHelperCallback;
import com.norlabex.weishuo.motion.adapter.MotionSequenceRecyclerAdapter;
import com.norlabex.weishuo.motion.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动作序列：长按拖动调整顺序，点左侧图标删除（至少留一个），右上角添加未用的动作；每次改动立即保存
 */
public class SequenceSettingFragment extends AbstractBaseFragment implements MotionSequenceRecyclerAdapter.RecyclerOperationListener {
    /**
     * Motion ids run from 0 to MOTION_COUNT - 1, which matches the four names MotionUtil maps.
     */
    private static final int MOTION_COUNT = 4;
    private List<Integer> sequence;
    private MotionSequenceRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_motion_list, container, false);
        setUpTitle(root, "动作序列");
        // Copied into a new ArrayList, so the add and remove calls below change only this
        // fragment's list until it is saved.
        sequence = new ArrayList<>(PreferenceUtil.getSequenceList());
        adapter = new MotionSequenceRecyclerAdapter(getContext(), this);
        adapter.setLastOneEnable(false);
        adapter.removeAndAddSequence(sequence);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new MotionRecyclerViewTouchHelperCallback(adapter)).attachToRecyclerView(recyclerView);
        ((ViewGroup) root.findViewById(R.id.layout_content)).addView(recyclerView);
        TextView add = root.findViewById(R.id.txt_action);
        add.setText("添加");
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(v -> addMotion());
        return root;
    }

    private void addMotion() {
        // Appends the lowest id not yet present. For example, with the sequence [2, 0], motion 1
        // is added. Once all four ids are present, the toast is shown instead.
        for (int motion = 0; motion < MOTION_COUNT; motion++) {
            if (!sequence.contains(motion)) {
                sequence.add(motion);
                adapter.addMotion(motion);
                PreferenceUtil.setSequenceList(sequence);
                return;
            }
        }
        Toast.makeText(getContext(), "动作已全部添加", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemDeleted(int deletePosition) {
        // Refuses to delete the only remaining motion and ignores positions past the end, so
        // deleting can never leave the stored sequence empty.
        if (sequence.size() <= 1 || deletePosition >= sequence.size()) {
            return;
        }
        sequence.remove(deletePosition);
        adapter.deleteMotion(deletePosition);
        PreferenceUtil.setSequenceList(sequence);
    }

    @Override
    public void onDataReorder(List<Integer> newList) {
        // Replaces the list with a copy rather than editing it in place, so the fragment's list
        // stays separate from the one the adapter passed in.
        sequence = new ArrayList<>(newList);
        PreferenceUtil.setSequenceList(sequence);
    }

    @Override
    public boolean onBackPress() {
        getMotionActivity().switchToSetting();
        return true;
    }
}
