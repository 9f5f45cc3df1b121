/*
 * Shows the details of one red packet. onCreate reads the packet id, mesFrom, chatType and
 * describe from the launching Intent. It then calls getRedpackDetial, which fetches the detail
 * and, on a 200 answer, hands it to convertConversation for a second request before the screen is
 * filled. The progress indicator shown at the start stays up across both requests. Which views
 * appear depends on whether mesFrom equals the current user's phone and whether the packet has any
 * receivers yet.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.QueryLuckAdapter
import com.norlabex.weishuo.bean.ReceivesBean
import com.norlabex.weishuo.bean.UserAdartNickBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.response.RedpackDetialResponse
import com.norlabex.weishuo.ui.activity.RecordRedbagActivity2
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.JsonParams
import com.norlabex.weishuo.utils.loadUrlRoundedCorners
import com.google.gson.Gson
import com.meis.base.mei.utils.Eyes
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_query_luck.*
import okhttp3.Call
import kotlin.random.Random

class RedpackDetailActivity : BaseActivity() {
    lateinit var adapter: QueryLuckAdapter
    /**
     * The same list instance is given to the adapter, so receivers appended later in
     * convertConversation become its rows.
     */
    lateinit var data: MutableList<ReceivesBean>
    var groupid = ""
    var describe = ""
    /**
     * Defaults to 1 when the Intent has no chatType extra, and is passed to the adapter with every
     * refresh.
     */
    var chatType = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_f93c3c))
        setContentView(R.layout.activity_query_luck)
        tv_back.setOnClickListener { finish() }
        data = ArrayList()
        adapter = QueryLuckAdapter(data, this).apply {
            lv_record.adapter = this
        }
        lv_record.isEnabled = false

        val redPackId = intent.getStringExtra("id")
        chatType = intent.getIntExtra("chatType", 1)
        // Only displayed in the branch for the user's own packet that nobody has received yet.
        describe = intent.getStringExtra("describe")

        val mesFrom = intent.getStringExtra("mesFrom")
        look_record.setOnClickListener {
            // Assigning intent replaces the Activity's own Intent, so getIntent returns this one
            // from now on; the launch extras were already read above.
            intent = Intent(activity, RecordRedbagActivity2::class.java)
            startActivity(intent)

        }
        tv_redpack_record.setOnClickListener {
            intent = Intent(activity, RecordRedbagActivity2::class.java)
            startActivity(intent)

        }
        // Starts the request chain; the Intent extras are passed through so convertConversation
        // can choose the layout later.
        getRedpackDetial(redPackId, mesFrom)
    }

    /**
     * Tip texts for tv_mes_des; one of the five is picked at random each time the detail loads.
     */
    private val descripContent = arrayOf(
            "可于“钱包-之说红包-我的红包”查看红包记录",
            "收到的钱可直接用来发红包",
            "收到的钱可直接提现",
            "收到的钱可用来消费",
            "未领取的红包，将于24小时后发起退款")

    /**
     * Shows the progress before posting redPackId; a network error hides it and nothing on screen
     * changes.
     */
    fun getRedpackDetial(redPackId: String, mesFrom: String) {
        showProgress("")
        val params = HashMap<String, String>()
        params.put("redPackId", redPackId)
        HttpUtils.getRedpackDetial(params, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                // On 200 the progress stays visible and convertConversation's callbacks hide it; an
                // error answer carries no data, so it only hides the progress.
                val redpakDeatil = Gson().fromJson(response, RedpackDetialResponse::class.java)
                if (redpakDeatil.retCode == 200) convertConversation(redpakDeatil, mesFrom) else hideProgress()
            }

        })

    }




    /**
     * Posts the current user's uid together with sendUserName as conversationIds, and lays out the
     * screen from redpakDeatil once the answer arrives.
     */
    fun convertConversation(redpakDeatil: RedpackDetialResponse,mesFrom:String) {
        val params = JsonParams().addParams("userId",UserInfo.instance.uid).addParams("conversationIds",redpakDeatil.data.detail.sendUserName)
        HttpUtils.convertConversation(params.content,object :StringCallback(){
            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                // Hidden first, so both layout branches below end with the indicator gone.
                hideProgress()
                val nickBean =Gson().fromJson(response,UserAdartNickBean::class.java)
                if(redpakDeatil.retCode==200){
                    // Matching the current user's phone selects the own-packet layouts; any other
                    // value selects the viewer layout.
                    if(mesFrom==UserInfo.instance.phone){
                        // With zero receivers, the rl_myredpack panel and the record link are
                        // shown with sender, remark and describe, while the amount views and
                        // bottom area stay hidden.
                        if(redpakDeatil.data.detail.receives.size==0){
                            tv_title.visibility=View.GONE
                            red_img.visibility=View.GONE
                            red_name.visibility=View.GONE
                            red_remark.visibility=View.GONE
                            rl_myredpack.visibility=View.VISIBLE
                            tv_redpack_record.visibility=View.VISIBLE
                            layout_take_money.visibility=View.GONE
                            ll_bottom.visibility=View.GONE
                            tv_unit.visibility=View.GONE
                            red_number.visibility=View.GONE
                            tv_name.text = redpakDeatil.data.detail.sendUserName
                            iv_send_head.loadUrlRoundedCorners(redpakDeatil.data.detail.sendUserHeadPath)
                            tv_remark.text = redpakDeatil.data.detail.remark
                            tv_descrpi.text = describe
                       }else{
                            tv_title.visibility=View.VISIBLE
                            red_img.visibility=View.VISIBLE
                            red_name.visibility=View.VISIBLE
                            red_remark.visibility=View.VISIBLE
                            ll_bottom.visibility=View.VISIBLE
                            rl_myredpack.visibility=View.GONE
                            tv_redpack_record .visibility=View.GONE
                            layout_take_money.visibility=View.GONE
                            tv_unit.visibility=View.GONE

                            red_name.text = redpakDeatil.data.detail.sendUserName
                            red_img.loadUrlRoundedCorners(redpakDeatil.data.detail.sendUserHeadPath)
                            red_remark.text = redpakDeatil.data.detail.remark
                        }
                    }else{
                        red_img.visibility=View.VISIBLE
                        red_remark.visibility=View.VISIBLE
                        tv_title.visibility=View.VISIBLE
                        red_name.visibility=View.VISIBLE
                        rl_myredpack.visibility=View.GONE
                        ll_bottom.visibility=View.VISIBLE
                        tv_redpack_record.visibility=View.GONE
                        layout_take_money.visibility=View.GONE
                        tv_unit.visibility=View.GONE
                        red_name.text = redpakDeatil.data.detail.sendUserName
                        red_img.loadUrlRoundedCorners(redpakDeatil.data.detail.sendUserHeadPath)
                        red_remark.text = redpakDeatil.data.detail.receiveSketch
                    }
                    // Random.nextInt(5) yields 0 to 4; for example, 2 selects the third tip.
                    tv_mes_des.text=(descripContent[Random.nextInt(descripContent.size)])
                    // Appends to the list, which starts empty in onCreate; a second successful
                    // call would add the receivers again.
                    data.addAll(redpakDeatil.data.detail.receives)
                    adapter.refreshData(data,chatType)
                }
            }
        })
    }

}
