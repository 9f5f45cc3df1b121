// Stand-in for PickerView's TimePickerBuilder (com.bigkoo.pickerview): builds a real dialog with a bar
// (cancel, title, confirm) over one NumberPicker wheel per field that setType turns on (year, month, day,
// hour, minute, second), kept inside setRangDate, starting at setDate. Confirm reports the chosen date.
// NumberPicker draws its own wheel, so the wheel's text size applies from Android 10 on.
package com.bigkoo.pickerview.builder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerBuilder {
    private static final int[] LOW = {0, 1, 1, 0, 0, 0}, HIGH = {0, 12, 31, 23, 59, 59};
    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, false, false, false};
    private String cancelText = "取消", submitText = "确定", titleText = "";
    private int contentSize = 18, titleSize = 18;
    private int titleColor = Color.BLACK, submitColor = Color.BLUE, cancelColor = Color.BLUE;
    private int titleBgColor = Color.WHITE, bgColor = Color.WHITE;
    private boolean outSideCancelable = true, cyclic, centerLabel, isDialog;
    private Calendar date, start, end;
    private String[] labels = {"", "", "", "", "", ""};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }

    public TimePickerBuilder setCancelText(String text) { cancelText = text; return this; }

    public TimePickerBuilder setSubmitText(String text) { submitText = text; return this; }

    public TimePickerBuilder setContentTextSize(int size) { contentSize = size; return this; }

    public TimePickerBuilder setTitleSize(int size) { titleSize = size; return this; }

    public TimePickerBuilder setTitleText(String text) { titleText = text; return this; }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }

    public TimePickerBuilder isCyclic(boolean cyclic) { this.cyclic = cyclic; return this; }

    public TimePickerBuilder setTitleColor(int color) { titleColor = color; return this; }

    public TimePickerBuilder setSubmitColor(int color) { submitColor = color; return this; }

    public TimePickerBuilder setCancelColor(int color) { cancelColor = color; return this; }

    public TimePickerBuilder setTitleBgColor(int color) { titleBgColor = color; return this; }

    public TimePickerBuilder setBgColor(int color) { bgColor = color; return this; }

    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { this.start = start; this.end = end; return this; }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** true: the label stands once beside its wheel; false: each value carries it. */
    public TimePickerBuilder isCenterLabel(boolean centerLabel) { this.centerLabel = centerLabel; return this; }

    /** true: a centred dialog; false: a panel at the bottom of the screen. */
    public TimePickerBuilder isDialog(boolean isDialog) { this.isDialog = isDialog; return this; }

    public TimePickerView build() {
        // This is always a Dialog, while in the library isDialog(false) adds the picker to the
        // activity's decor view at the bottom of the screen rather than opening a dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(bgColor);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(cancelText, cancelColor, 16), submit = text(submitText, submitColor, 16);
        bar.addView(cancel);
        bar.addView(text(titleText, titleColor, titleSize), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        final int[] v = fields(date != null ? date : Calendar.getInstance());
        final NumberPicker[] pickers = new NumberPicker[6];
        for (int i = 0; i < 6; i++) {
            if (!type[i]) continue;
            final int field = i;
            final String label = labels[i] == null ? "" : labels[i];
            pickers[i] = new NumberPicker(context);
            // NumberPicker has no setTextSize before Android 10, so setContentTextSize is ignored
            // on older versions; the library's own wheels use that size on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pickers[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSize,
                        context.getResources().getDisplayMetrics()));
            }
            if (!centerLabel && !label.isEmpty()) pickers[i].setFormatter(value -> value + label);
            pickers[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                v[field] = newVal;
                refresh(pickers, v);
            });
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (centerLabel && !label.isEmpty()) wheels.addView(text(label, Color.BLACK, contentSize));
        }
        refresh(pickers, v);
        cancel.setOnClickListener(view -> dialog.dismiss());
        submit.setOnClickListener(view -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
            dialog.dismiss();
            listener.onTimeSelect(chosen.getTime(), view);
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        if (!isDialog) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new TimePickerView(dialog);
    }

    private TextView text(String s, int color, int sizeSp) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(sizeSp);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /** Clamps every field into the range (a field is bounded by start/end only while the fields above it equal theirs). */
    private void refresh(NumberPicker[] pickers, int[] v) {
        int[] s = fields(start != null ? start : new GregorianCalendar(1900, 0, 1));
        int[] e = fields(end != null ? end : new GregorianCalendar(2100, 11, 31, 23, 59, 59));
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = atStart ? s[i] : LOW[i];
            int hi = atEnd ? e[i] : i == 2
                    ? new GregorianCalendar(v[0], v[1] - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH) : HIGH[i];
            v[i] = Math.max(lo, Math.min(hi, v[i]));
            if (pickers[i] != null) {
                pickers[i].setMinValue(lo);
                pickers[i].setMaxValue(hi);
                pickers[i].setValue(v[i]);
                pickers[i].setWrapSelectorWheel(cyclic);
            }
            atStart &= v[i] == s[i];
            atEnd &= v[i] == e[i];
        }
    }
}
