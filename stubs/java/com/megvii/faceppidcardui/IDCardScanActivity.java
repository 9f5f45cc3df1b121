// Stand-in for Megvii's ID-card scan screen. Scanning needs the camera and Megvii's licence, neither of
// which is here: the screen closes at once with RESULT_CANCELED.
package com.megvii.faceppidcardui;

import android.app.Activity;
import android.os.Bundle;

public class IDCardScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
