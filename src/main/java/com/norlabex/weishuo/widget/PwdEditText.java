/*
 * Six-digit numeric password field that draws its own boxes and dots instead of text. A length
 * filter limits input to six characters. onDraw renders one dot per character in evenly spaced
 * cells, and onTextChanged fires the listener when an insertion brings the length to six.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 6 位支付密码输入框：画 6 个格子，每输入一位显示一个圆点，输满 6 位回调 OnInputFinishListener
 */
public class PwdEditText extends EditText {
    private static final int PWD_LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnInputFinishListener onInputFinishListener;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter drops characters beyond six, so the text length, and with it the dot count,
        // stays between 0 and 6.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        // The cursor and long-press are turned off so no caret or selection menu appears over the
        // drawn cells.
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        dotPaint.setColor(Color.BLACK);
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        onInputFinishListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 只在输入第 6 位时回调一次；删除时不回调
        if (text.length() == PWD_LENGTH && lengthAfter > lengthBefore && onInputFinishListener != null) {
            // Pasting six digits at once also triggers this, since lengthAfter 6 exceeds
            // lengthBefore 0.
            onInputFinishListener.onInputFinish(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the typed characters themselves are never drawn. For
        // example, width 600 and height 100 give cells of 100 and dots of radius 100 / 8 = 12.5
        // centred at x = 50, 150 and so on.
        float cell = getWidth() / (float) PWD_LENGTH;
        int height = getHeight();
        // The frame is inset by 1 so the 2-pixel stroke stays inside the view; the loop then draws
        // the five inner dividers.
        canvas.drawRect(1, 1, getWidth() - 1, height - 1, borderPaint);
        for (int i = 1; i < PWD_LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, height, borderPaint);
        }
        // getText() is checked for null before counting; each character becomes one dot, from left
        // to right.
        int length = getText() == null ? 0 : getText().length();
        float radius = Math.min(cell, height) / 8f;
        for (int i = 0; i < length; i++) {
            canvas.drawCircle(cell * i + cell / 2, height / 2f, radius, dotPaint);
        }
    }

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}
