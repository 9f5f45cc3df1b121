/*
 * Callbacks for accepting or refusing friend and group invitations. Each receives the row's
 * adapter position, the user name and the invitation object.
 */
package com.norlabex.weishuo.inteface;

import com.norlabex.weishuo.bean.response.FriendUserApplyListResponse;
import com.norlabex.weishuo.domain.InviteMessage;

public interface NewContactListener {

    void acceptContactInvitation(int adapterPosition, String userName, FriendUserApplyListResponse.DataBean invitationDataBean);

    void refuseContactInvitation(int adapterPosition, String userName, FriendUserApplyListResponse.DataBean invitationDataBean);

    /**
     * The group variants also carry the group name and take an InviteMessage rather than a
     * friend-apply record.
     */
    void acceptGroupInvitation(int adapterPosition, String userName, String groupName, InviteMessage invitationDataBean);

    void refuseGroupInvitation(int adapterPosition, String userName, String groupName, InviteMessage invitationDataBean);
}
