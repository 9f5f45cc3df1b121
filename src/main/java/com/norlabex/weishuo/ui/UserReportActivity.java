/*
 * Shows the list of report reasons for an account or a group and passes the chosen one on to the
 * next report step. onCreate reads the target user, username and "type" from the launching Intent,
 * sets the title from "type", then builds the list and asks the server for reasons of that type.
 * Tapping a reason opens ReportImagesActivity with the same extras plus the reason's t_id and
 * closes this screen.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.ReportBean;
import com.norlabex.weishuo.ui.adapter.UserReportAdapter;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserReportActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private UserReportAdapter adapter;
    /**
     * Target of the report, taken from the launching Intent and only forwarded to the next screen.
     */
    private String friendUserid;
    private String username;
    /**
     * "1" means an account report; any other value is treated as a group report and is also sent
     * as the request filter.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_report2);
        friendUserid = getIntent().getStringExtra("friendUserid");
        username     = getIntent().getStringExtra("username");
        type         = getIntent().getStringExtra("type");
        TextView titleTV = findViewById(R.id.title_tv);
        // The caller must supply "type": it is compared directly, so "1" selects the account title
        // and anything else the group title.
        if (type.equals("1")) {
            titleTV.setText("请选择举报该账号的原因：");
        }else {
            titleTV.setText("请选择举报该群（成员）的原因：");
        }
        // initView must run first so the adapter exists before the asynchronous response calls
        // setNewData on it.
        initView();
        initData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        //初始化adapter
        adapter = new UserReportAdapter(new UserReportAdapter.OnClickrListener(){
            @Override
            public void onItemClick(ReportBean bean) {
                // Forwards every extra unchanged and adds the chosen reason's t_id, so the next
                // step knows both the target and the reason.
                Intent intent = new Intent(UserReportActivity.this, ReportImagesActivity.class);
                intent.putExtra("friendUserid", friendUserid);
                intent.putExtra("username", username);
                intent.putExtra("type", type);
                intent.putExtra("t_id", bean.t_id);
                startActivity(intent);
                // Closing here means Back from the next screen skips this reason list.
                finish();
            }
        });
        //初始化布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        //给RecyclerView设置适配器
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        HttpUtils.getUserReportList(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast("数据请求失败");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply missing either key is shown only as its "message" text; optString
                    // gives an empty string when that key is absent too.
                    if (!jsonObject.has("retCode") || !jsonObject.has("data")) {
                        ToastUtil.showToast(jsonObject.optString("message"));
                        return;
                    }
                    int retCode = jsonObject.optInt("retCode");
                    // Any code other than 200 leaves the list empty without telling the user.
                    if (retCode == 200) {
                        String data = jsonObject.optString("data");
                        Gson gson = new Gson();
                        // "data" is a JSON array string, parsed into ReportBean items with the
                        // generic type kept by TypeToken.
                        List<ReportBean> reasons = gson.fromJson(data, new TypeToken<List<ReportBean>>() {
                        }.getType());
                        adapter.setNewData(reasons);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so the list stays empty.
                    e.printStackTrace();
                }
            }
        });
    }
}
