/*
 * Collects an amount, a packet count and a message for a group red packet, then pays for it along
 * one of two paths picked by the "payType" intent extra. With "zfb", aliRedPackPay asks the server
 * for an order string, payRunnable hands it to the Alipay PayTask on a worker thread, and mHandler
 * reads the outcome on the main thread. Any other payType opens PayDialog, whose password goes
 * through checkPayPassword and then PPPay. Both paths share totalMoney, which onClick sets first,
 * and both finish with RESULT_OK plus "orderid" and "title" extras. onClick clears orderString and
 * aliRedpackId at the start of every click.
 */
package com.norlabex.weishuo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.adapter.ChannelAdapter;
import com.norlabex.weishuo.bean.Channel;
import com.norlabex.weishuo.bean.PayResult;
import com.norlabex.weishuo.bean.SendRedpackBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.AliRedPackpayRequest;
import com.norlabex.weishuo.bean.request.CheckPayPwdRequest;
import com.norlabex.weishuo.bean.response.AliRedPackPayResponse;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ProgressUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.norlabex.weishuo.widget.PayDialog;
import com.norlabex.weishuo.widget.PriceEditText;
import com.google.gson.Gson;
import com.meis.base.mei.utils.Eyes;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMoneysActivity extends BaseActivity implements PriceEditText.PriceEditTextListener, View.OnClickListener, PayDialog.Callback {


    private EditText etCount;
    private TextView tvMoney;

    private PriceEditText etMoney;
    private EditText etMsg;
    private TextView tvMemberCount;
    private TextView tvTip;

    private String groupid;
    private String payType;
    private String totalMoney;
    /**
     * Starts at "2". Each click on change_money_model flips it between "2" and "1" and swaps the
     * label text to match.
     */
    String moneyType = "2";
    private TextView change_money_model;
    /**
     * Comes from the "groupMemberCount" extra and defaults to 0. The count watcher uses it as the
     * upper limit, so with 0 every positive count gets cleared.
     */
    private int groupMemberCount;
    Button btnSendMoney;
    ChannelAdapter adapter;
    List<Channel> list = new ArrayList<>();
    private String payChannel;
    private PayDialog payDialog;
    private String payName;
    private String aliRedpackId; //阿里支付的红包ID

    /**
     * onCreate picks one of these at random for the bottom hint.
     */
    private String[] descripContent = {"对方可领取的红包金额为0.01~200元", "未领取的红包，将于24小时后发起退款", "可直接使用收到的零钱发红包"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.setStatusBarColor(this, getResources().getColor(R.color.color_f93c3c));
        setContentView(R.layout.activity_send_moenys);

        TextView tvFinish = findViewById(R.id.tv_finish);
        TextView tvDescripBottom = findViewById(R.id.tv_descrip_bottom);
        Random r = new Random();
        // nextInt(length) returns 0 to length-1, so the index always falls inside the array.
        tvDescripBottom.setText(descripContent[r.nextInt(descripContent.length)]);

        // The group id read here becomes the target list in PPPay and the receiveId in
        // aliRedPackPay.
        this.groupid = getIntent().getStringExtra("identifier");
        this.payType = getIntent().getStringExtra("payType");
        this.groupMemberCount = getIntent().getIntExtra("groupMemberCount", 0);
        etCount = findViewById(R.id.et_count);

        tvMoney = findViewById(R.id.et_coast);
        etMsg = findViewById(R.id.et_msg);
        tvMemberCount = findViewById(R.id.qun_count);
        tvMemberCount.setText(String.format("本群共%s人", groupMemberCount));
        tvTip = findViewById(R.id.tv_tip);
        change_money_model = findViewById(R.id.change_money_model);
        etMoney = findViewById(R.id.et_money);
        btnSendMoney = findViewById(R.id.btn_send_money);
        etMoney.setPriceEditTextListener(this);
        btnSendMoney.setOnClickListener(this);
        change_money_model.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String count = charSequence.toString();

                if (count.length() > 0) {
                    // Example: with groupMemberCount 10, typing "12" gives 12 > 10, so the code
                    // shows the toast and empties the field.
                    int packetCount = Integer.valueOf(count);
                    if (packetCount > groupMemberCount) {
                        Toast.makeText(SendMoneysActivity.this, "红包个数不能超过群人数", Toast.LENGTH_SHORT).show();
                        // Clearing the field calls onTextChanged again with empty text, and the
                        // length check passes that over.
                        etCount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }


    public void onBack(View view) {
        finish();
    }

    private String outTradeNo;
    private String payParams;
    private String orderString;
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // An empty order string posts what 0, and mHandler shows the generic payment-failed
            // toast for it without calling the SDK.
            if (TextUtils.isEmpty(orderString)) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                return;
            }
            PayTask alipay = new PayTask(getActivity());
            // payV2 blocks until the payment flow ends, which is why this runs on the thread
            // started in aliRedPackPay and not on the main thread.
            Map<String, String> result = alipay.payV2(orderString, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            // The result map goes back through mHandler so that views and finish() are only
            // touched on the main thread.
            mHandler.sendMessage(msg);
        }
    };
    /**
     * A Handler built with no Looper binds to the thread that creates it. This field is set up
     * while the activity is constructed, on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // Only "9000" leads to success. "6001" gets its own cancel message, and every
                    // other status gets the generic failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // An empty message falls back to the same default greeting that PPPay and
                        // aliRedPackPay use, so the title returned matches the remark sent.
                        String title=etMsg.getText().toString().equals("")?"恭喜发财，大吉大利": etMsg.getText().toString();
                        Intent intent = new Intent();
                        // aliRedpackId was filled by the successful aliRedPackPay response before
                        // payRunnable started.
                        intent.putExtra("orderid",aliRedpackId);
                        intent.putExtra("title",title);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(getActivity(), "用户取消操作，充值失败");
                    } else {
                        ToastUtil.showToast(getActivity(), "充值失败");
                    }

                    break;
                default:
                    ToastUtil.showToast(getActivity(), "支付失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Both fields are cleared on every click, so a later empty-order run cannot reuse an order
        // string or packet id from an earlier attempt.
        orderString = "";
        aliRedpackId = "";
        switch (view.getId()) {
            case R.id.btn_send_money:


                String money = etMoney.getText().toString();
                String count = etCount.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showToast("请输入正确的金额");
                    return;
                } else if (TextUtils.isEmpty(count)) {
                    ToastUtil.showToast("请输入红包个数");
                    return;
                }

                try {
                    float fsum = Float.parseFloat(money);


                    // Checks the average per packet. For example, 500 over 2 packets is 250 > 200,
                    // so the tip shows for two seconds and nothing is paid, while 300 over 2 gives
                    // 150 and goes on. A count of "0" with a positive amount divides to Infinity,
                    // which also shows the tip.
                    if ((fsum / Integer.valueOf(count)) > 200) {
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.postDelayed(() -> tvTip.setVisibility(View.GONE), 2000);
                    } else {
                        tvTip.setVisibility(View.GONE);

                        // The stored form comes from the float, so "5" is stored as "5.0". Both
                        // payment paths send this value, not the raw text.
                        totalMoney = String.valueOf(fsum);
                        // Only the exact value "zfb" takes the Alipay path. Every other value uses
                        // the password dialog.
                        if (payType.equals("zfb")) {
                            aliRedPackPay();
                        } else {
                            // This progress dialog stays up until PayDialog's channel request
                            // answers and dismisses it.
                            ProgressUtils.show_dialog(this);
                            // The dialog is created once and reused on later clicks. Its listener
                            // is this activity, so the entered password comes back through
                            // onInputFinish.
                            if (payDialog == null) {
                                payDialog = new PayDialog();
                                payDialog.setListener(this);
                            }
                            // The dialog is shown the raw amount text, not the normalized
                            // totalMoney.
                            payDialog.show(money, getSupportFragmentManager());
                        }

                    }

                } catch (Exception e) {
                    // A NumberFormatException from either parse above ends up here and is reported
                    // as an invalid amount.
                    e.printStackTrace();
                    Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();

                }

                break;
            case R.id.change_money_model:
                if (moneyType.equals("2")) {
                    //现在是拼手气红包
                    moneyType = "1";
                    change_money_model.setText("当前为普通红包，改为拼手气红包");

                } else {
                    moneyType = "2";
                    change_money_model.setText("当前为拼手气红包，改为普通红包");
                }

                break;
            case R.id.tv_finish:
                finish();
                break;

        }

    }


    @Override
    public void onTextChanged(String s, String money) {
        // Copies the amount that PriceEditText reports into the display TextView on every change.
        tvMoney.setText(String.format("%s", money));
    }

    private void sendMoneyRequest(String money, String count) {

        String title = etMsg.getText().toString().equals("") ? "" : etMsg.getText().toString();
    }

    /**
     * Runs only after checkPayPassword gets retCode 200. It builds the group-message payload and
     * pays from the balance with the same password, using totalMoney both as the packet amount and
     * as the payment amount.
     */
    public void PPPay(String password) {

        SendRedpackBean sendRedpackBean = new SendRedpackBean();
        sendRedpackBean.setTarget_type("chatgroups");
        List<String> target = new ArrayList<>();
        target.add(groupid);
        sendRedpackBean.setTarget(target);
        sendRedpackBean.setFrom(UserInfo.getInstance().getPhone());
        SendRedpackBean.MsgBean msgBean = new SendRedpackBean.MsgBean();
        msgBean.setType("redPack");
        msgBean.setMsg("");
        sendRedpackBean.setMsg(msgBean);
        SendRedpackBean.ExtBean extBean = new SendRedpackBean.ExtBean();
        extBean.setMoney(totalMoney);
        String title = etMsg.getText().toString().equals("") ? "恭喜发财，大吉大利" : etMsg.getText().toString();
        extBean.setRemark(title);
        // The packet count is read from the field again here, so it reflects the text at the
        // moment of payment.
        extBean.setPackNum(etCount.getText().toString());
        extBean.setPayChannel("LqPay");
        sendRedpackBean.setExt(extBean);
        SendRedpackBean.ChangePayParamBean changePayParamBean = new SendRedpackBean.ChangePayParamBean();
        changePayParamBean.setUserId(UserInfo.getInstance().getUid());
        changePayParamBean.setPayMoney(totalMoney);
        changePayParamBean.setPayType("1");
        changePayParamBean.setPayPassword(password);
        sendRedpackBean.setChangePayParam(changePayParamBean);
        String jsonString = new Gson().toJson(sendRedpackBean);


        HttpUtils.payRedpack(jsonString, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // On a network error, this dismisses the ProgressUtils dialog shown in onClick and
                // keeps PayDialog open for another password.
                ProgressUtils.dismissDialog();

                ToastUtil.showToast(e.getMessage());
                payDialog.reInputPassword();
            }

            @Override
            public void onResponse(String s, int i) {
                Log.e("response", s);
                ProgressUtils.dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("retCode") == 200) {

                        // On success, "data" holds the new packet id, which is returned to the
                        // caller as "orderid".
                        String redpackid = jsonObject.getString("data");

                        Intent intent = new Intent();
                        intent.putExtra("orderid",redpackid);
                        intent.putExtra("title",title);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                        payDialog.dismiss();
                    } else {
                        // Any non-200 code shows the server message and asks for the password
                        // again without closing the dialog.
                        ToastUtil.showToast(jsonObject.getString("message"));
                        payDialog.reInputPassword();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, so both dialogs stay as they
                    // are.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSendMoney(String money, String count) {
        sendMoneyRequest(money, count);
    }

    @Override
    public void onInputFinish(String password) {
        // PayDialog calls this when password entry is done, which starts the check-then-pay chain.
        checkPayPassword(password);
    }

    private void checkPayPassword(String password) {

        // Passwords that are not exactly six characters are refused on the device, and no request
        // is sent.
        if (password.length() != 6) {
            ToastUtil.showToast(getActivity(), "密码错误");
            return;
        }
        // This progress indicator is separate from the ProgressUtils dialog that onClick opened,
        // and each callback below hides only this one.
        showProgress("");
        CheckPayPwdRequest checkPayPwdRequest = new CheckPayPwdRequest();
        checkPayPwdRequest.setUserId(UserInfo.getInstance().getUid());
        checkPayPwdRequest.setPayPassword(password);
        HttpUtils.checkPayPassword(Tool.getGson(checkPayPwdRequest), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showToast(getActivity(), e.toString());
                hideProgress();
            }

            @Override
            public void onResponse(String s, int i) {
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("retCode") == 200) {
                        // The password the server accepted is passed straight on to the payment
                        // request.
                        PPPay(password);
                    } else {
                        // A rejected password only shows the message. The dialog is not reset
                        // here, unlike the error paths in PPPay.
                        ToastUtil.showToast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks the server to create the packet order, and from that reply gets both the Alipay order
     * string and the packet id.
     */
    private void aliRedPackPay() {
        showProgress("");
        String title = etMsg.getText().toString().equals("") ? "恭喜发财，大吉大利" : etMsg.getText().toString();
        AliRedPackpayRequest aliRedPackpayRequest = new AliRedPackpayRequest();
        aliRedPackpayRequest.setPackNum(etCount.getText().toString());
        aliRedPackpayRequest.setReceiveId(groupid);
        aliRedPackpayRequest.setRedPackType("1");
        aliRedPackpayRequest.setRemark(title);
        aliRedPackpayRequest.setTotalFee(totalMoney);
        aliRedPackpayRequest.setUserId(UserInfo.getInstance().getUid());
        HttpUtils.aliRedPackPay(Tool.getGson(aliRedPackpayRequest), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                hideProgress();
                // A failed request leaves both values empty, so nothing from an earlier order can
                // be paid.
                orderString = "";
                aliRedpackId="";
            }

            @Override
            public void onResponse(String s, int i) {
                hideProgress();
                AliRedPackPayResponse aliRedPackPayResponse = new Gson().fromJson(s, AliRedPackPayResponse.class);
                // Only retCode 200 starts the payment. Any other code just hides the progress
                // indicator.
                if (aliRedPackPayResponse.getRetCode() == 200) {
                    orderString = aliRedPackPayResponse.getData().getOrderString();
                    aliRedpackId=aliRedPackPayResponse.getData().getRedPackId();
                    // The blocking Alipay call runs on a new thread, and its result comes back
                    // through mHandler.
                    new Thread(payRunnable).start();
                }
            }
        });
    }

}
