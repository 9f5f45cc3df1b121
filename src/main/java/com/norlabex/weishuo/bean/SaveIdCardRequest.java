/*
 * Request body with public fields for the ID number, real name and user id.
 */
package com.norlabex.weishuo.bean;

/**
 * 保存实名信息
 */
public class SaveIdCardRequest {
    public String idNumber;
    public String realName;
    public String userId;
}
