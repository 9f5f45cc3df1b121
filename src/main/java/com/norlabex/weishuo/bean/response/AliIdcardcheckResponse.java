/*
 * Verification result with two strings; status is text, so compare it as a string.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 阿里云身份证二要素核验返回：status 01 为一致，msg 为说明
 */
public class AliIdcardcheckResponse {
    public String status;
    public String msg;
}
