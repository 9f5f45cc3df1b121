// Stand-in for the Hyphenate IM SDK's EMPushConfigs: the user's offline-push settings (groups without push).
package com.hyphenate.chat;

import java.util.List;

public class EMPushConfigs {
    final List<String> noPushGroups;

    EMPushConfigs(List<String> noPushGroups) { this.noPushGroups = noPushGroups; }
}
