/*
 * Finds a user by phone number or by the code sent as wesayCode, then opens their contact detail
 * page so they can be added as a friend. Input that looks like a mobile number is used directly.
 * Any other input goes to HttpUtils.getUserNameByWesayCode, and the "data" field of the JSON reply
 * supplies the phone number. Both paths end in showDetail, which blocks adding yourself.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 添加朋友：输入手机号或之说号搜索，找到后进入用户详情（来源：搜索）再加好友
 */
public class AddContactActivity extends BaseActivity {
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        EaseTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("添加朋友");
        titleBar.setLeftLayoutClickListener(v -> finish());
        etSearch = findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(v -> search());
    }

    private void search() {
        String input = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.showToast(this, "请输入手机号或之说号");
            return;
        }
        // 11 位手机号直接查详情，其余按之说号先换成手机号
        if (input.matches("1\\d{10}")) {
            showDetail(input);
            return;
        }
        showProgress("");
        HashMap<String, String> params = new HashMap<>();
        params.put("wesayCode", input);
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.getUserNameByWesayCode(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgress();
                ToastUtil.showToast(AddContactActivity.this, "无该用户信息");
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgress();
                // The user counts as found only when retCode is 200 and data is not empty. A parse
                // error, another code or empty data all fall through to the same not-found toast a
                // network error gives.
                try {
                    JSONObject json = new JSONObject(response);
                    String phone = json.optString("data");
                    if (json.getInt("retCode") == 200 && !TextUtils.isEmpty(phone)) {
                        showDetail(phone);
                        return;
                    }
                } catch (Exception ignored) {
                }
                ToastUtil.showToast(AddContactActivity.this, "无该用户信息");
            }
        });
    }

    private void showDetail(String phone) {
        // Compares against the logged-in user's phone, and the server-lookup path reaches this
        // check too.
        if (phone.equals(UserInfo.getInstance().getPhone())) {
            ToastUtil.showToast(this, getString(R.string.not_add_myself));
            return;
        }
        Intent intent = new Intent(this, ContactDetailActivity.class);
        // ContactDetailActivity reads fromType, which AddContactRunnable later sends as the friend
        // request's type. The phone number travels as userName.
        intent.putExtra("fromType", "1");
        intent.putExtra("userName", phone);
        startActivity(intent);
    }
}
