/*
 * A transparent-backed input dialog with one text field, a confirm area and a cancel area.
 * onCreate inflates the layout, finds the views and applies any hint given to the constructor.
 * Callers then attach a confirm handler, read the typed text with getContent, and may change the
 * title, hint, input type or confirm label. Every view exists only after onCreate has run, so
 * these calls belong after the dialog has been shown.
 */
package com.norlabex.weishuo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlabex.weishuo.R;

public class SelectNumDialog extends AlertDialog {
    private Context      mContext;
    private EditText et_num;
    private TextView     tv_title;
    public  RelativeLayout  relaCancle;
    public  RelativeLayout  relaSure;
    /**
     * Only drives the confirm label through setIsReport; isReport returns the same value.
     */
    private boolean   isReport;
    private TextView  tv_sure;
    String hint;

    public SelectNumDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public SelectNumDialog(Context context,String hint){
        super(context);
        this.mContext = context;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_inputnum);
        tv_title = findViewById(R.id.textView59);
        et_num = findViewById(R.id.et_num);
        relaSure =  findViewById(R.id.relaSure);
        relaCancle =  findViewById(R.id.relaCancle);
        tv_sure =  findViewById(R.id.tvSure);
        if(!TextUtils.isEmpty(hint))
            et_num.setHint(hint);

        // Cancel dismisses by default; setOnNesitiveListener replaces this listener, so a
        // replacement must call dismiss itself if the dialog should close.
        relaCancle.setOnClickListener(v -> dismiss());
        // Let the soft keyboard show up for the input field
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * relaSure is null until onCreate has run, so calling this before show() throws instead of
     * being ignored.
     */
    public void setOnPositiveListener(View.OnClickListener onPositiveListener) {
        relaSure.setOnClickListener(onPositiveListener);
    }

    public void setOnNesitiveListener(View.OnClickListener onNegativeListener) {
        relaCancle.setOnClickListener(onNegativeListener);
    }

    public String getContent() {
        return et_num.getText().toString();
    }

    /**
     * Before onCreate tv_title is null and the title is silently dropped, unlike
     * setOnPositiveListener, which throws in that case.
     */
    public void setTitle(String title){
        if(null != tv_title)
            tv_title.setText(title);
    }
    public void setHintText(String hint){
        if(null != et_num){
            et_num.setHint(hint);
        }
    }
    public void setIsReport(boolean isReport){
        this.isReport = isReport;
        if(null != tv_sure)
            tv_sure.setText(isReport ? "举报" : "确定");
    }
    public boolean isReport(){
        return isReport;
    }

    /**
     * Takes the same flag values as EditText.setInputType, for example a number-only type; before
     * onCreate the call has no effect.
     */
    public void setImputType(int imputType){
        if(null != et_num){
            et_num.setInputType(imputType);
        }
    }
}
