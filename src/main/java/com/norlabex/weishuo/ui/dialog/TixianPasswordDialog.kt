/*
 * Shows a dialog that asks for a withdrawal password and shows the amount and the service fee. The
 * host calls show(totalMoneys, rate, manager), which stores the amounts before the fragment is
 * shown. onCreateView then binds the views, shows a zero fee and opens the keyboard, and sends the
 * finished password to listener. After that, onActivityCreated asks the server for the fee on
 * showMoney and replaces the fee text on success. showPP and reInputPassword touch pet_pwd, so
 * they may only be used after onCreateView has run.
 */
package com.norlabex.weishuo.ui.dialog

import android.annotation.SuppressLint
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.Channel
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.Util
import com.norlabex.weishuo.widget.PwdEditText
import com.hyphenate.easeui.utils.ParseJsonUtils
import com.zhy.http.okhttp.callback.StringCallback

import kotlin.properties.Delegates

import okhttp3.Call

class TixianPasswordDialog : DialogFragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pet_pwd: PwdEditText
    var red_price: TextView? = null
    var iv_close: ImageView? = null

    var tv_close: TextView? = null
    var tv_server_price: TextView? = null
    /**
     * Gate for showPP: the password field is shown only when this is true and showPP is set to
     * true.
     */
    var isPP: Boolean = false

    /**
     * Clears the typed digits and toggles the keyboard, so the host can ask for the password again
     * after a failed attempt.
     */
    fun reInputPassword() {
        pet_pwd.text.clear()
        Util.toggleInputMethod(requireContext())
    }

    /**
     * Integer part of the amount, derived in show().
     */
    var postMoney: String? = null

    var listener: Callback? = null
    var showMoney: String? = null
    var list: List<Channel> = ArrayList()

    @SuppressLint("RestrictedApi")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val params = HashMap<String, String>()
        // If show() was not used, showMoney is null and Kotlin's toString sends the text "null".
        params["amount"] = showMoney.toString()
        HttpUtils.getExtractFee(params, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                // Only a retCode of "200" updates the label; errors and other codes leave the
                // zero-fee text set in onCreateView.
                val code = ParseJsonUtils.parseFieldData(response, "retCode")
                if (code == "200") {
                    tv_server_price?.text = "额外扣除¥" + ParseJsonUtils.parseFieldData(response, "data") + "元服务费"
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }
        })

    }

    /**
     * Set by show() only when both the amount and the rate are non-empty.
     */
    var serverPrice = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the title and makes the window background transparent so only the inflated
        // layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val view = inflater.inflate(R.layout.dialog_tixian_pwd_layout, container)
        tv_close = view.findViewById(R.id.tv_close)
        red_price = view.findViewById(R.id.red_price)
        iv_close = view.findViewById(R.id.iv_close)
        pet_pwd = view.findViewById(R.id.pet_pwd)
        tv_server_price = view.findViewById(R.id.tv_server_price)
        reInputPassword()
        pet_pwd.visibility = View.VISIBLE
        pet_pwd.requestFocus()
        Tool.showInputSoft(requireContext())
        val handler = Handler()
        var showKeyboardTask = fun() {
            showKeyboard(pet_pwd)
        }
        // Posts showKeyboard 500 ms later on a Handler for the current thread, as a second attempt
        // after the immediate Tool.showInputSoft call.
        HandlerCompat.postDelayed(handler, showKeyboardTask, "", 500L)
        // Example: formatPrice's result for "12.9" is shown after a "¥" prefix.
        red_price?.text = String.format("¥%s", Tool.formatPrice(showMoney))
        tv_server_price?.text = "额外扣除¥0元服务费"
        // The back key is consumed (returns true); the isRemoving check avoids dismissing a
        // fragment that is already being removed.
        view.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isRemoving) dismiss()
                true
            } else false
        }
        iv_close?.setOnClickListener {
            if (!isRemoving) dismiss()
        }
        pet_pwd.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                Util.openInputMethod(requireContext(), pet_pwd)
            } else {
                Util.closeInputMethod(requireContext(), pet_pwd)
            }
        }
        // When the field reports a complete password, the keyboard is toggled and the password
        // goes to listener; with no listener it is dropped.
        pet_pwd.setOnInputFinishListener(PwdEditText.OnInputFinishListener { password ->
            Util.toggleInputMethod(requireContext())
            listener?.onInputFinish(password)
        })

        return view
    }

    /**
     * Every assignment runs this block, even when the value does not change; any case other than
     * isPP together with true hides the field and drops its focus.
     */
    var showPP by Delegates.observable(false) { _, _, newValue ->
        if (isPP && newValue) {
            pet_pwd.visibility = View.VISIBLE
            pet_pwd.requestFocus()
        } else {
            pet_pwd.visibility = View.GONE
            pet_pwd.clearFocus()
        }
    }


    /**
     * Example: "12.9" gives postMoney "12" (float truncated to int) and showMoney "12.9". A
     * non-numeric amount throws NumberFormatException before the dialog is shown, under tag "1".
     */
    fun show(totalMoneys: String, rate: String, manager: FragmentManager) {
        if (totalMoneys.isNotEmpty() && rate.isNotEmpty()) {
            serverPrice = rate
        }
        postMoney = totalMoneys.toFloat().toInt().toString()
        showMoney = totalMoneys
        show(manager, "1")
    }


    interface Callback {
        // Fragment通过该接口发送数据给Activity
        fun onInputFinish(password: String)
    }

    /**
     * A null argument does nothing. The field is made focusable and focused first, so the input
     * method has a focused view to attach to.
     */
    fun showKeyboard(editText: EditText?) {
        if (editText != null) {
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
            val inputManager =
                editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
