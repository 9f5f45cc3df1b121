/*
 * Base for the easeui fragments: once the host activity is created it calls initView to find the
 * views and then setUpView to wire them, so setUpView can rely on the views being found.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * easeui 页面片段的基类：视图建好后先 initView 找控件，再 setUpView 装配
 */
public abstract class EaseBaseFragment extends Fragment {
    protected EaseTitleBar titleBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    public void setLeftImageVisable(int visibility) {
        if (titleBar != null) titleBar.setLeftImageVisable(visibility);
    }

    protected abstract void initView();

    protected abstract void setUpView();
}
