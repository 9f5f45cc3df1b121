/*
 * Plain holder of ten public String fields with no logic; status and type are kept as text.
 */
package com.norlabex.weishuo.entity;

public class NewFriendEntity {

    public String createTime;
    public String headUrl;
    public String id;
    public String message;
    public String nickname;
    public String relevanceId;
    public String sender;
    public String source;
    public String status;
    public String type;

}
