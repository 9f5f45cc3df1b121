/*
 * Builds an alert from dialog_alert with a title, a message, a confirm area and a cancel area. The
 * cancel area and its divider are made visible when the constructor flag is true. Views are looked
 * up only in onCreate, so every setter here must be called after show(), once onCreate has run.
 */
package com.norlabex.weishuo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;

public class MyAlertDialog extends AlertDialog {
    public TextView dialogTitle;
    private MaxHeightView mMaxHeightView;
    public TextView btnSure;
    public TextView btnCancel;
    public TextView txtContent;
    /**
     * True shows the cancel area and divider; otherwise they keep the layout's visibility.
     */
    private boolean bothbutton = false;
    public RelativeLayout relaSure;
    public RelativeLayout relaCancle;
    private View view_line;
    private Context mContext;

    public MyAlertDialog(Context context, boolean whichbutton) {
        super(context);
        bothbutton = whichbutton;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_alert);
        dialogTitle = findViewById(R.id.textView59);
        mMaxHeightView = findViewById(R.id.relativeLayout4);
        txtContent = findViewById(R.id.textView60);
        relaSure = findViewById(R.id.relaSure);
        relaCancle = findViewById(R.id.relaCancle);
        btnSure = findViewById(R.id.tvSure);
        btnCancel = findViewById(R.id.btnCancel);
        view_line=findViewById(R.id.view_line);
        if (bothbutton) {
            relaCancle.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        }
        // By default, cancel closes the dialog. setOnNesitiveListener replaces this, so a caller's
        // listener must dismiss on its own.
        relaCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Writes straight into MaxHeightView's cap without taking the minimum against the screen-ratio
     * limit. The new value is used on the next measure pass.
     */
    public void setMaxHeight(int height){
        mMaxHeightView.setmMaxHeight(height);
    }

    public void setCancleAble(boolean ab) {
        setCancelable(ab);
    }

    public void setTitle(String title) {
        dialogTitle.setText(title);
    }

    public void setContent(String content) {
        txtContent.setText(content);
    }

    public void setGravity(int g){
        txtContent.setGravity(g);
    }

    public void setContentPadding(int p){
        txtContent.setPadding(p,0,p,0);
    }

    /**
     * Spanned content also gets a scrolling movement method, so long styled text can scroll inside
     * the text view; the String overload does not add one.
     */
    public void setContent(Spanned content) {
        txtContent.setText(content);
        txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        // The listener goes on the surrounding RelativeLayout; the dialog is not dismissed unless
        // the listener does it.
        relaSure.setOnClickListener(listener);
    }


    public void setOnNesitiveListener(View.OnClickListener listener) {
        relaCancle.setOnClickListener(listener);
    }

    public void setCancleText(String str) {
        btnCancel.setText(str);
    }

    public void setSureText(String str) {
        btnSure.setText(str);
    }

    /**
     * color is a color resource id, resolved through the context's resources.
     */
    public void setCancleColor(int color) {
        btnCancel.setTextColor(mContext.getResources().getColor(color));
    }

    public void setSureColor(int color) {
        btnSure.setTextColor(mContext.getResources().getColor(color));
    }

    public void setTopTitlColor(int color) {
        dialogTitle.setTextColor(mContext.getResources().getColor(color));
    }

//    使提示内容居中显示
    public void setContentGray(){
        txtContent.setGravity(Gravity.CENTER);
    }
}
