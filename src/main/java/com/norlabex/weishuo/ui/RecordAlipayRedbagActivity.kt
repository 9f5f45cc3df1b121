/*
 * Shows a paged list of the current user's Alipay red-packet records and switches between received
 * and sent records. onResume and pull-to-refresh reset pageNum to 1 and fetch through the loader
 * that itemType selects. Scrolling to the last row fetches the next page while pageNum is below
 * totlaPage. Both loaders send pageNo and userId. A page-1 reply clears the adapter and inserts a
 * summary row carrying allMoney before the records; later pages only append. The scroll listener,
 * the network callbacks and the menu handler all share pageNum, totlaPage, isLoading and itemType.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.AliredbagSelectAdapter
import com.norlabex.weishuo.adapter.RecordAlipayRedAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.bean.RedbagMesBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.ReceiveRedPackLogRequest
import com.norlabex.weishuo.bean.response.ReceiveAlipayResponse
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.LogUtil
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

class RecordAlipayRedbagActivity : BaseActivity(), View.OnClickListener {
    /**
     * Page to request next. It starts at 1 and is reset to 1 before every fresh load, so callbacks
     * can tell a first page from an appended one.
     */
    var pageNum = 1
    /**
     * Set only when scrolling triggers a next-page request and cleared in both callbacks, which
     * keeps a second page request from starting while one is pending.
     */
    var isLoading = false
    /**
     * Page count from the last successful reply's details.pages. Starting at 1 means no further
     * page is requested before any reply arrives.
     */
    var totlaPage = 1
    lateinit var redbagAdapter: RecordAlipayRedAdapter
    /**
     * Menu labels for the mode dialog. onClick compares the clicked label with the first entry's
     * text, so the two strings must stay identical.
     */
    var listMenu = ArrayList<String>()
    /**
     * 0 selects the received-records loader; any other value selects the sent-records loader.
     */
    var itemType = 0


    /**
     * Lets the callbacks skip adapter updates when redbagAdapter has not been assigned yet.
     */
    val isAdapterinit: Boolean
        get() = this::redbagAdapter.isInitialized

    lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)
        findViewById<TextView>(R.id.tvBartitle).text = "支付宝红包记录"
        listMenu.add("收到支付宝红包")
        listMenu.add("发出支付宝红包")
        linearLayoutManager = LinearLayoutManager(activity)
        redbagAdapter = RecordAlipayRedAdapter()
        findViewById<RecyclerView>(R.id.mRecycleView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.mRecycleView).adapter = redbagAdapter


        findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
        // Restarts from page 1 in the current mode. The response or error callback turns the
        // spinner off.
        findViewById<SwipeRefreshLayout>(R.id.mswiperefresh).setOnRefreshListener {
            pageNum = 1
            if (this.itemType == 0) {
                receiveAliPayRedPackList()
            } else {
                sendAliPayRedPackList()
            }

        }


        /*
                添加监听
                 */
        findViewById<RecyclerView>(R.id.mRecycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()

                LogUtil.e("lastVisibleItemPosition", "" + lastVisibleItemPosition)


                // True when the last adapter row is visible. For example, with 21 rows (summary
                // plus 20 records), position 20 + 1 equals 21.
                if (lastVisibleItemPosition + 1 == redbagAdapter.itemCount) {

                    //滑动到底部时加载下一页，正在下拉刷新时不加载
                    if (findViewById<SwipeRefreshLayout>(R.id.mswiperefresh).isRefreshing) {
                        redbagAdapter.notifyItemRemoved(redbagAdapter.itemCount)
                    } else {
                        // dy > 0 limits loading to downward scrolls, and isLoading blocks a
                        // duplicate request while one is in flight.
                        if (!isLoading && dy > 0) {

                            // With totlaPage 3 and pageNum 2, page 3 is fetched. Once pageNum
                            // reaches 3, the all-loaded toast is shown instead.
                            if (pageNum < totlaPage) {
                                isLoading = true
                                pageNum++

                                if (itemType == 0) {
                                    receiveAliPayRedPackList()
                                } else {
                                    sendAliPayRedPackList()
                                }

                            } else {
                                ToastUtil.showToast(activity, "已加载全部")
                            }
                        }
                    }
                }
            }
        })


    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return to the screen, reloading page 1 of the current
        // mode and dropping any appended pages.
        pageNum = 1
        if (itemType == 0) {
            receiveAliPayRedPackList()
        } else {
            sendAliPayRedPackList()
        }
    }

    /**
     * 收支到的支付宝红包
     *
     * */
    fun receiveAliPayRedPackList() {
        showProgress("")
        val requst = ReceiveRedPackLogRequest()
        // Sends the shared pageNum, so the caller must set it before calling.
        requst.pageNo = pageNum
        requst.userId = UserInfo.getInstance().uid

        val params = Tool.getGson(requst)

        HttpUtils.receiveAliPayRedPackList(params, object : StringCallback() {


            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
                isLoading = false
                findViewById<SwipeRefreshLayout>(R.id.mswiperefresh).isRefreshing = false
                ToastUtil.showToast(activity, "无法获取红包金额")
                // Any network error closes the screen after the toast.
                finish()
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                findViewById<SwipeRefreshLayout>(R.id.mswiperefresh).isRefreshing = false
                isLoading = false


                val alipayResponse = Gson().fromJson<ReceiveAlipayResponse>(response, ReceiveAlipayResponse::class.java)
                // Only a retCode of 200 changes the list. Other codes leave the current rows
                // untouched.
                if (alipayResponse.retCode == 200) {
                    if (isAdapterinit) {
                        // Stores the page count that the scroll listener checks before it requests
                        // the next page.
                        totlaPage = alipayResponse.data.details.pages
                        val mRedbagBean = RedbagMesBean()
                        mRedbagBean.allMoney = alipayResponse.data.allMoney
                        // Page 1 replaces the list: clear, then the summary row at position 0, so
                        // the row count is the record count plus one.
                        if (pageNum == 1) {
                            redbagAdapter.clear()
                            redbagAdapter.add(mRedbagBean)
                        }
                        // On later pages the records are appended after the existing rows.
                        redbagAdapter.addAll(alipayResponse.data.details.records)


                    }
                }

                // Shows the server message whenever it is not exactly "SUCCESS", even if retCode
                // was 200.
                if (alipayResponse.message != "SUCCESS") {
                    ToastUtil.showToast(activity, alipayResponse.message)
                }

            }
        })
    }

    /***
     * 发出的支付宝红包列表
     * */
    fun sendAliPayRedPackList() {
        // Mirrors the received loader but calls the sent-records endpoint, parsing the reply into
        // the same response type and handling the list the same way.
        showProgress("")
        val requst = ReceiveRedPackLogRequest()
        requst.pageNo = pageNum
        requst.userId = UserInfo.getInstance().uid

        val params = Tool.getGson(requst)

        HttpUtils.sendAliPayRedPackList(params, object : StringCallback() {


            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
                isLoading = false
                findViewById<SwipeRefreshLayout>(R.id.mswiperefresh).isRefreshing = false
                ToastUtil.showToast(activity, "无法获取红包金额")
                // As in the received loader, an error ends the activity.
                finish()
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                findViewById<SwipeRefreshLayout>(R.id.mswiperefresh).isRefreshing = false
                isLoading = false


                val alipayResponse = Gson().fromJson<ReceiveAlipayResponse>(response, ReceiveAlipayResponse::class.java)
                if (alipayResponse.retCode == 200) {
                    if (isAdapterinit) {
                        totlaPage = alipayResponse.data.details.pages
                        val mRedbagBean = RedbagMesBean()
                        mRedbagBean.allMoney = alipayResponse.data.allMoney
                        // The same first-page rule applies: the summary row is inserted only when
                        // pageNum is 1.
                        if (pageNum == 1) {
                            redbagAdapter.clear()
                            redbagAdapter.add(mRedbagBean)
                        }
                        redbagAdapter.addAll(alipayResponse.data.details.records)


                    }
                }

                if (alipayResponse.message != "SUCCESS") {
                    ToastUtil.showToast(activity, alipayResponse.message)
                }

            }
        })
    }


    override fun onClick(v: View) {
        when (v.id) {

            (R.id.iv_more) -> {
                // A new menu adapter and dialog are built on each click, and the labels are added
                // after the dialog is shown.
                val mSelect = AliredbagSelectAdapter()
                val dialog = RecycleViewDialog(activity, mSelect)
                dialog.show()
                mSelect.addAll(listMenu)
                mSelect.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
                    override fun onItemClick(view: View, `object`: String, position: Int) {

                        dialog.dismiss()
                        // The mode is chosen by label text. Any label other than the first
                        // switches to sent mode.
                        if (`object` == "收到支付宝红包") {
                            itemType = 0
                            // Resetting pageNum makes the reply count as page 1, which clears the
                            // previous mode's rows.
                            pageNum = 1
                            receiveAliPayRedPackList()
                        } else {
                            itemType = 1
                            pageNum = 1
                            sendAliPayRedPackList()
                        }

                    }
                })

            }
        }


    }

    /**
     * Only delegates to BaseActivity.
     */
    override fun backFinish(view: View) {
        super.backFinish(view)

    }

}
