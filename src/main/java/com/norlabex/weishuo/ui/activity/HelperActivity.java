/*
 * Help screen: loads HelperFragment into its container once, opens a chat with the service account
 * from the service row, and opens HelpActivity from the help row.
 */
package com.norlabex.weishuo.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.base.WSBaseActivity;
import com.norlabex.weishuo.ui.fragment.HelperFragment;

public class HelperActivity extends WSBaseActivity {
    @Override
    protected int layoutResId() {
        return R.layout.activity_helper;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Skips loading when a restored HelperFragment exists, so it is not added twice.
        if (findFragment(HelperFragment.class) == null) {
            loadRootFragment(R.id.fl_container, HelperFragment.newInstance());
        }

        findViewById(R.id.service_layout).setOnClickListener(view -> {
            Intent intent = new Intent(this, ChatActivity.class);
            // ChatActivity is opened with this fixed account id as the service contact.
            intent.putExtra("userId", "10000000000");
            startActivity(intent);

        });
        findViewById(R.id.help_layout).setOnClickListener(view -> {
            startActivity(new Intent(this, HelpActivity.class));
        });
    }


    public void backFinish(View view) {
        finish();
    }
}
