/*
 * Event carrying one boolean success flag, set by its constructor.
 */
package com.norlabex.weishuo.event;

public class WXPayEvent {

    public boolean isSuccess;

    public WXPayEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
