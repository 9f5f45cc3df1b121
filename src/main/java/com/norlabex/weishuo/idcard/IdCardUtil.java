/*
 * Turns an IdCardSource enum value into a localized display string read from the app's string
 * resources, for ResultActivity's front and back card-type lines. Each of the five listed
 * constants gets its own string, and any other constant falls to the default unknown label.
 */
package com.norlabex.weishuo.idcard;

import android.content.Context;

import com.norlabex.weishuo.R;
import com.sensetime.senseid.sdk.ocr.id.IdCardSource;

public class IdCardUtil {
    public static String getIdCardType(Context context, IdCardSource idCardSource) {
        switch(idCardSource) {
            case NORMAL:
                return context.getResources().getString(R.string.source_normal);
            case PHOTOCOPY:
                return context.getResources().getString(R.string.source_photocopy);
            case PS:
                return context.getResources().getString(R.string.source_ps);
            case REVERSION:
                return context.getResources().getString(R.string.source_reversion);
            case OTHER:
                return context.getResources().getString(R.string.source_other);
            default:
                return context.getResources().getString(R.string.source_unknown);
        }
    }
}
