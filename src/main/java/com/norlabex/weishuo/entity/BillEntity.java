/*
 * Bill record whose amounts and dates are all kept as Strings, plus an int itemType for multi-type
 * list adapters.
 */
package com.norlabex.weishuo.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BillEntity  implements MultiItemEntity {

    public String amount;
    public String createTime;
    public String expenses;
    public String headUrl;
    public String id;
    public String income;
    public String remark;
    public String type;
    public String userId;
    public String  yearMonth;
    public String isShowDate;
    public int itemType;

    /**
     * Returns the itemType field, so whatever value is assigned there decides which view type the
     * adapter uses for this row.
     */
    @Override
    public int getItemType() {
        return itemType;
    }
}
