/*
 * Payment dialog fragment: show stores the amount, fetches the pay channels over HTTP and only
 * then displays itself, and onCreateView builds the view from the loaded channel list, the amount
 * and isTransfer. The user either taps submit, which reports payChannel and payName through
 * Callback.onSendMoney, or types a password into the PwdEditText, whose finished text goes to
 * Callback.onInputFinish. Both reports go nowhere while listener is null, and reInputPassword
 * clears the field for another attempt.
 */
package com.norlabex.weishuo.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.os.HandlerCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.ChannelAdapter
import com.norlabex.weishuo.bean.BaseBean
import com.norlabex.weishuo.bean.Channel
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ProgressUtils
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.Util
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class PayDialog : DialogFragment() {
    var listener: Callback? = null
    var postMoney: String? = null
    var showMoney: String? = null
    /**
     * Replaced by the channel list parsed in getConsumptionType before the dialog is shown.
     */
    var list = listOf<Channel>()

    var payChannel = ""
    var payName = ""

    ///代发红包  为false
    var isTransfer = false

    var tv_close: TextView? = null
    var red_price: TextView? = null
    var listView: ListView? = null
    var btn_submit: TextView? = null
    var iv_close: ImageView? = null
    lateinit var pet_pwd: PwdEditText
    var tv_origin: TextView? = null
    /**
     * Set only when onCreateView finds no channels.
     */
    var isPP = false

    /**
     * Clears the typed password and calls the same Util.toggleInputMethod used when input
     * finished.
     */
    fun reInputPassword(){
        pet_pwd.text.clear()
        Util.toggleInputMethod(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inside run the receiver is the fragment's Dialog; its window is made transparent and the
        // soft keyboard starts hidden, and is requested below only when channels exist.
        dialog.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
        val payLayout = inflater.inflate(R.layout.pay_layout, container)
        tv_close = payLayout.findViewById(R.id.tv_close)
        red_price = payLayout.findViewById(R.id.red_price)
        listView = payLayout.findViewById(R.id.list_channel)
        btn_submit = payLayout.findViewById(R.id.btn_submit)
        iv_close = payLayout.findViewById(R.id.iv_close)
        pet_pwd = payLayout.findViewById(R.id.pet_pwd)
        tv_origin = payLayout.findViewById(R.id.tv_origin)

        red_price?.apply {
            text = String.format("¥%s", Tool.formatPrice(showMoney))
        }

        tv_origin?.apply {
            text = if (isTransfer) "转账" else "之说红包"
        }

        // With channels, the list allows a single choice and the password field gets focus, with
        // keyboard requests made now and again 500 ms later through a Handler post.
        if (list.isEmpty()) {
            isPP = true
        } else {
            val adapter = ChannelAdapter(activity, list)
            listView?.adapter = adapter
            listView?.choiceMode = AbsListView.CHOICE_MODE_SINGLE
            pet_pwd.requestFocus()
            Tool.showInputSoft(requireContext())
            Util.openInputMethod(requireContext(), pet_pwd)
            HandlerCompat.postDelayed(Handler(), {
                showKeyboard(pet_pwd)
            }, "", 500)
        }

        // Back consumes the key and dismisses; isRemoving prevents dismissing a fragment already
        // being removed, and the close icon uses the same guard.
        payLayout.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!isRemoving) {
                        dismiss()
                    }
                    return true
                } else {
                    return false
                }

            }
        })
        iv_close?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (!isRemoving) {
                    dismiss()
                }
            }
        })
        // Sends payChannel and payName as they currently stand; both start empty and nothing in
        // this class assigns them.
        btn_submit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onSendMoney(payChannel, payName)
            }
        })
        pet_pwd?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    Util.openInputMethod(requireContext(), pet_pwd)
                } else {
                    Util.closeInputMethod(requireContext(), pet_pwd)
                }
            }

        }
        // A finished password toggles the keyboard before the text is handed to the listener.
        pet_pwd.setOnInputFinishListener(object : PwdEditText.OnInputFinishListener {
            override fun onInputFinish(inputResult: String) {
                Util.toggleInputMethod(requireContext())
                listener?.onInputFinish(inputResult)
            }
        })
        return payLayout
    }


    /**
     * Makes the field focusable, focuses it and asks InputMethodManager to show the keyboard
     * implicitly; a null field is ignored.
     */
    fun showKeyboard(editText: EditText?) {
        if (editText != null) {
            //设置可获得焦点
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            //请求获得焦点
            editText.requestFocus()
            //调用系统输入法
            val inputManager = editText.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }


    /**
     * postMoney drops the fraction by way of Float, e.g. "12.80" becomes 12.8f, then 12, then
     * "12", while showMoney keeps "12.80" for display; a non-numeric string throws
     * NumberFormatException here. The dialog appears later from the HTTP callback, not from this
     * call.
     */
    fun show(totalMoneys: String, manager: FragmentManager?) {
        postMoney = totalMoneys.toFloat().toInt().toString()
        showMoney = totalMoneys
        getConsumptionType(manager)
    }

    /**
     * 获取消费类型
     */
    private fun getConsumptionType(fragmentManager: FragmentManager?) {
        HttpUtils.getChannel(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // The progress dialog is dismissed on failure too, and nothing is shown in that
                // case.
                ProgressUtils.dismissDialog()
            }

            override fun onResponse(response: String, id: Int) {
                // Starts from an empty mutable copy so the parsed channels replace, rather than
                // extend, the old list.
                var channelList = list.toMutableList()
                channelList.clear()
                ProgressUtils.dismissDialog()
                try {
                    val obj = JSONObject(response)
                    val retCode = obj.getInt("retCode")
                    // On success either every payChannelList entry becomes a Channel, or, for an
                    // empty array, a single Channel carrying only data.balance is used, so the
                    // list is never empty after this branch.
                    if (retCode == 200) {
                        val baseBean = Gson().fromJson(response, BaseBean::class.java)
                        val channels = baseBean.data.getAsJsonArray("payChannelList")
                        if (channels.size() > 0) {
                            channelList.addAll(channels.map { Gson().fromJson(it, Channel::class.java) })
                        } else {
                            val channel = Channel()
                            val balance = obj.getJSONObject("data").getString("balance")
                            channel.balance = balance
                            channelList.add(channel)
                        }
                        list = channelList
                        // Shows under tag "1" on the given manager, which leads to onCreateView
                        // with the new list.
                        show(fragmentManager, "1")
                    } else {
                        context?.run {
                            Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only logged, and the dialog is not shown.
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * onSendMoney comes from the submit button, onInputFinish from a completed password.
     */
    interface Callback {
        fun onSendMoney(payChannel: String, payName: String)

        fun onInputFinish(password: String)
    }

}
