/*
 * Message settings screen with a sound switch and a notification switch, both backed by flags in
 * the DemoHelper model. The sound row flips its switch and flag together. Turning the notification
 * row off stores false at once, while turning it on goes through showNotification(false), which
 * checks the system state first. onResume calls showNotification(true), so the notification switch
 * is brought back in line after the user returns from the system settings that
 * gotoNotificationSetting opens.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.view.View

import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.hyphenate.easeui.widget.EaseSwitchButton

/**
 * The sound switch lives only in the app's stored settings. The notification switch shows the
 * stored choice, and off while the system blocks this app's notifications.
 */
class MessageSettingActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_settings)
        val demoModel: DemoHelper = DemoHelper.getInstance()
        // Initial states come from stored settings. onResume then turns the notification switch
        // off if the system blocks notifications.
        if (demoModel.getModel().getSettingMsgSound())
            (findViewById<View>(R.id.switch_sound) as EaseSwitchButton).openSwitch() else (findViewById<View>(R.id.switch_sound) as EaseSwitchButton).closeSwitch()
        if (demoModel.getModel().getSettingMsgNotification()) (findViewById<View>(R.id.switch_notification) as EaseSwitchButton).openSwitch() else (findViewById<View>(R.id.switch_notification) as EaseSwitchButton).closeSwitch()
        // Each tap reads the switch's current state and moves it the other way. Only the off
        // direction changes the stored flag directly.
        findViewById<View>(R.id.rl_switch_notification).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val isSwitchOpen: Boolean = (findViewById<View>(R.id.switch_notification) as EaseSwitchButton).isSwitchOpen()
                if (isSwitchOpen) {
                    (findViewById<View>(R.id.switch_notification) as EaseSwitchButton).closeSwitch()
                    val demoModel: DemoHelper = DemoHelper.getInstance()
                    demoModel.getModel().setSettingMsgNotification(false)
                } else {
                    showNotification(false)
                }
            }
        })

        // Sound has no system check: the switch and the stored flag always change together.
        findViewById<View>(R.id.rl_switch_sound).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val isSwitchOpen: Boolean = (findViewById<View>(R.id.switch_sound) as EaseSwitchButton).isSwitchOpen()
                if (isSwitchOpen) {
                    (findViewById<View>(R.id.switch_sound) as EaseSwitchButton).closeSwitch()
                    val demoModel: DemoHelper = DemoHelper.getInstance()
                    demoModel.getModel().setSettingMsgSound(false)
                } else {
                    (findViewById<View>(R.id.switch_sound) as EaseSwitchButton).openSwitch()
                    val demoModel: DemoHelper = DemoHelper.getInstance()
                    demoModel.getModel().setSettingMsgSound(true)
                }
            }
        })
    }

    /**
     * This also runs after the user comes back from the system app settings. If notifications were
     * enabled there, the true flag stored before leaving turns the switch on.
     */
    override fun onResume() {
        super.onResume()
        showNotification(true)
    }

    /**
     * When true, this only syncs the switch and stored flag with the system state, keeping the
     * user's off choice while the system allows notifications. When false and the system blocks
     * notifications, it stores the on choice, opens settings and leaves the switch unchanged until
     * the next resume.
     */
    fun showNotification(isFromResume: Boolean) {
        if (!isFromResume && !checkPushSwitchStatus()) {
            DemoHelper.getInstance().getModel().setSettingMsgNotification(true)
            gotoNotificationSetting()
            return
        }
        // Examples: system allows, flag false, resume → switch closed and flag stays false. System
        // allows, tap → switch opened and flag set to true. System blocks, resume → switch closed
        // and flag false, even if true was stored before the trip to settings.
        if (checkPushSwitchStatus() && (!isFromResume || DemoHelper.getInstance().getModel().getSettingMsgNotification())) {
            val demoModel: DemoHelper = DemoHelper.getInstance()
            demoModel.getModel().setSettingMsgNotification(true)
            (findViewById<View>(R.id.switch_notification) as EaseSwitchButton).openSwitch()
        } else {
            (findViewById<View>(R.id.switch_notification) as EaseSwitchButton).closeSwitch()
            val demoModel: DemoHelper = DemoHelper.getInstance()
            demoModel.getModel().setSettingMsgNotification(false)
        }
    }

    /**
     * API GINGERBREAD and above opens the app details page through APPLICATION_DETAILS_SETTINGS
     * with a package URI. FROYO and older use the InstalledAppDetails component with the package
     * name as an extra. NEW_TASK puts the settings screen in its own task.
     */
    fun gotoNotificationSetting() {
        val intent: Intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null))
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW)
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName())
        }
        startActivity(intent)
    }

    /**
     * Reports whether the system currently allows this app's notifications. Both showNotification
     * branches depend on this value and ignore the stored flag's own history.
     */
    private fun checkPushSwitchStatus(): Boolean {
        val notification: NotificationManagerCompat = NotificationManagerCompat.from(this)
        return notification.areNotificationsEnabled()
    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
}
