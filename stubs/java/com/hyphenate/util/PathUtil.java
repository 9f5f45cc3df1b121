// Stand-in for the Hyphenate IM SDK's PathUtil: the SDK's directories, per user under the app's files dir.
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;
import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() { return instance; }

    public File getImagePath() {
        String user = EMClient.getInstance().getCurrentUser();
        File dir = new File(EMClient.getInstance().getContext().getFilesDir(), "hyphenate/" + (user == null ? "_" : user) + "/image");
        dir.mkdirs();
        return dir;
    }
}
