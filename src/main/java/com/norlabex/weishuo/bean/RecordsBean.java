/*
 * One read-only record row: nickname, time and amount, all kept as strings just as received.
 */
package com.norlabex.weishuo.bean;

/**
 * 红包记录的一行
 */
public class RecordsBean {
    private String nickName;
    private String dateTime;
    private String money;

    public String getNickName() {
        return nickName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getMoney() {
        return money;
    }
}
