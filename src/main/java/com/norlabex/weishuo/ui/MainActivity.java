package com.norlabex.weishuo.ui;

import android.os.Bundle;

import com.norlabex.weishuo.R;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
