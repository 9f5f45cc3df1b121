// Stand-in for the meis base kit's BaseActivity: sets the layout that a subclass names, then runs its
// initView and initData.
package com.meis.base.mei.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutResId() != 0) {
            setContentView(layoutResId());
        }
        initView();
        initData();
    }

    public Activity getActivity() {
        return this;
    }

    protected abstract int layoutResId();

    protected abstract void initView();

    protected abstract void initData();
}
