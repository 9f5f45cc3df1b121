/*
 * Holds a request id, an int code and a boolean validity flag.
 */
package com.norlabex.weishuo.entity;

public class IdcardVerifyEntity {

    public String request_id;
    public int code;
    public boolean validity;
}
