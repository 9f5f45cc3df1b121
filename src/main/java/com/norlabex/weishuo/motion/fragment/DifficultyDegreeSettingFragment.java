/*
 * Shows the four difficulty levels in a single-choice list, with the saved level checked, and
 * stores the user's pick through PreferenceUtil. The ListView is built in code and added to the
 * content area of the shared list layout. Picking an item or pressing back both return to the
 * settings screen through the hosting motion activity.
 */
package com.norlabex.weishuo.motion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.util.PreferenceUtil;

/**
 * 难度选择：简单、一般、困难、地狱，对应难度 1 到 4
 */
public class DifficultyDegreeSettingFragment extends AbstractBaseFragment {

    public static DifficultyDegreeSettingFragment newInstance() {
        return new DifficultyDegreeSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_motion_list, container, false);
        setUpTitle(root, "难度");
        String[] names = {getString(R.string.motion_easy), getString(R.string.motion_normal),
                getString(R.string.motion_hard), getString(R.string.motion_hell)};
        ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        // List positions 0 to 3 map to stored difficulties 1 to 4, so a stored difficulty of 3
        // checks position 2.
        listView.setItemChecked(PreferenceUtil.getDifficulty() - 1, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Reverses the offset, so tapping position 0 stores difficulty 1. The screen then
            // closes at once, with no separate confirm step.
            PreferenceUtil.setDifficulty(position + 1);
            getMotionActivity().switchToSetting();
        });
        ((ViewGroup) root.findViewById(R.id.layout_content)).addView(listView);
        return root;
    }

    @Override
    public boolean onBackPress() {
        getMotionActivity().switchToSetting();
        return true;
    }
}
