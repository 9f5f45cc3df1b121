/*
 * Screen for composing a message whose trimmed text is handed back to the calling screen as an
 * activity result. The caller reads the "msg" extra and a "userId" extra copied unchanged from the
 * launching intent. The title bar's back action finishes without setting a result, which the
 * caller receives as a cancel.
 */
package com.hyphenate.easeui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * 写一条 DING 消息（群通知，要求已读回执）；发送时把内容放在 "msg" 里返回给聊天页
 */
public class EaseDingMsgSendActivity extends EaseBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_ding_msg_send);
        EaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("DING 消息");
        titleBar.setLeftLayoutClickListener(v -> finish());
        EditText content = findViewById(R.id.et_ding_content);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            // Trimming happens before the emptiness check, so whitespace-only input counts as
            // empty: a toast appears and the screen stays open.
            String msg = content.getText().toString().trim();
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // "userId" is relayed as-is; if the launching intent had none, the returned extra is
            // null.
            setResult(RESULT_OK, new Intent().putExtra("msg", msg).putExtra("userId", getIntent().getStringExtra("userId")));
            finish();
        });
    }
}
