/*
 * Walks the user through binding a bank card in two screens inside one activity. Step one takes
 * the holder's name and card number and sends the number to a lookup service. A debit-card result
 * pre-fills bank, card type and area, then switches to step two. Step two collects the remaining
 * fields and asks for an SMS code sent to the bank-registered phone. It then submits everything to
 * the add-card endpoint, and the activity finishes only on retCode 200. addbankStep records which
 * screen is showing, and randomId carries the id returned by the SMS request into the final
 * submission.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.AliredbagSelectAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.AddbankcardRequest
import com.norlabex.weishuo.bean.request.GetSmsBankCodeRequest
import com.norlabex.weishuo.bean.response.BankCheckResponse
import com.norlabex.weishuo.ui.dialog.MyAlertDialog
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.utils.API
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.SingleStringCallback
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.Util
import com.norlabex.weishuo.video.util.Utils
import com.google.gson.Gson
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.activity_add_bank.*

import okhttp3.Call

import org.json.JSONObject

/**
 * 添加银行卡
 */
class AddBankActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned only in showRecyclerDialog, which builds a fresh adapter on every call, so this
     * always refers to the most recently opened selection dialog.
     */
    lateinit var adapter: AliredbagSelectAdapter
    //短信验证码的随机id
    var randomId = ""
    //所在步骤
    var addbankStep = 1

    /**
     * Province-city-district picker that fills et_location. It is configured once in onCreate and
     * shown each time the location field is tapped.
     */
    val mPicker = CityPickerView()
    /**
     * Fixed choice lists passed to showRecyclerDialog for the profession, bank name and card type
     * fields. The chosen string is written into the field as shown.
     */
    var profassionList = arrayListOf<String>("医生", "IT", "工人", "教师", "其他")
    var banknameList = arrayListOf<String>("中国工商银行", "招商银行", "中国农业银行", "中国建设银行", "中国银行", "中国银行", "中国民生银行", "中国光大银行", "中信银行", "交通银行", "兴业银行", "上海浦东发展银行", "华夏银行", "农村信用社", "中国邮政储蓄银行")
    /**
     * Only one card type is offered, which matches the lookup in aliBankcard, where any other card
     * type stops the flow at step one.
     */
    var cardtypeList = arrayListOf<String>("借记卡")


    /**
     * Wires every tappable field to the shared onClick and pre-fills the holder name from the
     * UserInfo singleton. It starts on step one before configuring the city picker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bank)
        bindbank.setOnClickListener(this)
        tv_userxieyi.setOnClickListener(this)
        et_location.setOnClickListener(this)
        et_bank_name.setOnClickListener(this)
        et_cardtype.setOnClickListener(this)
        et_zhiye.setOnClickListener(this)
        tvGetcode.setOnClickListener(this)
        et_name.setText(UserInfo.getInstance().realName)
        showStepFirst()

        // The wheel opens at Fujian / Xiamen / Siming, shows three cyclic levels (province, city,
        // district) with seven visible rows, and hides the Hong Kong, Macao and Taiwan entries.
        mPicker.init(this)
        var cityConfig = CityConfig.Builder()
                .title("选择城市")
                .titleTextSize(18)
                .titleTextColor("#141414")
                .titleBackgroundColor("#E9E9E9")
                .confirTextColor("#1da1f3")
                .confirmText("确定")
                .confirmTextSize(16)
                .cancelTextColor("#1da1f3")
                .cancelText("取消")
                .cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                .showBackground(true)
                .visibleItemsCount(7)
                .province("福建省")
                .city("厦门市")
                .district("思明区")
                .provinceCyclic(true)
                .cityCyclic(true)
                .districtCyclic(true)
                .drawShadows(true)
                .setLineColor("#03a9f4")
                .setLineHeigh(5).setShowGAT(false).build();
        mPicker.setConfig(cityConfig)
        mPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            // Joins the string forms of the three picked beans with hyphens. This overwrites any
            // area text that the card lookup put there earlier.
            override fun onSelected(province: ProvinceBean, city: CityBean, district: DistrictBean) {
                super.onSelected(province, city, district)
                et_location.setText("${province}-${city}-${district}")
            }

            override fun onCancel() {
                super.onCancel()
            }
        })
    }

    /**
     * One handler serves all clicks. The bindbank button behaves differently per step: on step one
     * it validates and looks up the card, and on step two it validates and submits.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.et_zhiye -> {
                showRecyclerDialog(et_zhiye, profassionList)

            }
            R.id.et_bank_name -> {
                showRecyclerDialog(et_bank_name, banknameList)
            }
            R.id.et_cardtype -> {
                showRecyclerDialog(et_cardtype, cardtypeList)
            }
            R.id.tvGetcode -> showAlertDialog()
            R.id.et_location -> {
                // Closes the soft keyboard before the wheel opens, so the keyboard does not sit
                // over the picker.
                Tool.hideInputMethod(activity, et_name)
                mPicker.showCityPicker();
            }
            R.id.tv_userxieyi -> {
                //用户授权协议书
                var intent = Intent(activity, NewsActivity::class.java)
                intent.putExtra("url", API.XIEYI_ADDBANK_USERX)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
            R.id.bindbank -> {
                // Step one needs only a non-empty name and card number. The bank, type and area
                // are filled later from the lookup result.
                if (addbankStep == 1) {
                    if (et_name.text.length == 0) {
                        ToastUtil.showToast(activity, "请输入持卡人姓名")
                        return
                    }
                    if (et_cardnum.text.length == 0) {
                        ToastUtil.showToast(activity, "请输入卡号")
                        return
                    }
                    aliBankcard()
                } else {
                    // Checks run in a fixed order: agreement box, bank, card type, profession,
                    // area, phone presence, phone format, SMS code. The first failure shows its
                    // toast and returns. Profession and area are required here even though
                    // addUserBank does not put them in its request.
                    if (!rb_agree.isChecked) {
                        ToastUtil.showToast(activity, "请阅读用户协议并点击同意协议")
                        return
                    }
                    if (et_bank_name.text.length == 0) {
                        ToastUtil.showToast(activity, "请选择银行")
                        return
                    }
                    if (et_cardtype.text.length == 0) {
                        ToastUtil.showToast(activity, "请选择银行卡类型")
                        return
                    }
                    if (et_zhiye.text.length == 0) {
                        ToastUtil.showToast(activity, "请选择职业")
                        return
                    }
                    if (et_location.text.length == 0) {
                        ToastUtil.showToast(activity, "请选择地区")
                        return
                    }
                    if (et_phone.text.length == 0) {
                        ToastUtil.showToast(activity, "请输入银行预留手机号码")
                        return
                    }
                    if (!Tool.checkPhoneNum(et_phone.text.toString())) {
                        ToastUtil.showToast(activity, "请输入正确的手机号码")
                        return
                    }
                    if (et_code.text.toString().length == 0) {
                        ToastUtil.showToast(activity, "请输入验证码")
                        return
                    }
                    addUserBank()

                }

            }
        }

    }

    /**
     * Validates the phone before asking for confirmation, so an empty or malformed number never
     * opens the dialog. Confirming calls getAuthCode, which repeats these checks and also requires
     * a card number.
     */
    private fun showAlertDialog() {
        if (et_phone.text.length == 0) {
            ToastUtil.showToast(activity, "请输入银行预留手机号码")
            return
        }
        if (!Tool.checkPhoneNum(et_phone.text.toString())) {
            ToastUtil.showToast(activity, "请输入正确的手机号码")
            return
        }
        val m = MyAlertDialog(activity, true)
        m.show()
        m.setMaxHeight(Utils.dip2px(activity, 160))
        m.setTitle("提示")
        m.setContent("我们将发送验证码短信到这个号码：+" + et_phone.text.toString())
        m.setCancleText("取消")
        m.setSureText("确定")
        m.setOnNesitiveListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                m.dismiss()
            }
        })
        m.setOnPositiveListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getAuthCode()
                m.dismiss()
                Tool.hideInputMethod(activity, et_phone)
            }
        })

    }



    /**
     * Requests an SMS code for the bank-registered phone. The same number goes in both phone and
     * bankPhone, while userName is the logged-in account's phone. bankName is whatever the field
     * holds at that moment, normally the value the lookup filled in.
     */
    fun getAuthCode() {
        var phone = et_phone.text.toString()
        if (et_phone.text.length == 0) {
            ToastUtil.showToast(activity, "请输入银行预留手机号码")
            return
        }
        if (!Tool.checkPhoneNum(et_phone.text.toString())) {
            ToastUtil.showToast(activity, "请输入正确的手机号码")
            return
        }

        if (et_cardnum.text.length == 0) {
            ToastUtil.showToast(activity, "请输入卡号")
            return
        }
        var request = GetSmsBankCodeRequest()
        request.bankNo = et_cardnum.text.toString()
        request.bankName = et_bank_name.text.toString()
        request.phone = phone
        request.bankPhone = phone
        request.userName = UserInfo.getInstance().phone
        var strjson = Tool.getGson(request)
        HttpUtils.getSmsBankCode(strjson, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(activity,e.toString())
            }

            override fun onResponse(response: String?, id: Int) {
                var result = JSONObject(response)
                // These two checks are independent. For example, retCode 200 with message SUCCESS
                // stores the returned id as randomId, starts the countdown on the Get Code button
                // and shows the sent toast. Any other retCode leaves randomId unchanged and shows
                // the server message.
                if (result.getInt("retCode") == 200) {

                    randomId = result.getString("data")
                    Util.starCountdown(tvGetcode)
                }
                if (result.getString("message") == "SUCCESS") {
                    ToastUtil.showToast(activity, "发送成功")
                } else {
                    ToastUtil.showToast(activity, result.getString("message"))
                }
            }

        })
    }


    /**
     * Opens a list dialog for the given choices. Tapping an item writes it into sourceView and
     * closes the dialog, and it does not check any other field.
     */
    fun showRecyclerDialog(sourceView: View, listStr: ArrayList<String>) {
        adapter = AliredbagSelectAdapter()
        var recycleViewDialog: RecycleViewDialog = RecycleViewDialog(activity, adapter)
        recycleViewDialog.show()
        adapter.addAll(listStr)
        adapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(view: View, item: String, position: Int) {
                if (sourceView is TextView) {
                    sourceView.setText(item)
                } else if (sourceView is EditText) {
                    sourceView.setText(item)
                }
                recycleViewDialog.dismiss()
            }

        });

    }

    /**
     * Setting addbankStep together with the visibility keeps the click handler and both back
     * handlers in line with the screen that is showing. Fields filled on step two are not cleared
     * when returning here.
     */
    fun showStepFirst() {
        addbankStep = 1
        ll_first_setp.visibility = View.VISIBLE
        ll_second_setp.visibility = View.GONE
    }

    fun showStepSecond() {
        addbankStep = 2
        ll_first_setp.visibility = View.GONE
        ll_second_setp.visibility = View.VISIBLE
    }


    //查询银行卡信息
    fun aliBankcard() {
        showProgress("")
        var parmas = HashMap<String, String>()
        parmas.put("kahao", et_cardnum.text.toString())
        HttpUtils.aliBankcard(parmas, object : SingleStringCallback() {
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                // A null response only hides the progress indicator and shows nothing. An empty
                // body shows the generic could-not-fetch toast.
                if (response != null) {
                    if (response.length == 0) {
                        ToastUtil.showToast(activity, "无法获取银行卡信息")
                    } else {
                        var bankinfo = Gson().fromJson(response, BankCheckResponse::class.java)
                        if (bankinfo.showapi_res_code == 0) {
                            if (bankinfo.showapi_res_body.ret_code == 0) {

                                //假如是借记卡
                                if (bankinfo.showapi_res_body.cardType == "借记卡") {

                                    // Area, bank name and card type from the lookup overwrite the
                                    // step-two fields. The user can still change them afterwards
                                    // through the pickers.
                                    et_location.setText(bankinfo.showapi_res_body.area)
                                    et_bank_name.setText(bankinfo.showapi_res_body.bankName)
                                    et_cardtype.setText(bankinfo.showapi_res_body.cardType)
                                    showStepSecond()
                                    return
                                } else {
                                    // Any other card type, such as a credit card, is refused with
                                    // a toast and the screen stays on step one.
                                    ToastUtil.showToast(activity, "不允许使用信用卡")
                                    return
                                }
                            } else {
                                // Both failure levels share one rule: show showapi_res_error when
                                // it has text, otherwise fall back to the generic could-not-fetch
                                // message.
                                if (bankinfo.showapi_res_error.length == 0) {
                                    ToastUtil.showToast(activity, "无法获取银行卡信息")
                                } else {
                                    ToastUtil.showToast(activity, bankinfo.showapi_res_error)
                                }
                            }
                        } else {
                            if (bankinfo.showapi_res_error.length == 0) {
                                ToastUtil.showToast(activity, "无法获取银行卡信息")
                            } else {
                                ToastUtil.showToast(activity, bankinfo.showapi_res_error)
                            }
                        }
                    }
                }
            }

            // Network or parse failures are reported as a card-details problem, whatever the
            // actual cause was.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(activity, "银行卡信息有误，请核对")
                hideProgress()
            }

        })
    }


    fun checkCode() {
        Tool.hideInputMethod(activity, etPassword)

        showProgress("")
        var parmas = HashMap<String, String>()
        parmas.put("randomId", randomId)
        parmas.put("randomCode", et_code.getText().toString())
        HttpUtils.checkSmsCode(parmas, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(activity, e.toString())
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                var result = JSONObject(response)
                if (result.getInt("retCode") == 200) {
                    addUserBank()
                } else {
                    hideProgress()

                    ToastUtil.showToast(activity, result.getString("message"))
                }
            }

        })

    }

    /**添加银行卡
     */
    fun addUserBank() {

        var parmas = AddbankcardRequest()
        parmas.userName = UserInfo.getInstance().phone
        parmas.realName = et_name.text.toString()
        parmas.bankName = et_bank_name.text.toString()
        parmas.bankNo = et_cardnum.text.toString()
        parmas.bankType = et_cardtype.text.toString()
        parmas.randomId = randomId
        parmas.phone = et_phone.text.toString()
        parmas.randomCode = et_code.text.toString()
        var strjson = Tool.getGson(parmas)

        HttpUtils.addUserBank(strjson, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                ToastUtil.showToast(activity, "添加失败")
            }

            // Only retCode 200 ends the screen with the success toast; any other shows the server message.
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                var result = JSONObject(response)
                if (result.getInt("retCode") == 200) {
                    ToastUtil.showToast(activity, "添加成功")
                    finish()
                } else {
                    ToastUtil.showToast(activity, result.getString("message"))
                }
            }
        })
    }

    /**
     * The toolbar back action and the system back key share one rule: on step two they return to
     * step one, and on step one they close the activity through the base class.
     */
    override fun backFinish(view: View?) {
        if (addbankStep == 2) {
            showStepFirst()
        } else {
            super.backFinish(view)
        }
    }

    override fun onBackPressed() {
        if (addbankStep == 2) {
            showStepFirst()
        } else {
            super.onBackPressed()
        }
    }
}
