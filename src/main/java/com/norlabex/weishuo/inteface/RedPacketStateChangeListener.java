/*
 * A single no-argument callback fired to signal a red packet state change.
 */
package com.norlabex.weishuo.inteface;

public interface RedPacketStateChangeListener {
    void stateChangeListener();
}
