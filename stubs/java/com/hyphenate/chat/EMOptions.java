// Stand-in for the Hyphenate IM SDK's EMOptions: the settings the app hands to EMClient.init and changes later.
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true, autoLogin = true, autoAcceptGroupInvitation = true,
            deleteMessagesAsExitGroup = true, autoDownloadThumbnail = true, requireDeliveryAck;

    public void setAcceptInvitationAlways(boolean value) { acceptInvitationAlways = value; }

    public void setAutoLogin(boolean value) { autoLogin = value; }

    public void setAutoAcceptGroupInvitation(boolean value) { autoAcceptGroupInvitation = value; }

    /** Whether leaving (or losing) a group deletes its conversation and messages. */
    public void setDeleteMessagesAsExitGroup(boolean value) { deleteMessagesAsExitGroup = value; }

    public void setAutoDownloadThumbnail(boolean value) { autoDownloadThumbnail = value; }

    /** Whether sent messages ask the receiver's client for a delivery receipt (stored only). */
    public void setRequireDeliveryAck(boolean value) { requireDeliveryAck = value; }

    public boolean getRequireDeliveryAck() { return requireDeliveryAck; }

    boolean getAutoLogin() { return autoLogin; }

    boolean isDeleteMessagesAsExitGroup() { return deleteMessagesAsExitGroup; }
}
