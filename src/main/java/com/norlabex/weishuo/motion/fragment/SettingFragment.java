/*
 * Shows the liveness settings. A voice-prompt switch is saved on every toggle, and a label shows
 * the current difficulty. Two rows open the difficulty and sequence editors through the hosting
 * motion activity, and back goes to the main screen.
 */
package com.norlabex.weishuo.motion.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.util.PreferenceUtil;

/**
 * 活体检测设置：语音提示开关，进入难度和动作序列设置
 */
public class SettingFragment extends AbstractBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_motion_setting, container, false);
        setUpTitle(root, "设置");
        CompoundButton voice = root.findViewById(R.id.switch_voice);
        voice.setChecked(PreferenceUtil.isInteractiveLivenessVoiceOn());
        voice.setOnCheckedChangeListener((button, checked) -> PreferenceUtil.setIsInteractiveLivenessVoiceOn(checked));
        ((TextView) root.findViewById(R.id.txt_difficulty)).setText(PreferenceUtil.getDifficultyTextId());
        root.findViewById(R.id.layout_difficulty).setOnClickListener(v -> getMotionActivity().switchToDifficultySelect());
        root.findViewById(R.id.layout_sequence).setOnClickListener(v -> getMotionActivity().switchToSequenceSet());
        return root;
    }

    @Override
    public boolean onBackPress() {
        getMotionActivity().switchToMain();
        return true;
    }
}
