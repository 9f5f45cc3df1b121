// Stand-in for Megvii's Util: the API key and secret that the scan screen reads.
package com.megvii.faceppidcardui.util;

public class Util {
    public static String API_KEY;
    public static String API_SECRET;
}
