/*
 * Runs a money transfer to one recipient in four steps: it checks the typed amount against the
 * user's balance, it limits the amount to the range 0 to 5000, it collects a six-character pay
 * password through a PayDialog, and it posts the transfer. The send button starts getrBalance,
 * whose response calls sendTransfer, which opens the dialog. The dialog calls back into
 * onInputFinish, which runs checkPayPassword. The amount is read again from et_money at that
 * point, so the value sent to the server is whatever the field holds when the password is entered.
 * When the server accepts the transfer, a chat message is sent to the recipient and the screen
 * closes.
 */
package com.norlabex.weishuo.ui.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.SendmessageHelp;
import com.norlabex.weishuo.bean.ResponseBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.base.WSBaseActivity;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ProgressUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.widget.PayDialog;
import com.norlabex.weishuo.widget.PriceEditText;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.meis.base.mei.entity.Result;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SendTransferActivity extends WSBaseActivity implements View.OnClickListener, PriceEditText.PriceEditTextListener, PayDialog.Callback {

    PriceEditText et_money;
    EditText et_msg;
    Button btn_send_money;
    TextView tv_money;
    /**
     * Recipient id from the "identifier" extra. It is sent as receiveId and used as the chat
     * target after a successful transfer.
     */
    String reciver;
    /**
     * Read from the "who" extra in initView and passed through to the transfer message. The ""
     * default is replaced by whatever getStringExtra returns, which can be null.
     */
    String who = "";

    /**
     * Created on first use in sendTransfer and reused afterwards, so its transfer mode and
     * listener are set only once.
     */
    private PayDialog payDialog;
    ProgressDialog progressDialog;
    /**
     * Set to false when the user cancels the progress dialog.
     */
    boolean progressShow = true;

    @Override
    protected void initView() {
        et_money = findViewById(R.id.et_money1);
        View finish = findViewById(R.id.tv_finish);
        et_msg = findViewById(R.id.et_msg);
        btn_send_money = findViewById(R.id.btn_send_money);
        tv_money = findViewById(R.id.tv_money);

        // Any exception while reading the extras is swallowed, so reciver and who keep their
        // earlier values.
        try {
            reciver = getIntent().getStringExtra("identifier");
            who = getIntent().getStringExtra("who");
        } catch (Exception e) {
        }

        btn_send_money.setOnClickListener(this);
        et_money.setPriceEditTextListener(this);
        finish.setOnClickListener(this);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int layoutResId() {
        return R.layout.activity_transfer_moeny;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_money:
                // Only emptiness is checked here. Numeric checks and range checks happen later,
                // after the balance request returns.
                String moneyStr = et_money.getText().toString();
                if (TextUtils.isEmpty(moneyStr)) {
                    ToastUtil.showToast("请输入正确的金额");
                    return;
                }
                getrBalance(moneyStr);
                break;
            case R.id.tv_finish:
                finish();
                break;
        }
    }

    private void sendTransfer(String moneyStr) {
        try {
            // Range rule: 0 < amount <= 5000. For example, "5000" opens the pay dialog, "5000.01"
            // shows the over-limit toast, "0" shows the invalid-amount toast, and text that does
            // not parse lands in the catch block with the same invalid-amount toast.
            float amount = Float.parseFloat(moneyStr);
            if (amount > 0 && amount <= 5000) {
                //弹出支付对话框
                ProgressUtils.show_dialog(this);
                if (payDialog == null) {
                    payDialog = new PayDialog();
                    payDialog.setTransfer(true);
                    payDialog.setListener(this);
                }
                payDialog.show(moneyStr, getSupportFragmentManager());
            } else if (amount <= 0) {
                Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "转账不能超过5000元", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
        }

    }

    private void getrBalance(final String moneyStr) {
        // The balance is looked up by the user's phone number. The server must return the balance
        // as a numeric string in data.
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", UserInfo.getInstance().getPhone());
        HttpUtils.getUserBalance(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast("获取零钱失败");
            }

            @Override
            public void onResponse(String response, int id) {
                ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                // Worked example: amount "12.5" with balance "10" gives 12.5 > 10, so the
                // insufficient-balance toast is shown and no dialog opens. If either value fails
                // to parse, the exception is ignored and nothing is shown from this branch.
                if (responseBean.getRetCode() == 200) {
                    try {
                        float amount = Float.parseFloat(moneyStr);
                        float balance = Float.parseFloat(responseBean.getData());
                        if (amount > balance) {
                            ToastUtil.showToast("余额不足");
                            return;
                        }
                        sendTransfer(moneyStr);

                    } catch (Exception ignored) {

                    }
                }
                // This check runs on every response, including retCode 200. Any message other than
                // "SUCCESS" is toasted, possibly in addition to the branch above.
                if (!responseBean.getMessage().equals("SUCCESS")) {
                    ToastUtil.showToast(responseBean.getMessage());
                }
            }
        });


    }

    @Override
    public void onTextChanged(String money, String yuan_value) {
        tv_money.setText(String.format("%s", yuan_value));
    }

    @Override
    public void onSendMoney(String money, String msg) {
        sendPersonPacket(money, msg);
    }

    @Override
    public void onInputFinish(String pwd) {
        checkPayPassword(pwd);
    }

    private void checkPayPassword(final String pwd) {
        // Only the length is checked locally. The password itself is checked by the server as
        // payPassword.
        if (pwd.length() != 6) {
            ToastUtil.showToast(this, "密码错误");
            return;
        }
        showProgress("");

        // The amount and remark are captured as finals so the success callback sends the same
        // values that were posted.
        final String amount = et_money.getText().toString();
        final String remart = et_msg.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("receiveId", reciver);
        params.put("amount", amount);
        params.put("payPassword", pwd);

        HttpUtils.singleTransfer(new Gson().toJson(params), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgress();
                ToastUtil.showToast(SendTransferActivity.this, e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgress();
                Result<String> result = ParseJsonUtils.parseDataToResult(response, String.class);
                if (result.isOk()) {
                    // result.data from the transfer response is forwarded with the message. The
                    // pay dialog is dismissed before finish() so it does not outlive the activity.
                    SendmessageHelp.getInstance().sendTransferMessage(reciver, amount, remart, result.data, who);
                    if (payDialog != null) payDialog.dismiss();
                    finish();
                } else {
                    ToastUtil.showToast(SendTransferActivity.this, result.message);
                }
            }
        });
    }

    public void showProgress(String hint) {
        // The dialog is built once. The hint is applied only at creation, so later calls with a
        // different hint keep the first message ("请稍候" when the hint is empty).
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setOnCancelListener(dialog -> {
                this.progressShow = false;
            });
            this.progressDialog.setMessage(!TextUtils.isEmpty(hint) ? hint : "请稍候");
        }
        // The isShowing guard makes repeated calls harmless while the dialog is already visible.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    public void hideProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void sendPersonPacket(String money, String msg) {
    }
}
