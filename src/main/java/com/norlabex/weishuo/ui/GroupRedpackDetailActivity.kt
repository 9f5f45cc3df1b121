/*
 * Shows the details of one red packet. It reads the packet id, chat type and message origin from
 * the launching intent, then requests the packet detail. Only after a detail answer with retCode
 * 200 does it request the conversation data for the sender, and that second answer fills the
 * header views and the receiver list. The two requests are chained, so the progress indicator
 * shown before the first stays up until the second returns, a call fails, or the detail answer is
 * not 200. The receiver list in data is shared with the adapter, which is built in onCreate before
 * any request runs.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.norlabex.weishuo.widget.MyListView
import com.google.gson.Gson
import com.meis.base.mei.utils.Eyes
import com.zhy.http.okhttp.callback.StringCallback
import kotlin.random.Random
import okhttp3.Call

class GroupRedpackDetailActivity : BaseActivity() {

    /**
     * The same list instance is handed to the adapter at creation and later appended to, so the
     * adapter and the activity see one shared list.
     */
    lateinit var data: MutableList<ReceivesBean>
    lateinit var adapter: QueryLuckAdapter
    /**
     * Defaults to 1 when the intent carries no chatType, and is passed to the adapter with each
     * refresh.
     */
    var chatType = 1
    /**
     * One entry is picked at random for tv_mes_des on each successful load; with five entries,
     * Random.nextInt(5) yields an index from 0 to 4.
     */
    private val descripContent = arrayOf(
        "可于“钱包-之说红包-我的红包”查看红包记录",
        "收到的钱可直接用来发红包",
        "收到的钱可直接提现",
        "收到的钱可用来消费",
        "未领取的红包，将于24小时后发起退款"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_f93c3c))
        setContentView(R.layout.activity_query_luck)
        data = arrayListOf()
        adapter = QueryLuckAdapter(data, this)
        findViewById<MyListView>(R.id.lv_record).adapter = adapter
        findViewById<MyListView>(R.id.lv_record).isEnabled = false
        val id = intent.getStringExtra("id")
        chatType = intent.getIntExtra("chatType", 1)
        val mesFrom = intent.getStringExtra("mesFrom")
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        // Both this button and tv_redpack_record open the same RecordRedbagActivity2 screen.
        findViewById<TextView>(R.id.look_record).setOnClickListener {
            intent = Intent(activity, RecordRedbagActivity2::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_redpack_record).setOnClickListener {
            intent = Intent(activity, RecordRedbagActivity2::class.java)
            startActivity(intent)
        }
        getRedpackDetial(id, mesFrom)
    }

    /**
     * Sends the packet id with the current user's uid. mesFrom is not used in the request and is
     * only passed on to convertConversation.
     */
    fun getRedpackDetial(redPackId: String, mesFrom: String) {
        showProgress("")
        val params = HashMap<String, String>()
        params["redPackId"] = redPackId
        params["userId"] = UserInfo.instance.uid
        HttpUtils.getRedpackDetial(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                val redpakDeatil = Gson().fromJson<RedpackDetialResponse>(response, RedpackDetialResponse::class.java)
                // An error answer carries no data, so only a 200 goes on to the conversation request.
                if (redpakDeatil.retCode == 200) convertConversation(redpakDeatil, mesFrom) else hideProgress()
            }
        })
    }

    /**
     * The request body uses the sender name from the detail as conversationIds. The take layout is
     * set from the detail before the request goes out: "0" hides it, and any other string, such as
     * "1.50", is shown as the amount received.
     */
    fun convertConversation(redpakDeatil: RedpackDetialResponse, mesFrom: String) {
        val content = JsonParams().addParams("userId", UserInfo.instance.uid).addParams("conversationIds", redpakDeatil.data.detail.sendUserName).content
        if (redpakDeatil.data.detail.myReceiveMoney != "0") {
            findViewById<LinearLayout>(R.id.take_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_take).text = redpakDeatil.data.detail.myReceiveMoney
        } else {
            findViewById<LinearLayout>(R.id.take_layout).visibility = View.GONE
        }
        HttpUtils.convertConversation(content, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                // The progress indicator is hidden before parsing, so it is gone whether or not
                // the views below get filled.
                hideProgress()
                val bean = Gson().fromJson(response, UserAdartNickBean::class.java)
                if (redpakDeatil.retCode == 200) {
                    // These lines switch to the sender view: the header views and ll_bottom are
                    // shown, while rl_myredpack, tv_redpack_record and layout_take_money are
                    // hidden.
                    findViewById<TextView>(R.id.red_number).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.red_img).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.red_remark).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.red_name).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_myredpack).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_redpack_record).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_take_money).visibility = View.GONE
                    val sendUserName = redpakDeatil.data.detail.sendUserName
                    // When the sender name is null, red_name keeps the text it already had.
                    if (sendUserName != null) findViewById<TextView>(R.id.red_name).text = sendUserName
                    findViewById<TextView>(R.id.red_number).text = redpakDeatil.data.detail.receiveSketch
                    findViewById<ImageView>(R.id.red_img).loadUrlRoundedCorners(redpakDeatil.data.detail.sendUserHeadPath)
                    findViewById<TextView>(R.id.red_remark).text = redpakDeatil.data.detail.remark
                    findViewById<TextView>(R.id.tv_mes_des).text = descripContent[Random.nextInt(descripContent.size)]
                    // The receivers are appended rather than replaced. The list starts empty in
                    // onCreate, and each onCreate makes only one load.
                    data.addAll(redpakDeatil.data.detail.receives)
                    adapter.refreshData(data, chatType)
                }
            }
        })
    }

}
