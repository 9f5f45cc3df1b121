/*
 * Declares the registration roles: a view that provides phone and code and handles the countdown,
 * the move to password setup and toasts, and a presenter that requests and checks codes.
 */
package com.norlabex.weishuo.ui.login

//接口契约类
interface RegisterContract {

    interface View  {
        val phone: String?

        val code: String

        /**
         * 获取验证码成功，开始倒计时
         */
        fun startCountDown()

        /**
         * 验证成功进入设置密码页面
         */
        fun toSetPwd()

        fun onShowToast(msg: String)

        fun translationView()
    }

    interface Presenter {
        /**
         * 获取验证码
         */
        fun getAuthCode()

        /**
         * 检验验证码
         */
        fun checkCode()
    }

}
