/*
 * Plain data holder with four public string fields and no behavior.
 */
package com.norlabex.weishuo;

/**
 * 投诉理由
 */

public class ReportBean {

    public String t_id;
    public String content;
    public String type;
    public String createTime;
}
