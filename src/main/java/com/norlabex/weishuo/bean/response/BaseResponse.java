/*
 * Minimal reply holding only a result code and a message.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 只看结果码和消息的返回
 */
public class BaseResponse {
    public int retCode;
    public String message;
}
