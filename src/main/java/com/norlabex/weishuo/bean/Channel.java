/*
 * Stores one payment channel as its code, display name and balance text, plus integer flags and a
 * sort number. The default and available flags are kept as ints and read back as booleans.
 */
package com.norlabex.weishuo.bean;

public class Channel {

    /**
     * Starts as an empty string and the name starts as a fixed placeholder, so unset values are
     * never null.
     */
    private String pay_channel = "";
    private String name = "未知";
    private String balance;
    private int defaults;
    private int sorted;

    private int available;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Any positive value counts as true; 0 or a negative value gives false.
     */
    public boolean isDefaults() {
        return defaults > 0;
    }

    public void setDefaults(int defaults) {
        this.defaults = defaults;
    }

    public int getSorted() {
        return sorted;
    }

    public void setSorted(int sorted) {
        this.sorted = sorted;
    }

    /**
     * Same rule as the default flag: 1 is available, 0 is not.
     */
    public boolean isAvailable() {
        return available > 0;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
