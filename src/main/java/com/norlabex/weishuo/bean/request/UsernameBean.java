/*
 * Holds a public list of usernames to add to a group.
 */
package com.norlabex.weishuo.bean.request;

import java.util.List;

/**
 * 加群成员的手机号列表
 */
public class UsernameBean {
    public List<String> usernames;
}
