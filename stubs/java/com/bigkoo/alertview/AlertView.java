// Stand-in for AlertView (com.bigkoo.alertview): a real dialog listing the destructive entry and the other
// entries (positions 0, 1, ... in that order) with a cancel button (position -1); the ActionSheet style sits
// at the bottom of the screen.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style { ActionSheet }

    private final AlertDialog dialog;

    private AlertView(final Builder b) {
        List<String> items = new ArrayList<>();
        if (b.destructive != null) items.addAll(Arrays.asList(b.destructive));
        if (b.others != null) items.addAll(Arrays.asList(b.others));
        String title = TextUtils.isEmpty(b.message) ? b.title : b.title + "\n" + b.message;
        // A platform AlertDialog with a plain item list, a negative button and the message joined
        // onto the title; the library draws its own overlay view instead, with the message under
        // the title and the destructive entries in red.
        dialog = new AlertDialog.Builder(b.context).setTitle(title)
                .setItems(items.toArray(new String[0]), (d, which) -> {
                    if (b.listener != null) b.listener.onItemClick(this, which);
                })
                .setNegativeButton(b.cancelText, (d, which) -> {
                    if (b.listener != null) b.listener.onItemClick(this, -1);
                })
                .create();
        if (b.style == Style.ActionSheet) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private Context context;
        private Style style;
        private String title, message, cancelText;
        private String[] destructive, others;
        private OnItemClickListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setDestructive(String... destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
