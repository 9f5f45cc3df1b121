/*
 * A plain event object for EventBus, carrying a numeric type and a message. EVENT_RELOGIN is the
 * only type constant defined here.
 */
package com.norlabex.weishuo.receiver;

/**
 * EventBus 事件：type 为事件类型，msg 为说明
 */
public class EventbusListener {
    //需要重新登录（退出登录、修改登录密码）
    public static final int EVENT_RELOGIN = 1;

    public int type;
    public String msg;

    public EventbusListener(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
