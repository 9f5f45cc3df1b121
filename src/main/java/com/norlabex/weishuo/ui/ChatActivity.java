/*
 * Hosts ChatFragment and hands it every launch extra as its arguments. It keeps itself in a static
 * field so other screens can close the open chat before starting a new one. Back presses go to the
 * fragment, after making sure a main screen sits underneath.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;

import com.norlabex.weishuo.R;
import com.hyphenate.util.EasyUtils;

/**
 * 聊天界面：承载 ChatFragment，启动参数（userId、chatType、shareUsername、forward_msg_id…）原样交给它
 */
public class ChatActivity extends BaseActivity {
    /**
     * 当前打开的聊天页，分享名片前先把它关掉
     */
    public static ChatActivity activityInstance;
    private ChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points to this page, since a newer chat page may
        // already have replaced it.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 和标题栏返回一样：任务里只剩聊天页时先回到首页
        if (EasyUtils.isSingleActivity(this)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        chatFragment.onBackPressed();
    }
}
