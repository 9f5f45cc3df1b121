/*
 * Singleton that reads liveness settings stored as display text and converts them to numeric
 * codes. Difficulty comes from the default SharedPreferences under the COMPLEXITY key. Sequences
 * come from a separate private preferences file named by DETECTLIST. Both are matched against the
 * app's localized string resources.
 */
package com.norlabex.weishuo.motion.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norlabex.weishuo.R;

public enum Settings {
    INSTANCE;
    /**
     * Compares the stored text with each difficulty label in turn and returns 1 to 4. A missing
     * value defaults to the normal label and so gives 2, and unrecognized text gives -1.
     */
    public int getDifficulty(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String difficultyStr = sharedPreferences.getString(Constants.COMPLEXITY, context.getString(R.string.motion_normal));

        if (context.getString(R.string.motion_easy).equals(difficultyStr)) {
            return 1;
        } else if (context.getString(R.string.motion_normal).equals(difficultyStr)) {
            return 2;
        } else if (context.getString(R.string.motion_hard).equals(difficultyStr)) {
            return 3;
        } else if (context.getString(R.string.motion_hell).equals(difficultyStr)) {
            return 4;
        }
        return -1;
    }

    public int[] getSequencesInt(Context context) {
        SharedPreferences detectListSp = context.getSharedPreferences(Constants.DETECTLIST, Activity.MODE_PRIVATE);
        // Splits on runs of whitespace, so "BLINK MOUTH NOD YAW" yields four tokens. A token that
        // matches no action label leaves its slot at the array default, 0.
        String[] detectListStr = detectListSp.getString(Constants.DETECTLIST, Constants.DEFAULTDETECTLIST).split("\\s+");
        //取得动作序列字符串数组
        int[] sequences = new int[detectListStr.length];
        for (int i = 0; i < detectListStr.length; i++) {
            if (context.getString(R.string.motion_blink).equals(detectListStr[i])) {
                sequences[i] = 0;
            } else if (context.getString(R.string.motion_mouth).equals(detectListStr[i])) {
                sequences[i] = 1;
            } else if (context.getString(R.string.motion_yaw).equals(detectListStr[i])) {
                sequences[i] = 2;
            } else if (context.getString(R.string.motion_nod).equals(detectListStr[i])) {
                sequences[i] = 3;
            }
        }
        return sequences;
    }
}
