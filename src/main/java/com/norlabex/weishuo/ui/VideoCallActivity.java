/*
 * Same call screen as VoiceCallActivity, switched to video through isVideo.
 */
package com.norlabex.weishuo.ui;

/**
 * 单聊语音、视频通话界面
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
