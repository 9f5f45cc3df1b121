/*
 * Image view that runs a slider captcha. createCaptcha picks a random gap square, and the host
 * moves a white piece along the gap's row through setCurrentSwipeValue. matchCaptcha reports
 * success when the piece's left edge lies within tolerance of the gap's left edge. A gapX of zero
 * means no gap exists yet, which both onDraw and matchCaptcha check.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.Random;

/**
 * 滑动拼图验证：图上随机挖一个缺口，拖动拼块到缺口处（误差以内）才算验证通过
 */
public class RxSwipeCaptcha extends AppCompatImageView {

    public interface OnCaptchaMatchCallback {
        void matchSuccess(RxSwipeCaptcha rxSwipeCaptcha);

        void matchFailed(RxSwipeCaptcha rxSwipeCaptcha);
    }

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pieceSize;
    private final float tolerance;
    /**
     * gapX and gapY are the gap's top-left corner; swipeValue is the piece's left edge in pixels.
     */
    private int gapX, gapY, swipeValue;
    private OnCaptchaMatchCallback onCaptchaMatchCallback;

    public RxSwipeCaptcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The piece side is 40 dp and the tolerance is 6 dp, converted with screen density; at
        // density 2 these are 80 px and 12 px.
        pieceSize = (int) (40 * density);
        tolerance = 6 * density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change picks a new gap, since the old position may no longer fit.
        createCaptcha();
    }

    /**
     * 生成缺口位置；尚未测量时等 onSizeChanged 再生成
     */
    public void createCaptcha() {
        // A width of at least three pieces keeps the random bound below at one piece or more, and
        // a height of at least one piece keeps the gap inside vertically.
        if (getWidth() < pieceSize * 3 || getHeight() < pieceSize) return;
        // gapX lies between pieceSize and width - pieceSize - 1, so with width 600 and 80 px
        // pieces it falls between 80 and 519, clear of the start. gapY can be anywhere from 0 to
        // height - pieceSize.
        gapX = pieceSize + random.nextInt(getWidth() - pieceSize * 2);
        gapY = random.nextInt(getHeight() - pieceSize + 1);
        swipeValue = 0;
        invalidate();
    }

    public void resetCaptcha() {
        swipeValue = 0;
        invalidate();
    }

    public int getMaxSwipeValue() {
        // Largest left edge that keeps the piece inside the view; zero before layout.
        return Math.max(0, getWidth() - pieceSize);
    }

    public void setCurrentSwipeValue(int value) {
        swipeValue = value;
        invalidate();
    }

    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback callback) {
        onCaptchaMatchCallback = callback;
    }

    public void matchCaptcha() {
        if (onCaptchaMatchCallback == null) return;
        // The test is strictly less than the tolerance: with gapX 300 and tolerance 12, 290 passes
        // and 312 fails. With no gap, the match always fails.
        if (gapX > 0 && Math.abs(swipeValue - gapX) < tolerance) {
            onCaptchaMatchCallback.matchSuccess(this);
        } else {
            onCaptchaMatchCallback.matchFailed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gapX == 0) return;
        // A dark translucent square marks the gap, and the white piece is drawn on the same row at
        // swipeValue.
        paint.setColor(0x99000000);
        canvas.drawRect(gapX, gapY, gapX + pieceSize, gapY + pieceSize, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(swipeValue, gapY, swipeValue + pieceSize, gapY + pieceSize, paint);
    }
}
