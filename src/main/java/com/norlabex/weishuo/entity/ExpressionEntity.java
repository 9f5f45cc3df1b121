/*
 * Holds a String url and a String id, with no logic.
 */
package com.norlabex.weishuo.entity;

public class ExpressionEntity {
    public String url;
    public String id;
}
