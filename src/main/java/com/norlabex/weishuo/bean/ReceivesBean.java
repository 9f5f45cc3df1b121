/*
 * Describes one claim of a red packet: claimant id, avatar, name, amount and time, plus a
 * best-claim marker. Amount and time stay as strings, while the marker is turned into an int when
 * read.
 */
package com.norlabex.weishuo.bean;

import android.text.TextUtils;

public class ReceivesBean {

    private String id;
    private String headPath;
    private String receiveName;
    private String receiveMoney;
    private String receiveTime;
    private String isBest;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceiveMoney() {
        return receiveMoney;
    }

    public void setReceiveMoney(String receiveMoney) {
        this.receiveMoney = receiveMoney;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * Null or "" gives 0. Otherwise Integer.valueOf parses the text, so "1" gives 1, and
     * non-numeric text such as "yes" throws NumberFormatException.
     */
    public int getIsBest() {
        if (TextUtils.isEmpty(isBest)) return 0;
        return Integer.valueOf(isBest);
    }

    public void setIsBest(String isBest) {
        this.isBest = isBest;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }
}
