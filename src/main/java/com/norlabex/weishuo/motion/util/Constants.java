/*
 * Preference keys and the default space-separated action list that Settings reads from shared
 * preferences.
 */
package com.norlabex.weishuo.motion.util;

public class Constants {
    public final static String OUTPUTTYPE = "outputtype";
    public final static String DEFAULTDETECTLIST = "BLINK MOUTH NOD YAW";
    public final static String DETECTLIST = "detectList";
    public final static String COMPLEXITY = "comlexity";
    public final static String NOTICE = "notice";

}
