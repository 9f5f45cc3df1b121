/*
 * Request body with the uploaded image path and the user id.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 修改头像，filePath 为上传后的图片地址
 */
public class UpdateHeadPicRequest {
    public String filePath;
    public String userId;
}
