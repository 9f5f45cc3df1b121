/*
 * Generic response with getters only: an int return code, a message and a single string payload.
 */
package com.norlabex.weishuo.bean;

/**
 * data 为单个字符串的返回，如零钱余额
 */
public class ResponseBean {
    private int retCode;
    private String message;
    private String data;

    public int getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
