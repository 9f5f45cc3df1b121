/*
 * Shows a text-input dialog with a title, hint and confirm label, and hands the trimmed text to a
 * caller's listener on confirm. The constructor values are applied only in onCreate, so they must
 * be set before the dialog is first shown. Empty or null values keep the layout's default texts.
 */
package com.norlabex.weishuo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norlabex.weishuo.R;

public class GroupSendDialog extends AlertDialog {

    /**
     * Optional; when null, confirming just closes the dialog.
     */
    GroupSendDialog.OnClickListener mListener;

    String title;
    String hint;
    String sureTxt;

    EditText etContent;
    TextView tvTitle;
    TextView tvCancel;
    TextView tvSave;

    public GroupSendDialog(Context context, String title, String hint, String sureTxt) {
        super(context);
        this.title = title;
        this.hint = hint;
        this.sureTxt = sureTxt;
    }

    /**
     * Leaves title, hint and sureTxt null, so the layout's own texts stay.
     */
    public GroupSendDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // 允许弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.dialog_group_send);
        etContent = findViewById(R.id.et_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvSave = findViewById(R.id.tv_save);
        // The title text goes to the view whose id is tv_content.
        tvTitle = findViewById(R.id.tv_content);

        tvCancel.setOnClickListener(v -> dismiss());
        findViewById(R.id.iv_cancle).setOnClickListener(v -> dismiss());
        tvSave.setOnClickListener(v -> {
            // Whitespace is trimmed, so an input of only spaces reaches the listener as an empty
            // string; the listener is still called.
            String text = etContent.getText().toString().trim();
            if (mListener != null) {
                mListener.onClick(v, text);
            }
            dismiss();
        });
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            etContent.setHint(hint);
        }
        if (!TextUtils.isEmpty(sureTxt)) {
            tvSave.setText(sureTxt);
        }
    }

    public interface OnClickListener {
        void onClick(View v, String msg);
    }

    public void setOnClickListener(GroupSendDialog.OnClickListener mListener) {
        this.mListener = mListener;
    }
}
