/*
 * Shows a paged history of red packets in a RecyclerView and switches between a received list and
 * a sent list. itemType picks which of the two near-identical fetch methods runs, while pageNum,
 * totlaPage and isLoading drive paging. Pull-to-refresh, onResume and a menu choice all reset to
 * page 1 and refetch. Scrolling to the last row fetches the next page. A page-1 response clears
 * the adapter and inserts a summary RedbagMesBean row before the records, so that summary always
 * sits in the first row.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.AliredbagSelectAdapter
import com.norlabex.weishuo.adapter.RecordRedAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.bean.RedbagMesBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.ReceiveRedPackLogRequest
import com.norlabex.weishuo.bean.response.RecordRedbagResponse
import com.norlabex.weishuo.bean.response.SendRedbagRecordResponse
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.LogUtil
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_recyclerview.*
import okhttp3.Call

class RecordRedbagActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set true only when scrolling starts a next-page fetch, and cleared by either callback, so a
     * second page is not requested while one is still pending.
     */
    var isLoading: Boolean = false
    /**
     * 0 selects the received list and 1 the sent list; only the refresh listener, the scroll
     * listener and onResume read it, and only the menu in onClick changes it.
     */
    var itemType = 0
    /**
     * Lets the network callbacks check that the lateinit adapter has been assigned in onCreate
     * before they touch it.
     */
    fun isAdapterinit(): Boolean {
        return ::redbagAdapter.isInitialized
    }

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var redbagAdapter: RecordRedAdapter
    /**
     * One-based page index; page 1 shows the progress dialog and makes the response replace the
     * list instead of appending to it.
     */
    var pageNum = 1
    /**
     * Starts at 1, so until a response reports the real page count, scrolling shows the all-loaded
     * toast instead of fetching.
     */
    var totlaPage = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)
        iv_more.setOnClickListener(this)
        // onCreate fills the menu shown by iv_more; onClick compares the chosen text with the
        // first entry exactly, so any other entry selects the sent list.
        listMenu.add("收到的红包")
        listMenu.add("发出的红包")
        linearLayoutManager = LinearLayoutManager(getActivity())
        redbagAdapter = RecordRedAdapter()
        mRecycleView.layoutManager = linearLayoutManager
        mRecycleView.adapter = redbagAdapter

        // Refresh always reloads page 1 of whichever list is currently selected.
        mswiperefresh.setOnRefreshListener {
            if (itemType == 0) {
                pageNum = 1
                receiveRedPackLog()
            } else {
                pageNum = 1
                sendRedPackLog()
            }
        }

        mRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()

                LogUtil.e("lastVisibleItemPosition", lastVisibleItemPosition.toString())
                // The end of the list is reached when the last visible position is the final
                // index; for example, a summary row plus 10 records gives itemCount 11, and
                // position 10 satisfies 10 + 1 == 11.
                if (lastVisibleItemPosition + 1 == redbagAdapter.itemCount) {
                    // While a pull-to-refresh is running, no next page is requested.
                    if (mswiperefresh.isRefreshing) {
                        redbagAdapter.notifyItemRemoved(redbagAdapter.itemCount)
                        return
                    }

                    if (!isLoading) {
                        // Only a downward scroll (positive dy) loads more.
                        if (dy > 0) {//向下

                            // For example, with pageNum 2 and totlaPage 3, page 3 is fetched; once
                            // pageNum reaches 3, each further downward scroll only shows the
                            // all-loaded toast.
                            if (pageNum < totlaPage) {
                                isLoading = true
                                pageNum += 1
                                if (itemType == 0) {
                                    receiveRedPackLog()
                                } else {
                                    sendRedPackLog()
                                }
                            } else {
                                ToastUtil.showToast(getActivity(), "已加载全部")
                            }
                        }
                    }
                }

            }
        })
    }

    /**
     * Runs after onCreate and on every return to the foreground, reloading page 1 of the current
     * list.
     */
    override fun onResume() {
        super.onResume()
        if (itemType == 0) {
            pageNum = 1
            receiveRedPackLog()
        } else {
            pageNum = 1
            sendRedPackLog()
        }
    }

    /**
     * Posts the page request for received packets; on success it sets totlaPage and fills the
     * adapter from detailPage.
     */
    fun receiveRedPackLog() {
        if (pageNum == 1) {
            showProgress("")
        }
        var request = ReceiveRedPackLogRequest()
        request.pageNo = pageNum
        request.userId = UserInfo.getInstance().uid
        var params = Tool.getGson(request)
        HttpUtils.receiveRedPackLog(params, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                mswiperefresh.isRefreshing = false
                isLoading = false
                // A retCode of 200 counts as success; the message is checked separately below, so
                // a toast can appear even after the data was applied.
                var recordResponse = Gson().fromJson(response, RecordRedbagResponse::class.java)
                if (recordResponse.retCode == 200) {
                    if (isAdapterinit()) {
                        totlaPage = recordResponse.data.detailPage.pages
                        var redbagMesBean = RedbagMesBean()
                        redbagMesBean.allMoney = recordResponse.data.allMoney
                        redbagMesBean.isBestCount = recordResponse.data.isBestCount
                        redbagMesBean.receiveCount = recordResponse.data.receiveCount
                        // The summary row carries the total amount, isBestCount and receiveCount,
                        // and is added only with page 1, so later pages append records under it.
                        if (pageNum == 1) {
                            redbagAdapter.clear()
                            redbagAdapter.add(redbagMesBean)
                        }
                        redbagAdapter.addAll(recordResponse.data.detailPage.records)
                    }
                }
                if (recordResponse.message != "SUCCESS") {
                    ToastUtil.showToast(getActivity(), recordResponse.message)
                }
            }

            // Any request failure resets the loading flags, shows a toast and closes the activity.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                isLoading = false
                mswiperefresh.isRefreshing = false
                ToastUtil.showToast(getActivity(), "无法获取红包金额")
                finish()
            }
        })
    }

    /**
     * Same flow as receiveRedPackLog, but it reads sendRedPackDetails and fills only allMoney in
     * the summary row; it reuses ReceiveRedPackLogRequest with the same page and user fields.
     */
    fun sendRedPackLog() {
        if (pageNum == 1) {
            showProgress("")
        }
        var request = ReceiveRedPackLogRequest()
        request.pageNo = pageNum
        request.userId = UserInfo.getInstance().uid
        var params = Tool.getGson(request)
        HttpUtils.sendRedPackLog(params, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                mswiperefresh.isRefreshing = false
                isLoading = false
                var recordResponse = Gson().fromJson(response, SendRedbagRecordResponse::class.java)
                if (recordResponse.retCode == 200) {
                    if (isAdapterinit()) {
                        totlaPage = recordResponse.data.sendRedPackDetails.pages
                        var redbagMesBean = RedbagMesBean()
                        redbagMesBean.allMoney = recordResponse.data.allMoney
                        if (pageNum == 1) {
                            redbagAdapter.clear()
                            redbagAdapter.add(redbagMesBean)
                        }
                        redbagAdapter.addAll(recordResponse.data.sendRedPackDetails.records)
                    }
                }
                if (recordResponse.message != "SUCCESS") {
                    ToastUtil.showToast(getActivity(), recordResponse.message)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                isLoading = false
                mswiperefresh.isRefreshing = false
                ToastUtil.showToast(getActivity(), "无法获取红包金额")
                finish()
            }
        })
    }

    /**
     * iv_more opens a dialog that lists listMenu; picking an entry closes the dialog, switches
     * itemType and reloads from page 1.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_more -> {
                var aliredbagSelectAdapter = AliredbagSelectAdapter()
                var dialog = RecycleViewDialog(getActivity(), aliredbagSelectAdapter)
                dialog.show()
                aliredbagSelectAdapter.addAll(listMenu)
                aliredbagSelectAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
                    override fun onItemClick(view: View, `object`: String, position: Int) {
                        dialog.dismiss()

                        if (`object` == "收到的红包") {
                            itemType = 0
                            pageNum = 1
                            receiveRedPackLog()
                        } else {
                            itemType = 1
                            pageNum = 1
                            sendRedPackLog()
                        }
                    }
                })
            }
        }
    }

    /**
     * Created with the activity instance; onCreate adds the two menu labels.
     */
    var listMenu = ArrayList<String>()
    /**
     * Only delegates to BaseActivity.
     */
    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
}
