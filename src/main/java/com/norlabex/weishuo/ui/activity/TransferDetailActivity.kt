/*
 * Shows one transfer's details: initData sends the user id and transferId to getTransferDetail,
 * then sets the status image, amount, time labels and tv_ok from the returned state and isSend.
 * Clicking tv_ok sends the same ids as JSON to receiveTransfer and redraws the screen as received.
 * Both requests use transferId, which only initView sets, from the intent. After a successful
 * load, and after a receipt that returns data "true", an UpdateTransferEvent with messageId and
 * the state is posted to the default EventBus.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.entity.TransferDetailEntity
import com.norlabex.weishuo.event.UpdateTransferEvent
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.google.gson.Gson
import com.hyphenate.easeui.utils.ParseJsonUtils
import com.vondear.rxtool.RxTimeTool
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.activity_transfer_detail.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class TransferDetailActivity : WSBaseActivity() {

    var transferId = ""
    var messageId = ""
    /**
     * Whether the current user sent the transfer; a missing transfer_is_send extra leaves it true,
     * so the screen is drawn as the sender's view.
     */
    private var isSend = true

    override fun layoutResId(): Int {
        return R.layout.activity_transfer_detail
    }

    override fun initData() {
        val map = HashMap<String, String>()
        map["userId"] = UserInfo.getInstance().uid
        map["transferId"] = transferId
        HttpUtils.getTransferDetail(map, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(e.toString())
            }

            override fun onResponse(response: String?, id: Int) {
                val result= ParseJsonUtils.parseDataToResult(response, TransferDetailEntity::class.java)
                if(result.isOk){
                    val data=result.data
                    // State "0": only the receiver (isSend false) gets a visible tv_ok to accept,
                    // and the sender sees stateDict. tv_time2 stays INVISIBLE, which keeps its
                    // layout space, because there is no receive time yet.
                    if(data.state.equals("0")){
                        if(isSend){
                            tv_ok.visibility=View.GONE
                            tv_time2.visibility=View.INVISIBLE
                            red_name.text=data.stateDict
                            tv_take.text=data.amount
                            tv_time.text="转账时间："+data.transferTime
                        }else{
                            tv_ok.visibility=View.VISIBLE
                            tv_time2.visibility=View.INVISIBLE
                            red_name.text="待确认收款"
                            tv_take.text=data.amount
                            tv_time.text="转账时间："+data.transferTime
                        }
                        red_img.setImageResource(R.mipmap.icon_trans_wait_for)
                    }else if(data.state.equals("1")){
                        if(isSend){
                            tv_ok.visibility=View.GONE
                            tv_time2.visibility=View.VISIBLE
                            red_name.text=data.stateDict
                            tv_take.text=data.amount
                            tv_time.text="转账时间："+data.transferTime
                            tv_time2.text="收款时间："+data.receiveTime
                            red_remark.text = "已存入对方零钱中"
                        }else{
                            tv_ok.visibility=View.GONE
                            tv_time2.visibility=View.VISIBLE
                            red_name.text="你已收款"
                            tv_take.text=data.amount
                            tv_time.text="转账时间："+data.transferTime
                            tv_time2.text="收款时间："+data.receiveTime
                            red_remark.text = "已存入你零钱中"
                        }
                        red_img.setImageResource(R.mipmap.icon_trans_confirm)
                    }else{
                        tv_ok.visibility=View.GONE
                        red_remark.visibility = View.GONE
                        tv_time2.visibility=View.VISIBLE
                        red_name.text="已退还（过期）"
                        tv_take.text=data.amount
                        tv_time.text="转账时间："+data.transferTime
                        tv_time2.text="退还时间："+data.backTime
                        red_img.setImageResource(R.mipmap.icon_trans_overdue)
                    }
                    // Posted on every successful load, so listeners keyed on messageId get the
                    // current state even when it has not changed.
                    EventBus.getDefault().post(UpdateTransferEvent(messageId,data.state))
                }else{
                    ToastUtil.showToast(result.message)
                }
            }
        })
    }

    override fun initView() {
        intent?.let {
            transferId=it.getStringExtra("transfer_id")
            isSend=it.getBooleanExtra("transfer_is_send",true)
            messageId=it.getStringExtra("messageId")
        }
        tv_back.setOnClickListener { finish() }
        tv_ok.setOnClickListener {
            //领取一笔转账
            val map = HashMap<String, String>()
            map["userId"] = UserInfo.getInstance().uid
            map["transferId"] = transferId
            // getTransferDetail takes the map itself, but receiveTransfer gets it as a JSON string
            // such as {"userId":"…","transferId":"…"}.
            val s = Gson().toJson(map)
            HttpUtils.receiveTransfer(s!!, object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {

                }

                override fun onResponse(response: String?, id: Int) {
                    val result = ParseJsonUtils.parseDataToResult(response, String::class.java)
                    // Success needs an ok result and a data payload equal to the string "true";
                    // anything else leaves the screen unchanged.
                    if (result.isOk && result.data.equals("true")) {
                        ToastUtil.showToast("领取成功")
                        tv_ok.visibility=View.GONE
                        tv_time2.visibility=View.VISIBLE
                        red_name.text="你已收款"
                        // The receive time shown is the device's current time, not a server value,
                        // until the detail is loaded again.
                        tv_time2.text="收款时间："+RxTimeTool.getCurTimeString()
                        red_remark.text = "已存入你零钱中"
                        red_img.setImageResource(R.mipmap.icon_trans_confirm)
                        // "1" is sent directly, the same state the detail branch above draws as
                        // received.
                        EventBus.getDefault().post(UpdateTransferEvent(messageId,"1"))
                    }
                }
            })
        }
    }

}
