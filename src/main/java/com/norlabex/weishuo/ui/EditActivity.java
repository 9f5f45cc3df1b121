/*
 * A general text editor driven by intent extras that returns the edited text as a "data" result.
 * Without a groupId, the trimmed text is returned at once. With one, the text is first applied as
 * the group name through EMClient on a separate thread. The result is set and the screen closed
 * only after that call succeeds.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.utils.ToastUtil;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vondear.rxtool.RxImageTool;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 编辑一段文字（群名称、群简介）：title 标题，data 原内容，editable 是否可改，editHeight 输入框高度(dp)；
 * 保存时把内容放在 data 里返回。带 groupId 时是修改群名称，改成功后再返回
 */
public class EditActivity extends BaseActivity {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        EaseTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setLeftLayoutClickListener(v -> finish());
        etContent = findViewById(R.id.et_content);
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            etContent.setText(data);
            // Puts the cursor after the existing text.
            etContent.setSelection(data.length());
        }
        // The field is read-only when the "editable" extra is missing.
        etContent.setEnabled(getIntent().getBooleanExtra("editable", false));
        int editHeight = getIntent().getIntExtra("editHeight", 0);
        if (editHeight > 0) {
            // editHeight is in dp and converted to pixels. Zero or a missing extra keeps the
            // height from the layout.
            etContent.setMinHeight(RxImageTool.dip2px(editHeight));
        }
        findViewById(R.id.tv_right).setOnClickListener(v -> save());
    }

    private void save() {
        String content = etContent.getText().toString().trim();
        String groupId = getIntent().getStringExtra("groupId");
        // Without a groupId, even empty text is returned. The empty check below applies only to
        // group names.
        if (TextUtils.isEmpty(groupId)) {
            setResult(RESULT_OK, new Intent().putExtra("data", content));
            finish();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "群名称不能为空");
            return;
        }
        showProgress("");
        new Thread(() -> {
            try {
                EMClient.getInstance().groupManager().changeGroupName(groupId, content);
                runOnUiThread(() -> {
                    hideProgress();
                    setResult(RESULT_OK, new Intent().putExtra("data", content));
                    finish();
                });
            } catch (HyphenateException e) {
                runOnUiThread(() -> {
                    hideProgress();
                    ToastUtil.showToast(EditActivity.this, "修改群名称失败");
                });
            }
        }).start();
    }
}
