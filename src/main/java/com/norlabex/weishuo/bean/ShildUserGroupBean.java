/*
 * Response with only a return code and a message, with no data.
 */
package com.norlabex.weishuo.bean;

/**
 * 屏蔽 / 解除屏蔽用户或群的返回
 */
public class ShildUserGroupBean {
    public int retCode;
    public String message;
}
