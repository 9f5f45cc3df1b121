/*
 * Holds red-packet totals as strings: the best-claim count, the number of claims and the total
 * money, with no parsing or checks.
 */
package com.norlabex.weishuo.bean;

public class RedbagMesBean {

    private String isBestCount;
    private String receiveCount;
    private String allMoney;


    public String getIsBestCount() {
        return isBestCount;
    }

    public void setIsBestCount(String isBestCount) {
        this.isBestCount = isBestCount;
    }

    public String getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(String receiveCount) {
        this.receiveCount = receiveCount;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }
}
