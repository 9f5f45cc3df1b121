// Stand-in for Megvii's LicenseManager. Licence checks always refuse here: takeLicenseFromNetwork answers
// onFailed on the main thread, with the reason as UTF-8 bytes.
package com.megvii.licensemanager.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;

public class LicenseManager {
    public interface TakeLicenseCallback {
        void onSuccess();

        void onFailed(int code, byte[] reason);
    }

    private long authTimeBufferMillis;

    public LicenseManager(Context context) {
    }

    public void setAuthTimeBufferMillis(long millis) {
        authTimeBufferMillis = millis;
    }

    public void takeLicenseFromNetwork(String url, String uuid, String apiKey, String apiSecret, String apiName,
                                       String duration, final TakeLicenseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailed(-1, "licence refused".getBytes(Charset.forName("UTF-8"))));
    }
}
