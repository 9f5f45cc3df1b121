// Stand-in for swipeback's SwipeBackHelper: a drag that starts at the left edge moves the window
// content with the finger; let go past a third of the width and the slide finishes the screen,
// else the content goes back.
package com.aitangba.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class SwipeBackHelper {
    public interface OnSlideFinishListener {
        void onFinish();
    }

    private final Activity activity;
    private final SlideActivityCallback callback;
    private OnSlideFinishListener listener;
    private boolean sliding;
    private float downX;

    public SwipeBackHelper(Activity activity, SlideActivityCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setOnSlideFinishListener(OnSlideFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Only the window's content slides, with nothing of the previous activity or any shadow drawn
     * behind it, and a release short of a third snaps back with no animation; the library shows
     * the screen beneath and animates the slide.
     */
    public boolean processTouchEvent(MotionEvent ev) {
        View content = activity.getWindow().getDecorView();
        float edge = 24 * activity.getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sliding = ev.getRawX() <= edge && callback.getPreviousActivity() != null;
                downX = ev.getRawX();
                return sliding;
            case MotionEvent.ACTION_MOVE:
                if (sliding) content.setTranslationX(Math.max(0, ev.getRawX() - downX));
                return sliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) return false;
                sliding = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getRawX() - downX > content.getWidth() / 3f) {
                    if (listener != null) listener.onFinish();
                } else {
                    content.setTranslationX(0);
                }
                return true;
            default:
                return sliding;
        }
    }

    public void finishSwipeImmediately() {
        sliding = false;
    }
}
