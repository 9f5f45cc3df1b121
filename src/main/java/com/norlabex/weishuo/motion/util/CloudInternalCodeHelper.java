/*
 * Turns a numeric cloud error code into a localized message from the app's string resources, or
 * returns null when no context is given or the code is not listed.
 */
package com.norlabex.weishuo.motion.util;

import android.content.Context;

import com.norlabex.weishuo.R;

public final class CloudInternalCodeHelper {
    /**
     * Each listed code, 9001 to 9012 and 9100, maps to exactly one string resource. Callers must
     * handle null: for example, code 9013 and a null context both return null.
     */
    public static String getCloudInternalCodeMessage(Context context, int code) {
        if (context == null) {
            return null;
        }
        switch (code) {
            case 9100:
                return context.getString(R.string.error_other_internal_error);
            case 9001:
                return context.getString(R.string.error_api_key_missing);
            case 9002:
                return context.getString(R.string.error_api_key_invalid);
            case 9003:
                return context.getString(R.string.error_api_key_disabled);
            case 9004:
                return context.getString(R.string.error_api_key_expired);
            case 9005:
                return context.getString(R.string.error_permission_denied);
            case 9006:
                return context.getString(R.string.error_bundle_id_missing);
            case 9007:
                return context.getString(R.string.error_bundle_id_disabled);
            case 9008:
                return context.getString(R.string.error_daily_rate_limit_exceeded);
            case 9009:
                return context.getString(R.string.error_app_sign_missing);
            case 9010:
                return context.getString(R.string.error_app_sign_invalid);
            case 9011:
                return context.getString(R.string.error_signature_invalid);
            case 9012:
                return context.getString(R.string.error_bundle_id_invalid);

            // Unknown codes fall through to the shared null return below.
            default:
                break;
        }
        return null;
    }
}
