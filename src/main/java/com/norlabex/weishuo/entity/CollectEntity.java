/*
 * Holder of five String fields with an unused itemType field; it reports a fixed view type.
 */
package com.norlabex.weishuo.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CollectEntity implements MultiItemEntity {

    public String content;
    public String createTime;
    public String id;
    public String type;
    public String nickName;
    public int itemType;

    /**
     * Returns the constant 0 for every instance, so all items share one view type.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
