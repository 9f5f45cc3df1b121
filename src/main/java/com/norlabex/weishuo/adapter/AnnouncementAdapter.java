/*
 * Shows announcements as list rows with their title and creation time. Tapping a row opens
 * WebViewActivity with the item's url and title as extras. Null or empty fields are turned into
 * empty strings first, so neither the row text nor the extras are ever null.
 */
package com.norlabex.weishuo.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.entity.AnnouncementEntity;
import com.norlabex.weishuo.ui.activity.WebViewActivity;
import com.meis.base.mei.adapter.MeiBaseAdapter;

public class AnnouncementAdapter extends MeiBaseAdapter<AnnouncementEntity> {




    public AnnouncementAdapter() {
        super(R.layout.item_announcement);
    }

    @Override
    protected void convert(BaseViewHolder holder, AnnouncementEntity item) {

        holder.setText(R.id.txt_announcement_title, getNonText(item.title))
                .setText(R.id.txt_announcement_message, getNonText(item.createTime));

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra(WebViewActivity.LOAD_URL, getNonText(item.url));
			intent.putExtra(WebViewActivity.TITLE, getNonText(item.title));
            mContext.startActivity(intent);
        });

    }

    /**
     * Returns "" for null or empty input and the text unchanged otherwise, so a missing title
     * shows as a blank line rather than the word null.
     */
    private String getNonText(String text) {

        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

}
