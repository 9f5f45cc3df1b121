/*
 * Event with no fields; its type alone is the signal it carries.
 */
package com.norlabex.weishuo.event;

public class RefreshContactRedPointEvent {

    public RefreshContactRedPointEvent() {
    }
}
