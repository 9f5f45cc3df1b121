/*
 * Adapter over the SDK's group change listener that gives empty bodies to the group events listed
 * here, so a subclass overrides only the callbacks it reacts to. Every method here ignores its
 * arguments and returns at once. The class is abstract, so it need not implement every interface
 * method; a concrete subclass must supply whatever is left out.
 */
package com.hyphenate.easeui.ui;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMMucSharedFile;

import java.util.List;

/**
 * 群变化监听的空实现，子类只覆写关心的事件
 */
public abstract class EaseGroupListener implements EMGroupChangeListener {

    public void onInvitationAccepted(String groupId, String invitee, String reason) {
    }

    public void onUserRemoved(String groupId, String groupName) {
    }

    public void onGroupDestroyed(String groupId, String groupName) {
    }

    /**
     * The default drops both the muted member list and muteExpire; a subclass that tracks mutes
     * must override this.
     */
    public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
    }

    public void onMuteListRemoved(String groupId, List<String> mutes) {
    }

    public void onAdminAdded(String groupId, String administrator) {
    }

    public void onAdminRemoved(String groupId, String administrator) {
    }

    public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
    }

    public void onMemberJoined(String groupId, String member) {
    }

    public void onMemberExited(String groupId, String member) {
    }

    public void onAnnouncementChanged(String groupId, String announcement) {
    }

    public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
    }

    public void onSharedFileDeleted(String groupId, String fileId) {
    }
}
