package com.norlabex.weishuo.ui;

import android.os.Bundle;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.receiver.EventbusListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
    }

    /**
     * 退出登录或修改登录密码后关闭主界面
     */
    @Subscribe
    public void onEvent(EventbusListener event) {
        if (event.type == EventbusListener.EVENT_RELOGIN) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
