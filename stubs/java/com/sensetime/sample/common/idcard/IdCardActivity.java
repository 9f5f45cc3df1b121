// Stand-in for SenseTime's ID-card scan screen. Scanning needs the camera and SenseTime's licence file,
// and no licence is here: the licence check refuses, so the screen closes at once with the SDK's
// "licence file not found" result (4).
package com.sensetime.sample.common.idcard;

import android.app.Activity;
import android.os.Bundle;

public class IdCardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(4);
        finish();
    }
}
