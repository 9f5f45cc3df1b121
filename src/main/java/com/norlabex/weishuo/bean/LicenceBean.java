/*
 * Response of a file upload: a return code, a message and data as a single string.
 */
package com.norlabex.weishuo.bean;

/**
 * 文件上传返回，data 为上传后文件的地址
 */
public class LicenceBean {
    public int retCode;
    public String message;
    public String data;
}
