/*
 * Serializable holder of five public String fields with no logic of its own.
 */
package com.norlabex.weishuo.entity;

import java.io.Serializable;

public class AnnouncementEntity implements Serializable {

    public String content;
    public String createTime;
    public String id;
    public String title;
    public String url;

}
