/*
 * Lets the user pick a fixed recharge amount and one of three payment channels, asks the server
 * for an order string, then completes payment through the chosen channel. payType holds the
 * channel and is read when the order request is built and again when its response arrives. For the
 * bank-card channel, onResume reloads the user's cards, which sets bankType and drives the picker
 * that fills selectBank; the returned orderString is later sent with an SMS code from
 * UnionPayDialog through onSurePay. Alipay payment runs payRunnable on a worker thread and reports
 * back through mHandler.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.BankListAdapter
import com.norlabex.weishuo.adapter.RechageAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.bean.OrderStrRequest
import com.norlabex.weishuo.bean.OrderStrResponse
import com.norlabex.weishuo.bean.PayResult
import com.norlabex.weishuo.bean.RechargeMoneyBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.EpayRequest
import com.norlabex.weishuo.bean.response.UserBankListResponse
import com.norlabex.weishuo.entity.WeChatEntity
import com.norlabex.weishuo.event.WXPayEvent
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.WechatUtil
import com.norlabex.weishuo.widget.UnionPayDialog
import com.google.gson.Gson
import com.hyphenate.easeui.domain.CommonService
import com.hyphenate.easeui.utils.ParseJsonUtils
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe

class RechargeActivity : BaseActivity(), View.OnClickListener, UnionPayDialog.Callback {

    /**
     * Channel code sent as request.payType: "1" runs the Alipay PayTask, "2" the WeChat path, "3"
     * bank card with SMS code; starts as "3" to match the bank-card row preselected in onCreate.
     */
    var payType = "3"
    /**
     * Set from the server's order response; payRunnable passes it to payV2 and onSurePay sends it
     * as merOrderNo, so both rely on getAlipayOrderStr having succeeded first.
     */
    var orderString = ""
    /**
     * bankId of the card picked in the dialog; while empty, the "3" channel is blocked in onClick.
     */
    var selectBank: String = ""
    /**
     * Assigned only when the bank-list call returns, so the bank row checks isresponseUserbankInit
     * before reading it.
     */
    lateinit var responseUserbank: UserBankListResponse
    var moneyList = ArrayList<RechargeMoneyBean>()
    /**
     * One dialog instance reused for every bank-card payment; onCreate sets its listener to this
     * activity so onSurePay receives the SMS code.
     */
    var payDialog = UnionPayDialog()

    val moneyAdapter = RechageAdapter()
    /**
     * 1 means the user has no cards, so tapping the bank row opens AddBankActivity; 2 means cards
     * exist and a picker dialog is shown instead. Set from the bank-list response.
     */
    var bankType = 1

    // True once the bank list has been loaded at least once
    fun isresponseUserbankInit(): Boolean = this::responseUserbank.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        findViewById<TextView>(R.id.tv_nextstep).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_pay_union).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_pay_zfb).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_pay_wx).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tixian_bank).setOnClickListener(this)
        payDialog.listener = this

        // Seven fixed amounts, all unselected, so the user must tap one before the next step
        // passes its amount check.
        var bean1 = RechargeMoneyBean()
        bean1.isSelect = false
        bean1.rechargeMoney = 30
        bean1.rechargeMoneyName = "30元"

        var bean2 = RechargeMoneyBean()
        bean2.isSelect = false
        bean2.rechargeMoney = 50
        bean2.rechargeMoneyName = "50元"

        var bean3 = RechargeMoneyBean()
        bean3.isSelect = false
        bean3.rechargeMoney = 100
        bean3.rechargeMoneyName = "100元"

        var bean4 = RechargeMoneyBean()
        bean4.isSelect = false
        bean4.rechargeMoney = 300
        bean4.rechargeMoneyName = "300元"

        var bean5 = RechargeMoneyBean()
        bean5.isSelect = false
        bean5.rechargeMoney = 500
        bean5.rechargeMoneyName = "500元"


        var bean6 = RechargeMoneyBean()
        bean6.isSelect = false
        bean6.rechargeMoney = 1000
        bean6.rechargeMoneyName = "1000元"

        var bean7 = RechargeMoneyBean()
        bean7.isSelect = false
        bean7.rechargeMoney = 2000
        bean7.rechargeMoneyName = "2000元"

        moneyList.add(bean1)
        moneyList.add(bean2)
        moneyList.add(bean3)
        moneyList.add(bean4)
        moneyList.add(bean5)
        moneyList.add(bean6)
        moneyList.add(bean7)
        // Four columns, so the seven amounts fill one row of four and a second row of three.
        findViewById<RecyclerView>(R.id.mRecycleView).layoutManager = GridLayoutManager(getActivity(), 4)
        findViewById<RecyclerView>(R.id.mRecycleView).adapter = moneyAdapter
        moneyAdapter.addAll(moneyList)
        moneyAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<RechargeMoneyBean?> {
            override fun onItemClick(view: View?, item: RechargeMoneyBean?, position: Int) {
                for (bean in moneyAdapter.list) {
                    // Single selection by amount: tapping 100 sets isSelect only on the 100 entry
                    // and clears the rest, since all amounts are distinct.
                    bean.isSelect = bean.rechargeMoney == item!!.rechargeMoney
                }
                moneyAdapter.notifyDataSetChanged()
            }

        })

        // Bank card is the default channel, so the card row is shown and its checkbox highlighted
        // from the start.
        payType = "3"
        findViewById<TextView>(R.id.tv_tixian_bank).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.tv_union_select).setImageResource(R.mipmap.icon_check_box_hover)
        findViewById<ImageView>(R.id.tv_zfb_select).setImageResource(R.mipmap.icon_check_box_unhover)
        findViewById<ImageView>(R.id.iv_wx_select).setImageResource(R.mipmap.icon_check_box_unhover)
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so a card added in AddBankActivity is reflected when the user
        // returns.
        getUserBankList()
    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_nextstep -> {
                if (!verifyIdCard()) {
                    return
                }

                // Takes the first selected amount; count reaches the list size only when nothing
                // is selected, e.g. with seven unselected entries count hits 7 on the last pass
                // and a toast asks for an amount.
                var count = 0
                var money = 0
                for (bean in moneyAdapter.list) {
                    if (bean.isSelect) {
                        money = bean.rechargeMoney
                        break
                    }
                    count++
                    if (count == moneyAdapter.list.size) {
                        ToastUtil.showToast(getActivity(), "金额不能为空")
                        return;
                    }
                }

                // The bank-card channel also needs a card from the picker before an order is
                // requested.
                if (payType.equals("3") && selectBank.isEmpty()) {
                    ToastUtil.showToast(getActivity(), "请选择银行卡")
                    return;
                }
                getAlipayOrderStr(money)
            }
            // The three rows act as radio buttons: each sets payType, swaps the three checkbox
            // images, and only the bank-card row shows the card selector.
            R.id.rl_pay_union -> {
                payType = "3"
                findViewById<TextView>(R.id.tv_tixian_bank).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.tv_union_select).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<ImageView>(R.id.tv_zfb_select).setImageResource(R.mipmap.icon_check_box_unhover)
                findViewById<ImageView>(R.id.iv_wx_select).setImageResource(R.mipmap.icon_check_box_unhover)
            }
            R.id.rl_pay_zfb -> {
                payType = "1"
                findViewById<TextView>(R.id.tv_tixian_bank).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.tv_union_select).setImageResource(R.mipmap.icon_check_box_unhover)
                findViewById<ImageView>(R.id.tv_zfb_select).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<ImageView>(R.id.iv_wx_select).setImageResource(R.mipmap.icon_check_box_unhover)
            }
            R.id.rl_pay_wx -> {
                payType = "2"
                findViewById<TextView>(R.id.tv_tixian_bank).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.tv_union_select).setImageResource(R.mipmap.icon_check_box_unhover)
                findViewById<ImageView>(R.id.tv_zfb_select).setImageResource(R.mipmap.icon_check_box_unhover)
                findViewById<ImageView>(R.id.iv_wx_select).setImageResource(R.mipmap.icon_check_box_hover)
            }
            R.id.tv_tixian_bank -> {
                // Taps are ignored until the first bank-list response has arrived.
                if(!isresponseUserbankInit())
                {
                    return
                }
                if (!verifyIdCard()) {
                    return
                }

                if (bankType == 1) {
                    intent = Intent(getActivity(), AddBankActivity::class.java)
                    startActivity(intent)
                } else {
                    // A fresh adapter and dialog are built on each tap, filled from the latest
                    // loaded list.
                    var adapter = BankListAdapter()
                    adapter.addAll(responseUserbank.data)

                    val dialog = RecycleViewDialog(getActivity(), adapter)
                    dialog.show()
                    adapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<UserBankListResponse.DataBean?> {
                        override fun onItemClick(view: View?, item: UserBankListResponse.DataBean?, position: Int) {
                            // Shows the card's last four digits on the row and keeps its bankId
                            // for the order request.
                            findViewById<TextView>(R.id.tv_tixian_bank).setText("充值银行卡      "+item!!.bankEndFourNumber)
                            selectBank = item.bankId
                            dialog.dismiss()
                        }
                    })
                }
            }
        }
    }

    /**
     * Looks up cards by the stored phone number; a network error closes the activity. On retCode
     * 200 the card count chooses bankType and the row's prompt text, and any message other than
     * "SUCCESS" is shown as a toast.
     */
    fun getUserBankList() {
        var parems: MutableMap<String, String> = HashMap<String, String>()
        parems["userName"] = UserInfo.getInstance().phone
        HttpUtils.getUserBankList(parems, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                finish()
            }

            override fun onResponse(response: String, id: Int) {
                // This assignment is what makes isresponseUserbankInit return true.
                responseUserbank = Gson().fromJson(response, UserBankListResponse::class.java)

                if (responseUserbank.retCode == 200) {
                    if (responseUserbank.data.size == 0) {
                        findViewById<TextView>(R.id.tv_tixian_bank).setText("请添加充值银行卡")
                        bankType = 1
                    } else {
                        findViewById<TextView>(R.id.tv_tixian_bank).setText("请选择充值银行卡")
                        bankType = 2
                    }
                }
                if (responseUserbank.message != "SUCCESS") {
                    ToastUtil.showToast(getActivity(), responseUserbank.message)
                }
            }

        })
    }

    /**
     * Builds the order request from the amount as a string, the user id and payType, adding bankId
     * only for channel "3". On retCode 200 the returned order string is dispatched by channel;
     * otherwise the server message is shown.
     */
    fun getAlipayOrderStr(moneyCach: Int) {
        showProgress("")
        var request: OrderStrRequest = OrderStrRequest()
        request.totalFee = moneyCach.toString()
        request.userId = UserInfo.getInstance().uid
        request.payType = payType
        if (payType.equals("3")) {
            request.bankId = selectBank
        }
        var body = Tool.getGson(request)
        HttpUtils.getAlipayOrderStr(body, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                ToastUtil.showToast(getActivity(), "充值失败")
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                var reponse = Gson().fromJson(response, OrderStrResponse::class.java)
                if (reponse.retCode == 200) {
                    var data = reponse.data
                    orderString = data.getOrderString()
                    if (payType.equals("1")) {
                        // payV2 is called from a new thread so it runs off the main thread; the
                        // result comes back through mHandler.
                        val payThread = Thread(payRunnable)
                        payThread.start()
                    } else if (payType.equals("3")) {
                        showUnionPayDialog()
                    } else if (payType.equals("2")) {
                        // For WeChat the order string is JSON whose fields become the arguments of
                        // payOrder.
                        var entity: WeChatEntity = ParseJsonUtils.parseData(orderString, WeChatEntity::class.java)
                        CommonService.getInstance().saveAppId(entity.appid)
                        WechatUtil.getInstance().payOrder(this@RechargeActivity, entity.appid, entity.mch_id, entity.prepay_id, "Sign=WXPay", entity.nonce_str, entity.timestamp, entity.sign)
                    }
                } else {
                    ToastUtil.showToast(getActivity(), reponse.message)
                }
            }
        })
    }

    /**
     * Runs on the worker thread started by getAlipayOrderStr and hands results to mHandler: what 0
     * when orderString is empty, what 1 with the payV2 result map otherwise.
     */
    internal var payRunnable = Runnable {
        if (TextUtils.isEmpty(orderString)) {
            val msg = Message()
            msg.what = 0
            mHandler.sendMessage(msg)
        } else {
            val payTask = PayTask(getActivity())
            val payinfo = payTask.payV2(orderString, true)
            val msg = Message()
            msg.what = 1
            msg.obj = payinfo
            mHandler.sendMessage(msg)
        }
    }

    /**
     * Handler() with no Looper binds to the creating thread; this field is initialized while the
     * activity is constructed on the main thread, so handleMessage may show toasts and call
     * finish.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // 获取交易状态码
                    val resultInfo: Map<String, String> = (msg.obj as Map<String, String>)
                    // "9000" is treated as success and closes the screen, "6001" as a user cancel,
                    // anything else as failure; a what 0 message from an empty order string falls
                    // to the outer else branch.
                    var resultStatus = PayResult(resultInfo).resultStatus
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(getActivity(), "充值成功")
                        finish()
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(getActivity(), "用户取消操作，充值失败")
                    } else {
                        ToastUtil.showToast(getActivity(), "充值失败")
                    }
                }
                else -> ToastUtil.showToast(getActivity(), "支付失败")
            }
        }
    }

    /**
     * EventBus subscriber for the WeChat payment result; it only shows a toast and, unlike the
     * other success paths, does not finish the activity. A null event is ignored.
     */
    @Subscribe
    fun onWXPayEvent(event: WXPayEvent?) {
        if (event != null) {
            if (event.isSuccess) {
                ToastUtil.showToast("充值成功")
            } else {
                ToastUtil.showToast("充值失败")
            }
        }
    }

    fun showUnionPayDialog() {
        payDialog.show(supportFragmentManager)
    }

    /**
     * Callback from UnionPayDialog with the entered SMS code, sent together with orderString as
     * merOrderNo. The response body is not parsed: onResponse shows success and finishes, while
     * onError shows failure.
     */
    override fun onSurePay(smsCode: String) {
        payDialog.dismiss()

        showProgress("")
        var request: EpayRequest = EpayRequest()
        request.merOrderNo = orderString
        request.smsCode = smsCode

        var body = Tool.getGson(request)
        HttpUtils.epay(body, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                ToastUtil.showToast(getActivity(), "充值成功")
                finish()
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                ToastUtil.showToast(getActivity(), "充值失败")
            }

        })
    }
}
