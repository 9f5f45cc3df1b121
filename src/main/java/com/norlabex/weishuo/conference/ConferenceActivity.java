package com.norlabex.weishuo.conference;

import com.norlabex.weishuo.ui.BaseActivity;

/**
 * 多人音视频会议界面
 */
public class ConferenceActivity extends BaseActivity {
}
