/*
 * Draws a filled bar from the left edge whose width follows a 0 to 100 progress value.
 * setWebProgress clamps the value, hides the view at 100, shows it below that and requests a
 * redraw. onDraw reads the stored value to size the bar.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页顶部的加载进度条：按进度画一段彩色横条，加载完成后自动隐藏
 */
public class WebProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * @param newProgress 0 到 100
     */
    public void setWebProgress(int newProgress) {
        // Clamping keeps the bar within 0 to getWidth(); for example 150 becomes 100 and hides the
        // view, and -5 draws nothing.
        progress = Math.max(0, Math.min(100, newProgress));
        if (progress >= 100) {
            hide();
        } else {
            show();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
