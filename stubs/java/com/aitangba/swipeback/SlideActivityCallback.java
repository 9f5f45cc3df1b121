// Stand-in for swipeback's SlideActivityCallback: tells the helper which activity lies below.
package com.aitangba.swipeback;

import android.app.Activity;

public interface SlideActivityCallback {
    Activity getPreviousActivity();
}
