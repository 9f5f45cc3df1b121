/*
 * Shows users with a letter heading above the first row of each run of equal initial letters, and
 * serves letter-to-position lookups. getSections rebuilds two parallel lists: the letters, and the
 * row where each one starts. Both position lookups read whatever the last getSections call left,
 * so it must run first. The list should already be sorted by initial letter, or a letter can
 * appear as several sections.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母排好序的联系人列表：每组第一行显示字母头；给 EaseSidebar 提供字母到位置的索引。
 * 行布局需要 header、avatar、name。
 */
public class EaseContactAdapter extends ArrayAdapter<EaseUser> implements SectionIndexer {
    protected final int res;
    protected List<String> sections = new ArrayList<>();
    protected List<Integer> sectionStarts = new ArrayList<>();

    public EaseContactAdapter(Context context, int resource, List<EaseUser> objects) {
        super(context, resource, objects);
        this.res = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
        }
        EaseUser user = getItem(position);
        TextView header = convertView.findViewById(R.id.header);
        String letter = user.getInitialLetter();
        // The heading shows only when the letter differs from the row above, e.g. letters A, A, B
        // show headings on rows 0 and 2.
        boolean first = position == 0 || !letter.equals(getItem(position - 1).getInitialLetter());
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        header.setText(letter);
        ((TextView) convertView.findViewById(R.id.name)).setText(TextUtils.isEmpty(user.getRemarkName()) ? user.getNickname() : user.getRemarkName());
        ImageView avatar = convertView.findViewById(R.id.avatar);
        // The Object cast lets the ternary mix a resource id with a URL string. An empty avatar
        // loads the default image, which also stands in when loading fails.
        Glide.with(getContext()).load(TextUtils.isEmpty(user.getAvatar()) ? (Object) R.mipmap.default_user : user.getAvatar())
                .apply(new RequestOptions().error(R.mipmap.default_user).transform(new GlideRoundTransform(getContext(), 10))).into(avatar);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        sections.clear();
        sectionStarts.clear();
        for (int i = 0; i < getCount(); i++) {
            String letter = getItem(i).getInitialLetter();
            // Compares only with the last recorded letter, e.g. A, A, B, C, C gives sections A, B,
            // C starting at 0, 2 and 3.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionStarts.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndex >= 0 && sectionIndex < sectionStarts.size() ? sectionStarts.get(sectionIndex) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < sectionStarts.size(); i++) {
            // Keeps the last start at or before position, e.g. starts 0, 2, 3 with position 2 give
            // section 1; with no sections it returns 0.
            if (sectionStarts.get(i) <= position) section = i;
        }
        return section;
    }
}
