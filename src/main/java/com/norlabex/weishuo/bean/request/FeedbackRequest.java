/*
 * Request body with a user id and the feedback text.
 */
package com.norlabex.weishuo.bean.request;

/**
 * 意见反馈
 */
public class FeedbackRequest {
    public String userId;
    public String content;
}
