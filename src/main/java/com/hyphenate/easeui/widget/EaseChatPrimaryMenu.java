/*
 * Input bar built entirely in code, with a weighted EditText followed left to right by the emoji
 * button, the more button and a hidden send button. The fields are package-private so that
 * EaseChatInputMenu, in the same package, wires their clicks and swaps more and send visibility.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入栏：输入框、表情键、更多键（+），有文字时更多键换成发送键
 */
public class EaseChatPrimaryMenu extends LinearLayout {
    final EditText editText;
    final TextView faceButton;
    final TextView moreButton;
    final Button sendButton;

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#F7F7F7"));
        int p = dp(6);
        setPadding(p, p, p, p);
        editText = new EditText(context);
        // The field grows up to four lines and then scrolls.
        editText.setMaxLines(4);
        editText.setBackgroundColor(Color.WHITE);
        editText.setPadding(p, p, p, p);
        // Width 0 with weight 1 lets the field take all the space left after the fixed-size
        // buttons.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        faceButton = button("😊");
        moreButton = button("＋");
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setVisibility(GONE);
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(40)));
    }

    /**
     * Each button is added to the bar as it is created, so the call order sets its position.
     */
    private TextView button(String text) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        addView(b, new LayoutParams(dp(40), dp(40)));
        return b;
    }

    private int dp(int v) {
        // e.g. 6 dp at density 2.0 is 12 px; fractions are truncated.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public EditText getEditText() {
        return editText;
    }
}
