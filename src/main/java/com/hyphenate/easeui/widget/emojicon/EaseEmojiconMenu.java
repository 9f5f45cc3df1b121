/*
 * Emoji panel built entirely in code: a 200dp grid shows the icons of the current group, and a
 * bottom bar holds a scrollable row of group tabs and a fixed delete key. The first group is made
 * from the built-in emoji string; groups added later are appended in call order, and the one named
 * 收藏 is kept for refreshExpression to refill. showGroup changes the current group, refreshes the
 * grid and rebuilds every tab; GridAdapter always reads the current group. Clicks on icons and on
 * the delete key go to the single listener.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.ExpressionService;
import com.hyphenate.easeui.utils.EaseSmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：上面是当前组的表情格子，下面是各组的标签和删除键。
 * 第一组是内置的 Unicode 表情，之后是 addEmojiconGroup 加入的组；其中名为“收藏”的组是用户存的表情图（ExpressionService）。
 */
public class EaseEmojiconMenu extends LinearLayout {
    /**
     * The constructor splits this string by code point, so each emoji becomes one grid cell.
     */
    private static final String DEFAULT_EMOJI = "😀😁😂🤣😃😄😅😆😉😊😋😎😍😘😗😙😚🙂🤗🤔😐😑😶🙄😏😣😥😮🤐😯😪😫😴😌😛😜😝🤤😒😓😔😕🙃🤑😲🙁😖😞😟😤😢😭😦😧😨😩😬😰😱😳😵😡😠😷🤒🤕🤢🤧😇🤠🤡🤥👍👎👏🙏💪🌹🎉❤";

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);

        void onDeleteImageClicked();
    }

    /**
     * Tab order; the built-in group is always first.
     */
    private final List<EaseEmojiconGroupEntity> groups = new ArrayList<>();
    /**
     * Stays null until a group named 收藏 is added; if several are added, the last one wins.
     */
    private EaseEmojiconGroupEntity expressionGroup;
    private final GridView gridView;
    private final LinearLayout tabBar;
    private final GridAdapter gridAdapter = new GridAdapter();
    /**
     * The group whose icons the grid shows; it is set for the first time by the constructor.
     */
    private EaseEmojiconGroupEntity current;
    private EaseEmojiconMenuListener listener;

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        gridView = new GridView(context);
        gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The grid position indexes the current group's list directly.
            if (listener != null) listener.onExpressionClicked(current.getEmojiconList().get(position));
        });
        addView(gridView);
        LinearLayout bottom = new LinearLayout(context);
        bottom.setBackgroundColor(Color.WHITE);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabBar = new LinearLayout(context);
        scroll.addView(tabBar);
        // With zero width and weight 1, the tab strip takes all the width the delete key leaves.
        bottom.addView(scroll, new LayoutParams(0, dp(40), 1));
        TextView delete = tab("⌫");
        delete.setOnClickListener(v -> {
            if (listener != null) listener.onDeleteImageClicked();
        });
        bottom.addView(delete);
        addView(bottom);

        List<EaseEmojicon> defaults = new ArrayList<>();
        // codePointAt and charCount advance by one or two chars, so an emoji stored as a surrogate
        // pair stays whole.
        for (int i = 0; i < DEFAULT_EMOJI.length(); ) {
            int cp = DEFAULT_EMOJI.codePointAt(i);
            defaults.add(new EaseEmojicon(0, new String(Character.toChars(cp))));
            i += Character.charCount(cp);
        }
        EaseEmojiconGroupEntity defaultGroup = new EaseEmojiconGroupEntity(0, defaults);
        defaultGroup.setName("😀");
        groups.add(defaultGroup);
        // Showing the built-in group also builds the first tab bar.
        showGroup(defaultGroup);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }

    public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
        if (group == null) return;
        // The group's icons are registered with EaseSmileUtils before the group gets a tab.
        EaseSmileUtils.addEmojicons(group.getEmojiconList());
        if ("收藏".equals(group.getName())) expressionGroup = group;
        groups.add(group);
        // Tabs are rebuilt but the current group is unchanged, so the grid keeps showing what it
        // showed.
        rebuildTabs();
    }

    public void addEmojiconGroup(List<EaseEmojiconGroupEntity> groupList) {
        for (EaseEmojiconGroupEntity group : groupList) addEmojiconGroup(group);
    }

    /**
     * 按 ExpressionService 重新生成“收藏”组
     */
    public void refreshExpression() {
        // Without a collected group this does nothing.
        if (expressionGroup == null) return;
        List<EaseEmojicon> list = new ArrayList<>();
        for (String url : ExpressionService.getInstance().getExpressionList()) {
            EaseEmojicon emojicon = new EaseEmojicon(0, null, EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setBigIconPath(url);
            list.add(emojicon);
        }
        // The list is replaced rather than edited; each saved address becomes a large expression
        // item.
        expressionGroup.setEmojiconList(list);
        // If another group is showing, the new list appears the next time showGroup picks this
        // group.
        if (current == expressionGroup) gridAdapter.notifyDataSetChanged();
    }

    private void showGroup(EaseEmojiconGroupEntity group) {
        current = group;
        // Groups of large expressions get 4 columns; all other groups get 7.
        gridView.setNumColumns(group.getType() == EaseEmojicon.Type.BIG_EXPRESSION ? 4 : 7);
        gridAdapter.notifyDataSetChanged();
        rebuildTabs();
    }

    private void rebuildTabs() {
        tabBar.removeAllViews();
        for (final EaseEmojiconGroupEntity group : groups) {
            // A missing name gives an empty tab label; a non-zero icon is drawn to the left of it.
            TextView tab = tab(group.getName() == null ? "" : group.getName());
            if (group.getIcon() != 0) tab.setCompoundDrawablesWithIntrinsicBounds(group.getIcon(), 0, 0, 0);
            tab.setBackgroundColor(group == current ? Color.parseColor("#E0E0E0") : Color.TRANSPARENT);
            tab.setOnClickListener(v -> showGroup(group));
            tabBar.addView(tab);
        }
    }

    private TextView tab(String text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setMinWidth(dp(56));
        tab.setHeight(dp(40));
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tab;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Shows zero cells before any group is current.
            return current == null ? 0 : current.getEmojiconList().size();
        }

        @Override
        public Object getItem(int position) {
            return current.getEmojiconList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EaseEmojicon e = current.getEmojiconList().get(position);
            boolean big = e.getType() == EaseEmojicon.Type.BIG_EXPRESSION;
            // An item with no icon resource that is not a large expression is drawn as 24sp text.
            if (e.getIcon() == 0 && !big) {
                TextView tv = new TextView(getContext());
                tv.setText(e.getEmojiText());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
                return tv;
            }
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(big ? 72 : 44)));
            iv.setPadding(dp(6), dp(6), dp(6), dp(6));
            // The image source is chosen in order: the image path if set, then the icon resource
            // if non-zero, then the large icon.
            Object source = e.getBigIconPath() != null ? e.getBigIconPath() : (Object) (e.getIcon() != 0 ? e.getIcon() : e.getBigIcon());
            Glide.with(getContext()).load(source).into(iv);
            return iv;
        }
    }
}
