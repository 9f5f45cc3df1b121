/*
 * Lets the user send one red packet of up to 2000 to the receiver named by the identifier extra.
 * The payType extra chooses between Alipay and an in-app password dialog. onClick validates the
 * amount and stores it in totalMoney, which both payment paths send. On the Alipay path,
 * aliRedPackPay fetches an order string and a red packet id, payRunnable runs the Alipay SDK on a
 * worker thread, and mHandler reads the result on the main thread. On the other path, PayDialog
 * collects a six-character password, checkPayPassword verifies it with the server and PPPay places
 * the payment; on success each path returns orderid and title extras through setResult and
 * finishes.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * 用户向好友发红包
 */

public class SendMoneyActivity extends BaseActivity implements View.OnClickListener, PriceEditText.PriceEditTextListener, PayDialog.Callback {

    ChannelAdapter         adapter;
    TextView               tv_money;
    Button                 btn_send_money;
    PriceEditText          et_money;
    String                 moneyType   = "0";
    List<Channel>          list        = new ArrayList();
    TextView               red_name;
    EditText               et_msg;
    /**
     * Receiver id from the identifier extra; it is shown in the title and sent as the packet
     * target.
     */
    String                 reciver;
    /**
     * Amount as validated in onClick, e.g. "5.0" for input 5; both payment requests read it.
     */
    private String         totalMoney;
    private PayDialog      payDialog;
    private String         payParams;
    /**
     * "zfb" selects Alipay, and any other value selects the password dialog.
     */
    String                 payType;
    /**
     * Bottom hints; onCreate shows one of them, picked at random.
     */
    private String[] descripContent = {"未领取的红包，将于24小时后发起退款", "可直接使用收到的零钱发红包"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.setStatusBarColor(this, getResources().getColor(R.color.color_f93c3c));
        setContentView(R.layout.activity_send_moeny);

        et_money = findViewById(R.id.et_money);
        TextView finish = (TextView) findViewById(R.id.tv_finish);

        TextView mDescripTv = (TextView) findViewById(R.id.tv_descrip_bottom);
        Random random = new Random();
        // nextInt(2) yields 0 or 1, so each hint is equally likely each time the screen opens.
        int index = random.nextInt(descripContent.length);

        mDescripTv.setText(descripContent[index]);

        et_msg = findViewById(R.id.et_msg);
        btn_send_money = findViewById(R.id.btn_send_money);
        tv_money = findViewById(R.id.tv_money);
        red_name = findViewById(R.id.red_name);
        reciver = getIntent().getStringExtra("identifier");
        payType = getIntent().getStringExtra("payType");
        // Shows the receiver id in the title, e.g. 发给<receiver>的红包.
        red_name.setText("发给"+reciver+"的红包");
        btn_send_money.setOnClickListener(this);
        et_money.setPriceEditTextListener(this);
        finish.setOnClickListener(this);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Alipay order string and red packet id from aliRedPackPay; payRunnable and mHandler read them
     * after that request answers.
     */
    private String orderString;
    private String aliRedpackId;
    @Override
    public void onClick(View v) {
        // Both are cleared on every click, so a new attempt starts without an order left over from
        // an earlier one.
        orderString = "";
        aliRedpackId = "";
        switch (v.getId()) {
            case R.id.btn_send_money:
                String moneyStr = et_money.getText().toString();
                if (TextUtils.isEmpty(moneyStr)) {
                    ToastUtil.showToast("请输入正确的金额");
                    return;
                }
                try {
                    // Non-numeric text throws here and lands in the catch below with the same
                    // amount toast. 2000 is accepted, 2000.5 gets the limit toast, and 0 or a
                    // negative value gets the amount toast.
                    float money = Float.parseFloat(moneyStr);
                    if (money > 0 && money <= 2000) {
                        // String.valueOf on a float keeps a decimal part, so input 5 becomes
                        // "5.0"; this value, not the raw input, is what the payment requests send.
                        totalMoney = String.valueOf(money);
                        if (payType.equals("zfb")) {
                            //走支付宝支付
                            aliRedPackPay();
                        } else {
                            // This progress dialog is closed by ProgressUtils.dismissDialog when
                            // PayDialog's channel request answers, before the dialog shows.
                            ProgressUtils.show_dialog(this);
                            // The dialog is built once and reused on later clicks, with this
                            // activity as its callback.
                            if (payDialog == null) {
                                payDialog = new PayDialog();
                                payDialog.setListener(this);
                            }
                            // The dialog receives the amount as typed, not totalMoney.
                            payDialog.show(moneyStr, getSupportFragmentManager());
                        }
                    } else if (money <= 0) {
                        Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "单个红包不超过2000元", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_finish:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onTextChanged(String str, String val) {
        // Copies the val reported by the price field into the large amount label.
        tv_money.setText(String.format("%s", val));
    }

    @Override
    public void onSendMoney(String money, String pwd) {
        sendPersonPacket(money, pwd);
    }

    /**
     * PayDialog calls this once a password is entered, which starts the check-then-pay chain.
     */
    @Override
    public void onInputFinish(String pwd) {
        checkPayPassword(pwd);
    }

    /**
     * 验证支付密码是否正确
     *
     * @param pwd
     */
    private void checkPayPassword(final String pwd) {
        // A password of the wrong length is refused locally, without a request.
        if (pwd.length() != 6) {
            ToastUtil.showToast(getActivity(), "密码错误");
            return;
        }
        showProgress("");
        CheckPayPwdRequest request = new CheckPayPwdRequest();
        request.setUserId(UserInfo.getInstance().getUid());
        request.setPayPassword(pwd);

        // The request body is the CheckPayPwdRequest serialized by Tool.getGson.
        HttpUtils.checkPayPassword(Tool.getGson(request), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(getActivity(), e.toString());
                hideProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws if retCode is missing; the catch below only prints the trace,
                    // so the user sees nothing.
                    int resultcode = jsonObject.getInt("retCode");
                    if (resultcode == 200) {
                        // Payment starts only after the server accepts the password, and the same
                        // password is sent again inside the payment request.
                        PPPay(pwd);
                    } else {
                        ToastUtil.showToast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 发送个人/群体红包
     *
     * @param money
     */
    private void sendPersonPacket(String money, String pwd) {
        String greet;
        if (!et_msg.getText().toString().equals("")) {
            greet = et_msg.getText().toString();
        } else {
            greet = "";
        }
    }

    /**
     * Builds the red packet message for one user target and posts it as JSON with its payment
     * parameters. The amount is totalMoney, the greeting defaults to 恭喜发财，大吉大利 when the message
     * field is empty, packNum is 1 and the payer is the current UserInfo user. On a 200 reply the
     * server's data goes back to the caller as orderid; any other code makes the dialog ask for
     * the password again.
     */
    public void PPPay(final String pwd) {
        final SendRedpackBean sendRedpackBean = new SendRedpackBean();
        sendRedpackBean.setTarget_type("users");
        ArrayList<String> list = new ArrayList<>();
        list.add(reciver);
        sendRedpackBean.setTarget(list);
        // The sender is given by the user's phone, while the payment parameters use the uid.
        sendRedpackBean.setFrom(UserInfo.getInstance().getPhone());
        SendRedpackBean.MsgBean msgBean = new SendRedpackBean.MsgBean();
        msgBean.setType("redPack");
        msgBean.setMsg("");
        sendRedpackBean.setMsg(msgBean);
        SendRedpackBean.ExtBean extBean = new SendRedpackBean.ExtBean();
        extBean.setMoney(totalMoney);
        // title is final so the callback below can return it in the result intent.
        final String title = et_msg.getText().toString().equals("") ? "恭喜发财，大吉大利" : et_msg.getText().toString();
        extBean.setRemark(title);
        extBean.setPackNum("1");
        extBean.setPayChannel("LqPay");
        sendRedpackBean.setExt(extBean);
        SendRedpackBean.ChangePayParamBean changePayParamBean = new SendRedpackBean.ChangePayParamBean();
        changePayParamBean.setUserId(UserInfo.getInstance().getUid());
        changePayParamBean.setPayMoney(totalMoney);
        changePayParamBean.setPayType("1");
        changePayParamBean.setPayPassword(pwd);

        sendRedpackBean.setChangePayParam(changePayParamBean);
        String s = new Gson().toJson(sendRedpackBean);
        HttpUtils.payRedpack(s, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only closes the progress dialog, and PayDialog stays open.
                ProgressUtils.dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("payRedpack", response);
                ProgressUtils.dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultcode = jsonObject.getInt("retCode");
                    if (resultcode == 200) {
                        String orderid = jsonObject.getString("data");
                        Intent intent = new Intent();
                        intent.putExtra("orderid", orderid);
                        intent.putExtra("title", title);
                        // The caller reads "orderid" and "title", the same keys the Alipay path
                        // returns.
                        setResult(RESULT_OK, intent);
                        finish();
                        payDialog.dismiss();
                    } else {
                        payDialog.reInputPassword();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 支付宝红包支付
     */
    private void aliRedPackPay() {
        // The progress indicator is hidden in both callbacks.
        showProgress("");
        final String title = et_msg.getText().toString().equals("") ? "恭喜发财，大吉大利" : et_msg.getText().toString();

        AliRedPackpayRequest request = new AliRedPackpayRequest();
        request.setPackNum("1");
        request.setReceiveId(reciver);
        request.setRedPackType("0");
        request.setRemark(title);   //红包留言
        request.setTotalFee(totalMoney); //红包金额
        request.setUserId(UserInfo.getInstance().getUid());

        HttpUtils.aliRedPackPay(Tool.getGson(request), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgress();
                orderString = "";
                aliRedpackId = "";
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgress();
                // A 200 reply supplies the order string for the SDK and the red packet id, which
                // is later returned as orderid; any other code only hides the progress.
                AliRedPackPayResponse aliRedPackPayResponse = new Gson().fromJson(response, AliRedPackPayResponse.class);
                if (aliRedPackPayResponse.getRetCode() == 200) {
                    orderString = aliRedPackPayResponse.getData().getOrderString();
                    aliRedpackId = aliRedPackPayResponse.getData().getRedPackId();
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    // payV2 blocks until Alipay finishes, so it is kept off the main thread.
                    payThread.start();
                }
            }
        });
    }

    /**
     * Runs on the worker thread: an empty orderString sends message 0, and otherwise payV2 with
     * its loading indicator returns a result map that is sent as message 1. The results go through
     * mHandler so the UI is updated on the main thread.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(orderString)) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            } else {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderString, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and can touch views and call finish.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // The title is rebuilt from the message field with the same default that
                        // aliRedPackPay used.
                        String orderTitle = "";
                        if (et_msg.getText().toString().equals("")) {
                            orderTitle = "恭喜发财，大吉大利";
                        } else {
                            orderTitle = et_msg.getText().toString();
                        }
                        Intent aintent = new Intent();
                        // orderid carries the red packet id from aliRedPackPay, under the same key
                        // the password path returns.
                        aintent.putExtra("orderid", aliRedpackId);
                        aintent.putExtra("title", orderTitle);
                        setResult(RESULT_OK, aintent);
                        finish();
                    } else if (TextUtils.equals(resultInfo, "6001")) {
                        // 用户取消操作，可提示用户充值失败。
                        ToastUtil.showToast(getActivity(), "用户取消操作，充值失败");
                    } else {
                        ToastUtil.showToast(getActivity(), "充值失败");
                    }
                    break;
                // Message 0 means no order string was available.
                default:
                    ToastUtil.showToast(getActivity(), "支付失败");
                    break;
            }
        }
    };


}
