/*
 * Shows two privacy toggles on the message-settings layout, relabelling its text views: whether
 * typing status is shown and whether delivery acknowledgement is required. Each switch starts from
 * the value held by DemoHelper. Tapping its row flips the switch and writes the new value back.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.view.View
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import kotlinx.android.synthetic.main.activity_message_settings.*

class SecretActivity :BaseActivity(){
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_message_settings)
        tv_firtst.text ="显示正在输入"
        tv_seoncd.text ="自动发送消息已发送回执"
        textview1.text ="单聊时，若正在输入中，对方可看到输入状态"
        // The second description is cleared, so only the first toggle has an explanation.
        textview2.text =""
        tvBartitle.text ="隐私"

        //显示正在输入中
        if (DemoHelper.getInstance().model.isShowMsgTyping()) {
            switch_notification.openSwitch()
        } else {
            switch_notification.closeSwitch()
        }

        //消息回执确认
        if (DemoHelper.getInstance().isRequireDeliveryAck()) {
            switch_sound.openSwitch()
        } else {
            switch_sound.closeSwitch()
        }


        rl_switch_notification.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                if (switch_notification.isSwitchOpen()) {
                    switch_notification.closeSwitch()
                    DemoHelper.getInstance().model.showMsgTyping(false)
                } else {
                    switch_notification.openSwitch()
                    DemoHelper.getInstance().model.showMsgTyping(true)
                }
            }

        })


        // This row's switch, named for sound, controls delivery acknowledgement. UserInfo and
        // DemoHelper are both updated here, but the starting state is read from DemoHelper alone.
        rl_switch_sound.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (switch_sound.isSwitchOpen()) {
                    switch_sound.closeSwitch()
                    UserInfo.getInstance().isRequireDeliveryAck =false
                    DemoHelper.getInstance().setRequireDeliveryAck(false)
                } else {
                    switch_sound.openSwitch()
                    UserInfo.getInstance().isRequireDeliveryAck=true
                    DemoHelper.getInstance().setRequireDeliveryAck(true)
                }
            }

        })


    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }

}
