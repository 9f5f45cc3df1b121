// Stand-in for the Hyphenate IM SDK's EMChatRoomManager: the stand-in IM service has no chat rooms, so every
// look-up fails with the SDK's invalid-chat-room error.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMChatRoomManager {
    static final int CHATROOM_INVALID_ID = 700;

    public EMChatRoom fetchChatRoomFromServer(String roomId) throws HyphenateException {
        throw new HyphenateException(CHATROOM_INVALID_ID, "聊天室不存在: " + roomId);
    }
}
