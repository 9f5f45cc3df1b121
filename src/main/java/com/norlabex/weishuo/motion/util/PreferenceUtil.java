/*
 * Static store for the liveness settings, backed by the app's default SharedPreferences. init must
 * be called with a Context before any getter or setter. Every method uses the static mPreferences,
 * which otherwise stays null and throws NullPointerException. Booleans and the difficulty are
 * stored as they are. The action sequence is stored as one string of integers joined by ';' and is
 * parsed back into an int array or a List by the split workers. Setters use apply, so readers see
 * the new value at once while the disk write happens in the background.
 */
package com.norlabex.weishuo.motion.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norlabex.weishuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for preferences management
 *
 */
public final class PreferenceUtil {
    private static final char SEPARATOR = ';';// 用于分割多个值.

    private static final String KEY_DIFFICULTY = "key_difficulty";
    private static final String KEY_SEQUENCE = "key_sequence";
    private static final String KEY_RANDOM_SEQUENCE = "key_random_sequence";
    private static final String KEY_INTERACTIVE_LIVENESS_VOICE = "key_interactive_liveness_voice";
    private static final String KEY_SAVE_INTERACTIVE_IMAGE = "key_save_interactive_image";
    private static final String KEY_SAVE_SILENT_IMAGE = "key_save_silent_image";
    private static final String KEY_COMPARE_MODE_VOICE = "key_compare_mode_voice";
    /**
     * getSequence parses this into [0, 1, 3, 2] when no sequence has been saved.
     */
    private static final String DEFAULT_SEQUENCE = "0;1;3;2";

    private static SharedPreferences mPreferences = null;

    public static void init(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isCompareModeVoiceOn() {
        return mPreferences.getBoolean(KEY_COMPARE_MODE_VOICE, true);
    }

    public static boolean isInteractiveLivenessVoiceOn() {
        return mPreferences.getBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, true);
    }


    public static void setIsCompareModeVoiceOn(boolean isEnabled) {
        mPreferences.edit().putBoolean(KEY_COMPARE_MODE_VOICE, isEnabled).apply();
    }

    /**
     * Reads the same key and default as getDifficulty. Levels 1 to 4 map to a string resource id,
     * and any other stored value returns -1.
     */
    public static int getDifficultyTextId() {
        int difficulty = mPreferences.getInt(KEY_DIFFICULTY, 2);
        switch (difficulty) {
            case 1:
                return R.string.motion_easy;
            case 2:
                return R.string.motion_normal;
            case 3:
                return R.string.motion_hard;
            case 4:
                return R.string.motion_hell;
            default:
                return -1;
        }
    }

    public static boolean isRandomSequenceOn() {
        return mPreferences.getBoolean(KEY_RANDOM_SEQUENCE, true);
    }

    public static void setIsRandomSequenceOn(boolean alternative) {
        mPreferences.edit().putBoolean(KEY_RANDOM_SEQUENCE, alternative).apply();
    }

    public static void setIsInteractiveLivenessVoiceOn(boolean isEnabled) {
        mPreferences.edit().putBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, isEnabled).apply();
    }

    public static boolean isSaveInteractiveImage() {
        return mPreferences.getBoolean(KEY_SAVE_INTERACTIVE_IMAGE, false);
    }

    public static boolean isSaveSilentImage() {
        return mPreferences.getBoolean(KEY_SAVE_SILENT_IMAGE, false);
    }

    public static void setIsSaveInteractiveImageEnable(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_SAVE_INTERACTIVE_IMAGE, enabled).apply();
    }

    public static void setIsSaveSilentImageEnable(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_SAVE_SILENT_IMAGE, enabled).apply();
    }

    public static int getDifficulty() {
        // Defaults to 2, the level that getDifficultyTextId labels as normal.
        return mPreferences.getInt(KEY_DIFFICULTY, 2);
    }

    public static void setDifficulty(int difficulty) {
        mPreferences.edit().putInt(KEY_DIFFICULTY, difficulty).apply();
    }

    public static int[] getSequence() {
        String sequence = mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE);
        // Passing false drops empty tokens, so a stored value such as ";0;;1;" reads back as [0,
        // 1].
        return splitWorker(sequence, SEPARATOR, false);
    }

    public static void setSequence(int[] sequence) {
        // An empty array is stored as the empty string, which getSequence reads back as an empty
        // array rather than the default.
        String str = join(sequence, SEPARATOR, 0, sequence.length);
        mPreferences.edit().putString(KEY_SEQUENCE, str).apply();
    }

    public static List<Integer> getSequenceList() {
        String sequence = mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE);
        return splitStringWorker(sequence, SEPARATOR, false);
    }

    public static void setSequenceList(List<Integer> list) {
        int[] arr = IntegerUtil.convertIntegerListToArray(list);
        // list.size() equals arr.length here, so the whole list is joined.
        String str = join(arr, SEPARATOR, 0, list.size());
        mPreferences.edit().putString(KEY_SEQUENCE, str).apply();
    }

    //-- 数组 相关
    private static String join(int[] list, char separator, int start, int end) {
        // Joins list[start] to list[end - 1], with end exclusive and the separator between items;
        // for example, [0, 1, 3, 2] gives "0;1;3;2". A null array gives null and an empty range
        // gives the empty string.
        if (list == null) {
            return null;
        }

        final int noOfItems = end - start;
        if (noOfItems <= 0) {
            return "";
        }

        // The capacity is only an estimate from the first item's digit count plus one separator;
        // the builder grows if later items are longer.
        final StringBuilder buffer = new StringBuilder(noOfItems * (String.valueOf(list[start]).length() + 1));

        for (int i = start; i < end; i++) {
            if (i > start) {
                buffer.append(separator);
            }
            buffer.append(list[i]);
        }
        return buffer.toString();
    }

    /**
     * Scans once, keeping the start of the current token. match turns true once a non-separator
     * char is seen since that start. Tracing "0;1;3;2": each ';' closes the token before it, and
     * the final "2" is added after the loop because match is still true. Tokens go through
     * Integer.parseInt, so a non-numeric or out-of-range token throws NumberFormatException.
     */
    private static int[] splitWorker(String str, char separator, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        final int len = str.length();
        if (len == 0) {
            return new int[0];
        }
        List<Integer> list = new ArrayList<Integer>();
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        while (i < len) {
            if (str.charAt(i) == separator) {
                if (match || preserveAllTokens) {
                    list.add(Integer.parseInt(str.substring(start, i)));
                    match = false;
                    lastMatch = true;
                }
                // Moving past the separator makes the next token begin after it. With
                // preserveAllTokens false, repeated separators add nothing because match is false.
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        // Adds the trailing token, which has no separator after it.
        if (match || (preserveAllTokens && lastMatch)) {
            list.add(Integer.parseInt(str.substring(start, i)));
        }
        final int[] arr = new int[list.size()];
        for (int j = 0; j < list.size(); ++j) {
            arr[j] = list.get(j);
        }
        return arr;
    }

    //-- string 转 list
    private static List<Integer> splitStringWorker(String str, char separator, boolean preserveAllTokens) {
        // Same scan as splitWorker, but it returns the boxed list directly. An empty string gives
        // a new empty list and a null string gives null.
        if (str == null) {
            return null;
        }
        final int len = str.length();
        if (len == 0) {
            return new ArrayList<Integer>();
        }
        List<Integer> list = new ArrayList<Integer>();
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        while (i < len) {
            if (str.charAt(i) == separator) {
                if (match || preserveAllTokens) {
                    list.add(Integer.parseInt(str.substring(start, i)));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        if (match || (preserveAllTokens && lastMatch)) {
            list.add(Integer.parseInt(str.substring(start, i)));
        }
        return list;
    }


}
