/*
 * Holds money and person fields as Strings and reports itemType as its view type to a multi-type
 * list adapter.
 */
package com.norlabex.weishuo.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RedBagBean implements MultiItemEntity {

    public String dateTime;
    public String expenses;
    public String headUrl;
    public String id;
    public String income;
    public String money;
    public String name;
    public String nickName;
    public String yearMonth;
    /**
     * Defaults to 0, so items that are never assigned a type share view type 0.
     */
    public int itemType = 0;

    @Override
    public int getItemType() {
        return itemType;
    }
}
