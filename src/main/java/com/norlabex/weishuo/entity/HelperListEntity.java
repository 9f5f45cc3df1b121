/*
 * Wraps a records list of HelperEntity items; it stays null until it is assigned.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class HelperListEntity {

    public List<HelperEntity> records;

}
