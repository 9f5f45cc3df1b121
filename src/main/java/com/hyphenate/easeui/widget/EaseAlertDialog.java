/*
 * Dialog with an optional title and message, a confirm button and an optional cancel button, built
 * from the ease_alert_dialog layout. Constructors only store values, and onCreate applies them to
 * the views. onOk and onCancel dismiss the dialog, then report the choice to the optional
 * AlertDialogUser. Touching outside closes the dialog without calling the user.
 */
package com.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * 提示框：标题、内容、确定（文字可换）和可选的取消。确定或取消后关闭，并把结果交给 AlertDialogUser。
 */
public class EaseAlertDialog extends Dialog {
    private final String title;
    private final String msg;
    private final String okText;
    private final AlertDialogUser user;
    private final boolean showCancel;

    /**
     * Receives true from the confirm button and false from cancel; the bundle is always a new,
     * empty one.
     */
    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    public EaseAlertDialog(Context context, int msgId) {
        // These short forms use a fixed default title, no callback and no cancel button.
        this(context, "提示", context.getResources().getString(msgId), null, null, false);
    }

    public EaseAlertDialog(Context context, String msg) {
        this(context, "提示", msg, null, null, false);
    }

    public EaseAlertDialog(Context context, String title, String msg, String okText, AlertDialogUser user) {
        this(context, title, msg, okText, user, false);
    }

    public EaseAlertDialog(Context context, String title, String msg, String okText, AlertDialogUser user, boolean showCancel) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.okText = okText;
        this.user = user;
        this.showCancel = showCancel;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ease_alert_dialog);
        TextView titleView = findViewById(R.id.title);
        TextView msgView = findViewById(R.id.alert_message);
        Button ok = findViewById(R.id.btn_ok);
        Button cancel = findViewById(R.id.btn_cancel);
        // A null title or message hides its view; a null okText keeps the layout's own button
        // text.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        msgView.setVisibility(msg == null ? View.GONE : View.VISIBLE);
        msgView.setText(msg);
        if (okText != null) ok.setText(okText);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(this::onOk);
        cancel.setOnClickListener(this::onCancel);
    }

    public void onOk(View view) {
        // Dismiss runs before the callback, so the callback already sees the dialog dismissed.
        dismiss();
        if (user != null) user.onResult(true, new Bundle());
    }

    public void onCancel(View view) {
        dismiss();
        if (user != null) user.onResult(false, new Bundle());
    }
}
