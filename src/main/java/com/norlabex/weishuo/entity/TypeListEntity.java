/*
 * Type and message pair, both starting as empty strings rather than null.
 */
package com.norlabex.weishuo.entity;

public class TypeListEntity {
    public String type = "";
    public String message = "";
}
