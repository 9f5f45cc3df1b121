/*
 * Chat input area built in code as a vertical stack: the primary input bar, an emoji panel, and a
 * four-column grid of extension items. Both panels start hidden. The bar's buttons switch between
 * the panels, and the send button passes the typed text to ChatInputMenuListener. An emoji tap
 * either goes to the listener (big expressions) or inserts the emoji's text code, shown as its
 * icon. The host adds grid items through registerExtendMenuItem and can route back presses to
 * onBackPressed so open panels close first.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入区：输入栏，下面可展开表情面板或扩展菜单（相册、红包等，由聊天页登记）
 */
public class EaseChatInputMenu extends LinearLayout {
    protected EaseChatPrimaryMenu primaryMenu;
    protected EaseEmojiconMenu emojiconMenu;
    protected GridView extendMenu;
    /**
     * Each entry is {name String, drawable res Integer, item id Integer, click listener or null};
     * the grid click handler and ExtendAdapter read these indices, so the order must not change.
     */
    private final List<Object[]> extendItems = new ArrayList<>();
    /**
     * Null until setChatInputMenuListener is called; every use checks for null, so events before
     * then are dropped.
     */
    private ChatInputMenuListener listener;

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        /**
         * 点了大表情
         */
        void onExpressionClicked(EaseEmojicon emojicon);

        void onTyping(CharSequence s);
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Child views are created directly instead of from attrs, and the primary bar gets no
        // attributes.
        primaryMenu = new EaseChatPrimaryMenu(context, null);
        addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        emojiconMenu = new EaseEmojiconMenu(context, null);
        emojiconMenu.setVisibility(GONE);
        addView(emojiconMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extendMenu = new GridView(context);
        extendMenu.setNumColumns(4);
        extendMenu.setVisibility(GONE);
        extendMenu.setAdapter(new ExtendAdapter());
        // The grid position indexes extendItems directly, matching ExtendAdapter's order; the
        // click listener receives the registered item id, not the position.
        extendMenu.setOnItemClickListener((parent, view, position, id) -> {
            Object[] item = extendItems.get(position);
            if (item[3] != null) ((EaseChatExtendMenuItemClickListener) item[3]).onClick((Integer) item[2], view);
        });
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each button opens its own panel and hides the other, so at most one panel is open after
        // either click.
        primaryMenu.faceButton.setOnClickListener(v -> toggle(emojiconMenu, extendMenu));
        primaryMenu.moreButton.setOnClickListener(v -> toggle(extendMenu, emojiconMenu));
        // Tapping the text field closes both panels.
        primaryMenu.editText.setOnClickListener(v -> hideExtendMenuContainer());
        // The text is read and the field cleared before notifying, so the box empties even when
        // nothing is sent. Only empty text is suppressed; nothing is trimmed, so a lone space is
        // sent.
        primaryMenu.sendButton.setOnClickListener(v -> {
            String s = primaryMenu.editText.getText().toString();
            primaryMenu.editText.setText("");
            if (listener != null && !TextUtils.isEmpty(s)) listener.onSendMessage(s);
        });
        primaryMenu.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send and more swap visibility: typing "a" hides more and shows send, and
                // deleting back to empty reverses it.
                boolean empty = TextUtils.isEmpty(s);
                primaryMenu.sendButton.setVisibility(empty ? GONE : VISIBLE);
                primaryMenu.moreButton.setVisibility(empty ? VISIBLE : GONE);
                // onTyping fires on every change that leaves text, including inserts from
                // insertText, but not when the field becomes empty.
                if (listener != null && !empty) listener.onTyping(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenu.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                // Big expressions are not inserted; the host sends them. Other emojis with a text
                // code go into the field.
                if (emojicon.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (listener != null) listener.onExpressionClicked(emojicon);
                } else if (emojicon.getEmojiText() != null) {
                    insertText(emojicon.getEmojiText());
                }
            }

            @Override
            public void onDeleteImageClicked() {
                // Dispatches a key-down delete so the field removes the character before the
                // cursor; no key-up is sent.
                primaryMenu.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
    }

    private void toggle(View show, View hide) {
        // Hiding first and then toggling means a second tap on the same button closes its panel;
        // the soft keyboard is hidden after every toggle.
        hide.setVisibility(GONE);
        show.setVisibility(show.getVisibility() == VISIBLE ? GONE : VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(primaryMenu.editText.getWindowToken(), 0);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    public EaseEmojiconMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    public void registerExtendMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        // Items appear in registration order; duplicate ids are allowed and report the same id.
        extendItems.add(new Object[]{name, drawableRes, itemId, listener});
        ((BaseAdapter) extendMenu.getAdapter()).notifyDataSetChanged();
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        registerExtendMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
    }

    /**
     * 在光标处插入文字（表情在文字里显示为图）
     */
    public void insertText(String text) {
        // getSelectionStart returns -1 when the field has no selection; clamping to 0 inserts at
        // the start in that case.
        int start = Math.max(primaryMenu.editText.getSelectionStart(), 0);
        // The text goes through EaseSmileUtils, so registered codes show as icons right away.
        primaryMenu.editText.getEditableText().insert(start, EaseSmileUtils.getSmiledText(getContext(), text));
    }

    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(GONE);
        emojiconMenu.setVisibility(GONE);
    }

    /**
     * 有展开的面板时先收起并返回 false
     */
    public boolean onBackPressed() {
        // Returns false when it consumed the press by closing a panel; true leaves the back action
        // to the caller.
        if (extendMenu.getVisibility() == VISIBLE || emojiconMenu.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }

    private class ExtendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return extendItems.size();
        }

        @Override
        public Object getItem(int position) {
            return extendItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object[] item = extendItems.get(position);
            // Density is cast to int, so density 3.0 gives 30 px padding and 144 px icons, while
            // 2.75 truncates to 2.
            int d = (int) getResources().getDisplayMetrics().density;
            // A new cell is built on each call; convertView is not reused.
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 10 * d, 0, 10 * d);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(getContext());
            icon.setImageResource((Integer) item[1]);
            cell.addView(icon, new LayoutParams(48 * d, 48 * d));
            TextView name = new TextView(getContext());
            name.setText((String) item[0]);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cell.addView(name);
            return cell;
        }
    }
}
