/*
 * Event pairing a list of group ids with one message content; the constructor keeps the caller's
 * list reference as given.
 */
package com.norlabex.weishuo.event;

import java.util.List;

public class GroupSendEvent {
    public GroupSendEvent(List<String> groupList, String content) {
        this.groupList = groupList;
        this.content = content;
    }

    public List<String> groupList;//群id列表
    public String content;//消息内容

}
