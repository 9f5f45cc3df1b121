/*
 * Plain holder of eight public String fields with no logic; isFriend is kept as text rather than
 * as a boolean.
 */
package com.norlabex.weishuo.entity;

public class AddFriendEntity {

    public String friendUserName;
    public String headPath;
    public String isFriend;
    public String nickName;
    public String remarkName;
    public String source;
    public String userId;
    public String wesayCode;

}
