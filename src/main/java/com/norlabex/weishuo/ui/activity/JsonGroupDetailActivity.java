/*
 * Shows the group detail layout; the only behaviour is closing the screen through backFinish.
 */
package com.norlabex.weishuo.ui.activity;

import android.view.View;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.ui.base.WSBaseActivity;

public class JsonGroupDetailActivity extends WSBaseActivity {
    @Override
    protected int layoutResId() {
        return R.layout.activity_json_group_detail;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Click handler bound from the layout, not from code.
     */
    public void backFinish(View view) {
        finish();
    }

}
