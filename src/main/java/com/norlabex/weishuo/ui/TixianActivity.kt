/*
 * Runs a withdrawal screen: each time it resumes it loads the user's withdrawable balance and fee
 * rate, plus their bank cards. The user picks either a bank card or an Alipay account; the two
 * pickers reset each other through selectBank and zfbAccount. The user then enters an amount, and
 * several checks run before the password dialog opens. The dialog's callback verifies the password
 * and then submits the withdrawal request. When no Alipay account is bound, an authorization chain
 * runs: getUserAuthInfoStr, then AuthTask on a worker thread, then mHandler, then updateUserAuth,
 * then showZfbAdapter.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.BankListAdapter
import com.norlabex.weishuo.adapter.ZfbListAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.bean.PresentationRateResponse
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.CheckPayPwdRequest
import com.norlabex.weishuo.bean.response.ApplyPresenRequest
import com.norlabex.weishuo.bean.response.AuthoZfbResponse
import com.norlabex.weishuo.bean.response.FormDecoder
import com.norlabex.weishuo.bean.response.UserAlipayInfoResponse
import com.norlabex.weishuo.bean.response.UserAuthInfoStrResponse
import com.norlabex.weishuo.bean.response.UserBankListResponse
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.ui.dialog.TixianPasswordDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.LogUtil
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.alipay.sdk.app.AuthTask
import com.tencent.mm.opensdk.utils.Log
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class TixianActivity : BaseActivity(), View.OnClickListener, TixianPasswordDialog.Callback {
    /**
     * Set only by getPresentationRate's response. The tv_nextstep and tv_tixianall taps check
     * isresponseBeanInit first, because reading a lateinit field before it is assigned throws.
     */
    lateinit var responseBean: PresentationRateResponse
    /**
     * Set only by getUserBankList's response. The bank-card tap ignores clicks until this is
     * assigned.
     */
    lateinit var responseUserbank: UserBankListResponse
    /**
     * Created anew on every accepted tv_nextstep tap. applyPresentation dismisses it, and that
     * method is only reached after the dialog's password callback.
     */
    lateinit var payDialog: TixianPasswordDialog
    /**
     * The chosen bank card's bankId, or empty when no card is chosen. Picking an Alipay account
     * clears it.
     */
    var selectBank = ""
    /**
     * The chosen Alipay entry text, or empty when none is chosen. Picking a bank card clears it,
     * so at most one of the two is non-empty after a pick.
     */
    var zfbAccount = ""

    fun isresponseBeanInit() = this::responseBean.isInitialized

    fun isresponseUserbankInit() = this::responseUserbank.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tixian)
        findViewById<TextView>(R.id.tv_tixianall).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tixian_bank).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tixian_zfb).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nextstep).setOnClickListener(this)
    }

    /**
     * Both lookups rerun on every resume. Returning from AddBankActivity therefore refreshes the
     * card label that onClick later inspects.
     */
    override fun onResume() {
        super.onResume()
        getPresentationRate()
        getUserBankList()
    }

    /**
     * Posts the userId. A network error shows a toast and closes the screen. The server message is
     * shown whenever it differs from "SUCCESS", whether or not retCode is 200.
     */
    fun getPresentationRate() {
        val params = java.util.HashMap<String, String>()
        params.put("userId", UserInfo.getInstance().uid)
        HttpUtils.getPresentationRate(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(activity, "无法获取可提现红包金额")
                finish()
            }

            override fun onResponse(response: String, id: Int) {
                // Assigned for any parsed reply, not only retCode 200, so isresponseBeanInit only
                // tells that a reply arrived.
                responseBean = Gson().fromJson<PresentationRateResponse>(response, PresentationRateResponse::class.java)
                if (responseBean.retCode == 200) {
                    var feeTv = findViewById<TextView>(R.id.tv_fee)
                    feeTv.setText("提现金额")
                    var contentTv = findViewById<TextView>(R.id.tv_tixiandes)
                    contentTv.setText("可提现金额" + responseBean.data.balance + "元\n手续费率" + responseBean.data.rate)
                }
                if (responseBean.message != "SUCCESS") {
                    ToastUtil.showToast(activity, responseBean.message)
                }
            }
        })
    }

    /**
     * Looks cards up by phone number rather than uid. The label text set here becomes the state
     * that the tv_tixian_bank tap reads.
     */
    fun getUserBankList() {
        val params = java.util.HashMap<String, String>()
        params.put("userName", UserInfo.getInstance().phone)
        HttpUtils.getUserBankList(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(activity, "无法获取提现银行卡")
                finish()
            }

            override fun onResponse(response: String, id: Int) {
                responseUserbank = Gson().fromJson<UserBankListResponse>(response, UserBankListResponse::class.java)
                if (responseUserbank.retCode == 200) {
                    // An empty list sets the exact "add card" text that onClick compares against
                    // to open AddBankActivity. Any other size sets the "choose card" text.
                    if (responseUserbank.data.size.equals(0)) {
                        var bankTv = findViewById<TextView>(R.id.tv_tixian_bank)
                        bankTv.setText("请添加提现银行卡")
                    } else {
                        var bankTv = findViewById<TextView>(R.id.tv_tixian_bank)
                        bankTv.setText("请选择提现银行卡")
                    }
                }
                if (responseUserbank.message != "SUCCESS") {
                    ToastUtil.showToast(activity, responseUserbank.message)
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_tixian_bank -> {
                // Before the card list arrives, taps do nothing, so the card list dialog never
                // opens with unloaded data.
                if (!isresponseUserbankInit()) {
                    return
                }
                if (!verifyIdCard()) {
                    return
                }
                val bankTv = findViewById<TextView>(R.id.tv_tixian_bank)
                // Compares the label text exactly. Once a card is picked, the label holds the card
                // digits, so later taps open the list again instead of the add screen.
                if (bankTv.text == "请添加提现银行卡") {
                    intent = Intent(activity, AddBankActivity::class.java)
                    startActivity(intent)
                } else {
                    var adapter = BankListAdapter()
                    adapter.addAll(responseUserbank.data)
                    var dialog = RecycleViewDialog(activity, adapter)
                    dialog.show()
                    // Picking a card shows its last four digits, stores its bankId and clears
                    // zfbAccount. It also resets the Alipay label, so only the bank route stays
                    // selected.
                    adapter.setItemClickListener(object:BaseRecyclerAdapter.OnItemClickListener<UserBankListResponse.DataBean>{
                        override fun onItemClick(view: View?, item: UserBankListResponse.DataBean?, position: Int) {
                            var bankTv = findViewById<TextView>(R.id.tv_tixian_bank)
                            bankTv.setText("提现银行卡      "+item!!.bankEndFourNumber)

                            var zfbTv = findViewById<TextView>(R.id.tv_tixian_zfb)
                            zfbTv.setText("请选择提现支付宝")
                            selectBank = item.bankId
                            zfbAccount = ""
                            dialog.dismiss()
                        }

                    })
                }
            }
            // The checks run in this order: identity check, rate reply loaded, a payout method
            // chosen, non-empty amount, amount at least 100, amount not above balance. Each
            // failure stops before any dialog opens.
            R.id.tv_nextstep -> {
                if (!verifyIdCard()) {
                    return
                }

                if (!isresponseBeanInit()) {
                    return
                }

                if (selectBank.isNullOrEmpty() && zfbAccount.isNullOrEmpty()) {
                    ToastUtil.showToast(activity, "请选择提现类型（支付宝或者银行卡）")
                    return
                }

                var money = findViewById<EditText>(R.id.et_money)
                if (money.text.toString().isNullOrEmpty()) {
                    ToastUtil.showToast(activity, "请输入提现金额")
                    return
                }
                // Amounts below 100, or text that is no number such as ".", are rejected with a
                // dialog. For example, 99.5 is refused and 100 is accepted.
                if ((findViewById<EditText>(R.id.et_money).text.toString().toDoubleOrNull() ?: 0.0) < 100) {
                    showMoneyNotEnouf()
                    return
                }

                if(findViewById<EditText>(R.id.et_money).text.toString().toDouble()>responseBean.data.balance.toDouble()){
                    ToastUtil.showToast(activity, "提现金额不能大于可提现金额")
                    return
                }

                var money2=findViewById<EditText>(R.id.et_money).text.toString()
                var rate = responseBean.data.rate
                if (money2.isNullOrEmpty()) {
                    ToastUtil.showToast(activity, "请输入提现金额")
                    return
                }
                // The rate is passed to the password dialog together with the amount text, so an
                // empty rate stops the flow here.
                if (rate.isNullOrEmpty()) {
                    ToastUtil.showToast(activity, "手续费率为空，请连续客服")
                    return
                }
                var d = 0.0
                d += money2.toDouble()
                if (d > responseBean.data.balance.toDouble()) {
                    ToastUtil.showToast(activity, "可提现金额不足")
                    return
                }
                payDialog = TixianPasswordDialog()
                // Registering this activity as listener routes the entered password to
                // onInputFinish.
                payDialog.listener = this
                payDialog.show(money2, rate, supportFragmentManager)
            }
            R.id.tv_tixianall -> {
                // Needs a loaded reply with data. It copies the balance into the amount field and
                // submits nothing.
                if (!isresponseBeanInit() || responseBean.data == null) {
                    return
                }
                if (isresponseBeanInit()) {
                    findViewById<EditText>(R.id.et_money).setText(responseBean.data.balance)
                }
            }
            // Only opens the Alipay flow after verifyIdCard passes. Whether the account list or
            // the authorization chain follows depends on getUserAlipayInfo.
            R.id.tv_tixian_zfb -> {
                if (!verifyIdCard()) {
                    return
                }
                getUserAlipayInfo()

            }

        }


    }

    fun showMoneyNotEnouf() {
        // Both overrides only defer to EaseAlertDialog, so the dialog keeps its default button
        // behaviour.
        var dialog = object : EaseAlertDialog(this, getString(R.string.prompt), "提现金额不能少于100", null, null, false) {
            override fun onCancel(v: View) {
                super.onCancel(v)
            }

            override fun onOk(v: View) {
                super.onOk(v)
            }
        }
        // Skips showing while the activity is finishing, since a dialog cannot attach to a closing
        // window.
        if (!isFinishing)
            dialog.show()
    }

    /**
     * Shows progress first. It is hidden on every path here, except the empty-payAccount branch,
     * where getUserAuthInfoStr hides it once its own request ends.
     */
    fun getUserAlipayInfo() {
        showProgress("")
        val params = HashMap<String, String>()
        params.put("userId", UserInfo.getInstance().uid)
        HttpUtils.getUserAlipayInfo(params, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                LogUtil.e("getUserAlipayInfo", response)
                var response = Gson().fromJson<UserAlipayInfoResponse>(response, UserAlipayInfoResponse::class.java)
                when (response.retCode) {
                    200 -> {
                        // With no bound payAccount, the user must authorize Alipay first. That
                        // chain ends in showZfbAdapter through updateUserAuth.
                        if (response.data.payAccount.isNullOrEmpty()) {
                            getUserAuthInfoStr()
                        } else {
                            // The nickname, not payAccount, is what gets shown, and stored once picked.
                            showZfbAdapter(response.data.payNickName)
                            hideProgress()
                        }

                    }
                    else -> {
                        hideProgress()
                        ToastUtil.showToast(activity, response.message)
                    }
                }
            }

        })
    }

    /**
     * Sends no parameters. On retCode 200, the returned orderString is handed to Alipay's
     * AuthTask. Any other code just ends with the progress hidden.
     */
    fun getUserAuthInfoStr() {
        val params = java.util.HashMap<String, String>()
        HttpUtils.getUserAuthInfoStr(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                var response = Gson().fromJson<UserAuthInfoStrResponse>(response, UserAuthInfoStrResponse::class.java)
                when (response.retCode) {
                    200 -> {
                        // authV2 blocks until the Alipay flow returns, so it runs on a new thread.
                        // Its result reaches the UI through mHandler.
                        Thread(object : Runnable {
                            override fun run() {
                                val authTask = AuthTask(getActivity())
                                val result = authTask.authV2(response.data.orderString, true)
                                val resultStatus = result.get("resultStatus")
                                val resultResult = result.get("result")

                                val msg = Message()
                                // The result string is parsed with FormDecoder so result_code and
                                // auth_code can be read as separate fields.
                                val authResult = FormDecoder(resultResult)
                                // Success needs both resultStatus "9000" and result_code "200".
                                // Then the auth_code travels as msg.obj with what 2. Any other
                                // outcome sends what 0.
                                if (resultStatus.equals("9000") && authResult.get("result_code").equals("200")) {
                                    msg.what = 2
                                    msg.obj = authResult.get("auth_code")
                                } else {
                                    msg.what = 0
                                }
                                // sendMessage hands the result back to the thread that owns
                                // mHandler.
                                mHandler.sendMessage(msg)
                            }

                        }).start()
                    }
                }
            }
        })
    }

    /**
     * Built in a field initializer while the activity is constructed, so the no-argument Handler
     * binds to the main looper. Its callbacks can therefore touch views.
     */
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {

            when (msg.what) {
                2 -> {
                    // Only what 2 carries an object, the auth code String placed there by the
                    // worker thread.
                    var str = msg.obj as String
                    updateUserAuth(str)
                }
                else -> {
                    ToastUtil.showToast(activity, "授权失败")
                }
            }
        }
    }

    /**
     * Sends the Alipay auth code with the userId. On retCode 200 the reply's orderString is
     * offered as the account entry. Other codes only hide the progress.
     */
    fun updateUserAuth(authCode: String) {
        showProgress("")
        Log.e("updateUserAuth", authCode)
        val params = java.util.HashMap<String, String>()
        params.put("userId", UserInfo.getInstance().uid)
        params.put("authCode", authCode)
        HttpUtils.updateUserAuth(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                var res = Gson().fromJson<AuthoZfbResponse>(response, AuthoZfbResponse::class.java)
                when (res.retCode) {
                    200 -> {
                        showZfbAdapter(res.data.orderString)
                    }
                }
            }
        })
    }

    /**
     * Builds a one-entry list in the shared RecycleViewDialog. The same dialog class serves the
     * bank-card picker.
     */
    fun showZfbAdapter(account: String) {
        var list = ArrayList<String>()
        // The list shows the account with a leading "*". Picking it stores the starred text, so
        // "abc" becomes "*abc" in zfbAccount; closing the list keeps the earlier choice.
        list.add("*" + account)
        var adapter = ZfbListAdapter()
        adapter.addAll(list)
        var dialog = RecycleViewDialog(activity, adapter)
        dialog.show()
        adapter.setItemClickListener(object:BaseRecyclerAdapter.OnItemClickListener<String>{
            override fun onItemClick(view: View?, item: String?, position: Int) {
                var zfbTv = findViewById<TextView>(R.id.tv_tixian_zfb)
                zfbTv.setText("提现支付宝账户      "+item)

                var banktv = findViewById<TextView>(R.id.tv_tixian_bank)
                banktv.setText("请选择提现银行卡")
                // Storing the entry while clearing selectBank makes applyPresentation take the
                // Alipay branch.
                zfbAccount = item!!
                selectBank = ""
                dialog.dismiss()
            }
        } )
    }

    //弹出输入密码窗口的回调
    override fun onInputFinish(password: String) {
        // Called by TixianPasswordDialog once a password has been entered.
        checkPayPassword(password)
    }

    private fun checkPayPassword(password: String) {
        // A password that is not exactly 6 characters is refused locally, so no request is sent
        // and no progress is shown.
        if (password.length != 6) {
            ToastUtil.showToast(activity, "密码错误")
            return
        }
        showProgress("")
        val request = CheckPayPwdRequest()
        request.userId = UserInfo.getInstance().uid
        request.payPassword = password
        val json = Tool.getGson(request)
        HttpUtils.checkPayPassword(json, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(activity, e.toString())
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                try {
                    val json = JSONObject(response)
                    val retCode = json.getInt("retCode")
                    if (retCode == 200) {
                        // Progress stays visible here. applyPresentation hides it when it finishes
                        // or bails out.
                        applyPresentation(password)
                    } else {
                        hideProgress()
                        ToastUtil.showToast(activity, json.getString("message"))
                    }
                } catch (e: JSONException) {
                    hideProgress()
                    e.printStackTrace()
                }

            }
        })
    }

    fun applyPresentation(password: String) {
        val request = ApplyPresenRequest()
        // The bank card wins if both are set. A bank route sends accountType "0" with the bankId
        // as cashAccount. The Alipay route sends "1" and no cashAccount.
        if (!selectBank.isNullOrEmpty()) {
            request.accountType = "0"
            request.cashAccount = selectBank
        } else if (!zfbAccount.isNullOrEmpty()) {
            request.accountType = "1"
        }else{
            hideProgress()
            return
        }
        // Reads the field again at submit time, so the amount sent is whatever the field holds
        // when the password check succeeds.
        request.cashMoney = findViewById<EditText>(R.id.et_money).text.toString()
        request.payPassword = password
        request.userId = UserInfo.getInstance().uid
        val json = Tool.getGson(request)
        HttpUtils.applyPresentation(json, object : StringCallback() {
            override fun onResponse(response: String, id: Int) {
                hideProgress()
                // The password dialog closes on any reply. Only retCode 200 closes the screen too.
                payDialog.dismiss()
                val json = JSONObject(response)
                if (json.getInt("retCode") == 200) {
                    ToastUtil.showToast(activity, "提现成功")
                    finish()
                } else {
                    ToastUtil.showToast(activity, json.getString("message"))
                }
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()

            }

        })
    }

    /**
     * Leaves the back behaviour to BaseActivity unchanged.
     */
    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
}
