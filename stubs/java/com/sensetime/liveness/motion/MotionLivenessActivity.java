// Stand-in for SenseTime's motion liveness screen. Liveness needs the camera and SenseTime's licence file,
// and no licence is here: the licence check refuses, so the screen closes at once with the SDK's
// "licence file not found" result (4) and takes no image.
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MotionLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(4, new Intent().putExtra("result_deal_error_inner", false));
        finish();
    }
}
