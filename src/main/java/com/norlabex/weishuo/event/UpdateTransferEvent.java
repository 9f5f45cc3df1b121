/*
 * Event pairing a message id with a status kept as a String, both set by the constructor.
 */
package com.norlabex.weishuo.event;

public class UpdateTransferEvent {
    public UpdateTransferEvent(String messageId, String redStatus) {
        this.messageId = messageId;
        this.redStatus = redStatus;
    }

    public String messageId;
    public String redStatus;
}
