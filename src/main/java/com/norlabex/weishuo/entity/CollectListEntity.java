/*
 * Wraps a records list of CollectEntity items; it stays null until it is assigned.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class CollectListEntity {


    public List<CollectEntity> records;


}
