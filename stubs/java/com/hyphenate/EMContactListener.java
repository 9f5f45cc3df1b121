// Stand-in for the Hyphenate IM SDK's EMContactListener: contact events, on the SDK's own thread.
package com.hyphenate;

public interface EMContactListener {
    /** Another user asks to become this user's contact. */
    void onContactInvited(String username, String reason);
}
