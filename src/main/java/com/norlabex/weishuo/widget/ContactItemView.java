/*
 * Horizontal row laid out from XML with vertically centred children. Marking it clickable lets the
 * whole row receive taps.
 */
package com.norlabex.weishuo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 通讯录入口的一行（图标、文字由布局里的子控件给出），整行可点
 */
public class ContactItemView extends LinearLayout {

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
    }
}
