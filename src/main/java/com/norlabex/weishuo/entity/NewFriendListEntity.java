/*
 * Pairs a message and an int retCode with a data list of NewFriendEntity.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class NewFriendListEntity {

    public String message;
    public int retCode;
    public List<NewFriendEntity> data;

}
