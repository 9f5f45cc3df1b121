/*
 * Draws a vertical A–Z index plus "#" (27 labels, each getting an equal slice of the view's
 * height) and turns touches on it into ListView jumps. A touch maps its y position to one label,
 * and scrollTo finds the matching section through the list adapter's SectionIndexer. Nothing
 * happens until setListView has given it a list whose adapter, or the adapter wrapped inside a
 * HeaderViewListAdapter, implements SectionIndexer.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 联系人列表右侧的 A-Z 索引：按下或滑到某个字母时，列表跳到该字母的第一个联系人
 */
public class EaseSidebar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label owns one equal slice: a 540px-tall view gives 540 / 27 = 20px per label.
        float h = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline is the slice centre plus a third of the text size, which roughly
            // centres the glyph vertically in its slice.
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The same slice height maps the touch back to a label: y = 105 on a 540px view gives
            // 105 / 20 = 5.25, so index 5 is "F".
            int index = (int) (event.getY() / (getHeight() / (float) LETTERS.length));
            // The clamp keeps a finger dragged above or below the view on "A" or "#".
            scrollTo(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
            // The tint shows only while the finger is down or moving; up and cancel fall to the
            // else branch and clear it.
            setBackgroundColor(Color.parseColor("#22000000"));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        // Returning true for every event keeps the MOVE events of the gesture coming to this view.
        return true;
    }

    private void scrollTo(String letter) {
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        // Headers wrap the real adapter, so the indexer is looked up on the wrapped one.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        if (!(adapter instanceof SectionIndexer)) return;
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        // 没有这个字母时跳到它后面最近的一组（"#" 排在最后）
        for (int i = 0; i < sections.length; i++) {
            String s = String.valueOf(sections[i]);
            // Sections compare as strings, so for sections A, C, D a touch on "B" lands on C. A
            // touch on "#" matches only a "#" section.
            if ("#".equals(s) || (!"#".equals(letter) && s.compareTo(letter) >= 0)) {
                // getPositionForSection counts only rows of the wrapped adapter, so the header
                // count is added to get a ListView position.
                listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
