// Stand-in for SenseTime's ID-card scan screen. Scanning needs the camera and SenseTime's licence,
// neither of which is here: the screen closes at once with RESULT_CANCELED.
package com.sensetime.sample.common.idcard;

import android.app.Activity;
import android.os.Bundle;

public class IdCardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
