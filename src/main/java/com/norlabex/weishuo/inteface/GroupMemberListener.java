/*
 * Callback through which a caller receives a chosen GroupUserListBean user.
 */
package com.norlabex.weishuo.inteface;

import com.norlabex.weishuo.bean.GroupUserListBean;

public interface GroupMemberListener {
    void changeUser(GroupUserListBean user);
}
