/*
 * Shows a dialog where the user types an SMS code to confirm a payment and hands it to a Callback.
 * onCreateView binds the views, opens the keyboard after a delay, and wires back, close and
 * submit. Submit checks the code and calls listener.onSurePay. The view fields stay null until
 * onCreateView runs, and reInputPassword lets the caller clear the field for another try.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Util

class UnionPayDialog : DialogFragment() {

    var et_code: EditText? = null


    var listener: Callback? = null


    /**
     * Leaves the field untouched if the view has not been created yet.
     */
    fun reInputPassword() {
        if (et_code != null) {
            et_code!!.text.clear()
        }
        Util.toggleInputMethod(requireContext())
    }


    interface Callback {
        fun onSurePay(smsCode: String)
    }

    val code: String
        get() {
            return et_code?.text.toString()
        }

    var iv_close: ImageView? = null

    var btn_submit: TextView? = null

    /**
     * Makes the field focusable and focused before asking for the soft keyboard.
     */
    fun showKeyboard(mEditText: EditText?) {
        if (mEditText != null) {
            mEditText.isFocusable = true
            mEditText.isFocusableInTouchMode = true
            mEditText.requestFocus()

            val imm = mEditText.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Keeps the keyboard hidden as the window opens; the delayed call below then shows it.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val view = inflater.inflate(R.layout.unionpay_layout, container)
        et_code = view.findViewById(R.id.et_code)
        btn_submit = view.findViewById(R.id.btn_submit)
        iv_close = view.findViewById(R.id.iv_close)
        // Opens the keyboard 500 ms after the view is created, on the thread running onCreateView.
        HandlerCompat.postDelayed(Handler(), Runnable { showKeyboard(et_code) }, "", 500)
        // The key action is not checked, so back consumes both its down and up events. isRemoving
        // skips dismiss once removal has begun.
        view.setOnKeyListener { _, keyCode, _ ->
            // Close the dialog on back press
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isRemoving) {
                    dismiss()
                }
                true
            } else false
        }

        iv_close?.setOnClickListener {
            if (!isRemoving) {
                dismiss()
            }
        }

        // An empty code only shows a toast. Otherwise the code goes to the listener, if one is
        // set, and then the input method is toggled.
        btn_submit?.setOnClickListener {
            if (code.isEmpty()) {
                ToastUtil.showToast(activity, "请输入验证码")
            } else {
                listener?.onSurePay(code)
                Util.toggleInputMethod(requireContext())
            }
        }
        return view
    }

    /**
     * Every instance is added under the fixed tag "1".
     */
    fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, "1")
    }
}
