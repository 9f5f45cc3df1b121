// Stand-in for RxTool's RxFileTool (file helpers).
package com.vondear.rxtool;

import android.os.Environment;

import java.io.File;

public class RxFileTool {
    /** The external storage root, ending with a separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
