/*
 * Wraps a records list of BillEntity items; it stays null until it is assigned.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class BillListEntity {

    public List<BillEntity> records;

}
