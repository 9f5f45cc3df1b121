/*
 * Wraps a records list of ExpressionEntity items; it stays null until it is assigned.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class ExpressionListEntity {

    public List<ExpressionEntity> records;
}
