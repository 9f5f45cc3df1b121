// Stand-in for the Hyphenate IM SDK's EMMessageListener: told of new messages and read receipts, on the SDK's
// own thread.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;
import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);
}
