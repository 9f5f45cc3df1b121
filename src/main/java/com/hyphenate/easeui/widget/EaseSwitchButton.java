/*
 * Draws an on/off switch with no drawable resources: a rounded GradientDrawable track as the
 * background and a white oval child view as the knob. openSwitch and closeSwitch recolour the
 * track and move the knob by changing its gravity. onSizeChanged sizes the knob to the inner
 * height. Clicks are left to the caller.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 开关：开为绿色底、圆钮在右，关为灰色底、圆钮在左。点击事件由使用者处理，开关状态只由 openSwitch / closeSwitch 改变。
 */
public class EaseSwitchButton extends FrameLayout {
    private final GradientDrawable track = new GradientDrawable();
    private final View thumb;
    private boolean open;

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius far larger than any real height gives the track fully rounded ends.
        track.setCornerRadius(1000);
        setBackground(track);
        int pad = (int) (2 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        GradientDrawable knob = new GradientDrawable();
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(Color.WHITE);
        thumb = new View(context);
        thumb.setBackground(knob);
        addView(thumb);
        // Every switch starts in the closed state.
        closeSwitch();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The knob is a square of the inner height: a 60px-high view with 4px padding on each side
        // gets a 52px knob.
        int size = h - getPaddingTop() - getPaddingBottom();
        LayoutParams lp = new LayoutParams(size, size, (open ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The new params are applied after the current layout pass rather than during it. They are
        // built from the state at resize time.
        post(() -> thumb.setLayoutParams(lp));
    }

    public void openSwitch() {
        setState(true);
    }

    public void closeSwitch() {
        setState(false);
    }

    public boolean isSwitchOpen() {
        return open;
    }

    private void setState(boolean open) {
        this.open = open;
        track.setColor(Color.parseColor(open ? "#4CD964" : "#DDDDDD"));
        LayoutParams lp = (LayoutParams) thumb.getLayoutParams();
        if (lp != null) {
            // Only the gravity is changed, so the knob keeps the size set in onSizeChanged.
            // Setting the params back makes the knob move.
            lp.gravity = (open ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
            thumb.setLayoutParams(lp);
        }
    }
}
