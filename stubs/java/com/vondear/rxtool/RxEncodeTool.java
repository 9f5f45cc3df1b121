// Stand-in for RxTool's RxEncodeTool: Base64 decoding.
package com.vondear.rxtool;

import android.util.Base64;

public class RxEncodeTool {
    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
