/*
 * Declares the login view, which supplies phone and password and shows messages, and a login
 * presenter.
 */
package com.norlabex.weishuo.ui.login

//接口契约类
interface LoginContract {

    interface View  {
        val phone: String?

        val pwd: String

        /**
         * 重置密码
         */
        fun restPwd()

        fun showToast(msg: String)
    }

    interface Presenter {
        /**
         * 登录
         */
        fun login()
    }

}
