// Stand-in for SenseTime's motion liveness screen. Liveness needs the camera and SenseTime's licence,
// neither of which is here: the screen closes at once with RESULT_CANCELED and takes no image.
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.os.Bundle;

public class MotionLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
