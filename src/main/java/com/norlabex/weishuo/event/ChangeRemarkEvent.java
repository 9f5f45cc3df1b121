/*
 * Event carrying three Strings, the friend's two ids and the new remark, all set once by the
 * constructor.
 */
package com.norlabex.weishuo.event;

/**
 * description  ：修改好友备注
 */
public class ChangeRemarkEvent {
    /**
     * The argument order is friendId, remark, username; all three are Strings, so swapping the two
     * ids still compiles.
     */
    public ChangeRemarkEvent(String friendId, String remark, String username) {
        this.friendId = friendId;
        this.remark = remark;
        this.username = username;
    }

    public String friendId; //好友id

    public String remark; //修改的备注

    public String username;//好友的环信id

}
