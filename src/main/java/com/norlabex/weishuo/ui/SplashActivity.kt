/*
 * Holds the launch screen for about two seconds and then routes the user. When UserInfo says
 * auto-login is off, it first logs out through DemoHelper and continues whether logout succeeds or
 * fails; otherwise it continues at once. intentPage then works on a background thread: a logged-in
 * user gets conversations and groups loaded and is sent to MainActivity, anyone else goes to
 * AccountActivity, and the splash finishes in both cases.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.conference.ConferenceActivity
import com.norlabex.weishuo.ui.login.AccountActivity
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.util.EasyUtils

/*
* 用户进入app首界面
*
* */
class SplashActivity :   BaseActivity(){
    /**
     * Minimum splash duration in milliseconds; when the user is logged in, loading time is
     * subtracted from it.
     */
    private val sleepTime = 2000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the main looper to DemoHelper before onStart triggers logout or navigation.
        DemoHelper.getInstance().initHandler(mainLooper)
    }

    override fun onStart() {
        super.onStart()
        if(!UserInfo.getInstance().autoLogin) {
            // Both the success and the error callback run intentPage on the UI thread, so a failed
            // logout still leaves the splash; onProgress is ignored.
            DemoHelper.getInstance().logout(true, object : EMCallBack {
                override fun onSuccess() {
                    if(getActivity()==null){
                        throw NullPointerException()
                    }
                    getActivity().runOnUiThread(object : Runnable {
                        override fun run() {
                            intentPage()
                        }
                    })
                }

                override fun onError(code: Int, message: String) {
                    if(getActivity()==null){
                        throw NullPointerException()
                    }
                    getActivity().runOnUiThread(object : Runnable {
                        override fun run() {
                            intentPage()
                        }
                    })
                }

                override fun onProgress(progress: Int, status: String) {}
            })
        }else{
               intentPage()
            }
    }

    override fun supportSlideBack(): Boolean {
        return false
    }
    fun intentPage(){
        Thread( object : Runnable{
            override fun run() {
                if(DemoHelper.getInstance().isLoggedIn){

                    // auto login mode, make sure all group and conversation is loaded before enter the main screen
                    val start = System.currentTimeMillis()
                    EMClient.getInstance().chatManager().loadAllConversations()
                    EMClient.getInstance().groupManager().loadAllGroups()

                    // Sleeps only the remainder: if loading took 600 ms it waits 1400 ms, and if
                    // loading took 2000 ms or more it does not wait.
                    val costTime = System.currentTimeMillis() - start
                    //wait
                    if (sleepTime - costTime > 0) {
                        try {
                            Thread.sleep(sleepTime - costTime)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }
                    // If a video call, voice call or conference screen is on top, MainActivity is
                    // not started, so that screen is not covered; the splash still finishes.
                    val topActivityName = EasyUtils.getTopActivityName(EMClient.getInstance().context)
                    if (topActivityName != null && (topActivityName == VideoCallActivity::class.java.getName() || topActivityName == VoiceCallActivity::class.java.getName() || topActivityName == ConferenceActivity::class.java.getName())) {
                        // nop
                    } else {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    }
                    finish()

                }else{
                    try {
                        // With no user logged in there is nothing to load, so the full 2000 ms
                        // passes before the account screen opens.
                        Thread.sleep(sleepTime.toLong())
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    startActivity(Intent(this@SplashActivity, AccountActivity::class.java))
                    finish()
                }

            }
        }).start()
    }
}
