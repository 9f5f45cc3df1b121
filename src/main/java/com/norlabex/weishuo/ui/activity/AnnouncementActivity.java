/*
 * Hosts the system announcement list: a screen with a title bar and a container into which
 * AnnouncementListFragment is loaded once, with the back row closing it.
 */
package com.norlabex.weishuo.ui.activity;

import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.meis.base.mei.base.BaseActivity;
import com.meis.base.mei.utils.Eyes;

public class AnnouncementActivity extends BaseActivity {

    TextView tvTitle;

    @Override
    protected int layoutResId() {
        return R.layout.comm_f7f7f7_fl;
    }


    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        // Colours the status bar with the navigation colour; the final flag is passed straight to
        // Eyes.
        Eyes.setStatusBarColor(this, getResources().getColor(R.color.color_navi), true);
    }

    @Override
    protected void initData() {
        // After recreation the fragment is restored already, so it is only loaded when none is
        // found, which avoids stacking two lists.
        if (findFragment(AnnouncementListFragment.class) == null) {
            loadRootFragment(R.id.fl_container, AnnouncementListFragment.newInstance());
        }
        findViewById(R.id.back_layout).setOnClickListener(view -> finish());
        tvTitle.setText("系统公告");
    }


}
