// Stand-in for the Hyphenate IM SDK's EMOptions: the settings the app hands to EMClient.init.
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true, autoLogin = true;

    public void setAcceptInvitationAlways(boolean value) { acceptInvitationAlways = value; }

    public void setAutoLogin(boolean value) { autoLogin = value; }

    boolean getAutoLogin() { return autoLogin; }
}
