/*
 * Builds a title bar by inflating ease_widget_title_bar into itself and keeping references to its
 * left area, left image, right area, right image and title text. Callers set the title, its
 * colour, the images and click listeners through thin setters on those views.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * title bar: a back button on the left, the title in the middle and an optional image button on
 * the right (hidden until an image is set)
 */
public class EaseTitleBar extends RelativeLayout {
    protected RelativeLayout leftLayout;
    protected ImageView leftImage;
    protected RelativeLayout rightLayout;
    protected ImageView rightImage;
    protected TextView titleView;

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children directly to the bar. The
        // ids found below must exist in that layout, because the setters use them without null
        // checks.
        LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
        leftLayout = findViewById(R.id.left_layout);
        leftImage = findViewById(R.id.left_image);
        rightLayout = findViewById(R.id.right_layout);
        rightImage = findViewById(R.id.right_image);
        titleView = findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * The argument is a colour resource id, not a colour value; it is resolved through
     * getResources.
     */
    public void setTitleColor(int colorRes) {
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    /**
     * The argument is a View visibility constant such as VISIBLE or GONE.
     */
    public void setLeftImageVisable(int visibility) {
        leftImage.setVisibility(visibility);
    }

    public void setRightImageResource(int resId) {
        // Setting an image also reveals the right area. No method here hides it again.
        rightImage.setImageResource(resId);
        rightLayout.setVisibility(VISIBLE);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    /**
     * Exposes the right area so callers can change it beyond the setters here.
     */
    public RelativeLayout getRightLayout() {
        return rightLayout;
    }
}
