/*
 * Shows the user's withdrawal records as a paged list. The list reloads from page 1 on every
 * resume and on swipe-to-refresh, and fetches the next page when it is scrolled down to its last
 * item. Both paths go through getExtractList, which sends the current pageNum with the user id. On
 * success it stores the page total, clears the adapter for page 1 and appends the returned
 * records. The scroll listener and the network callbacks share pageNum, totlaPage and isLoading.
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
import com.norlabex.weishuo.adapter.TixianRecordRedAdapter
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.ReceiveRedPackLogRequest
import com.norlabex.weishuo.bean.response.ExtractListResponse
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

class TixianRecordActivity : BaseActivity() {
    lateinit var redbagAdapter: TixianRecordRedAdapter
    /**
     * Page number sent in the next request; refresh and onResume set it back to 1, and a bottom
     * scroll raises it by one.
     */
    var pageNum = 1
    /**
     * Page count from the last successful response; starting at 1 means no next-page load is tried
     * before a response arrives.
     */
    var totlaPage = 1
    /**
     * Set only before a scroll-triggered load and cleared in both callbacks, so further scroll
     * events during that fetch do not request another page.
     */
    var isLoading: Boolean = false
    fun isAdapterinit(): Boolean = ::redbagAdapter.isInitialized
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)
        val title = findViewById<View>(R.id.tvBartitle) as TextView
        title.text = "提现记录"
        val rightIcon = findViewById<View>(R.id.iv_more) as ImageView
        rightIcon.visibility = View.GONE
        val layoutManager = LinearLayoutManager(getActivity())

        redbagAdapter = TixianRecordRedAdapter()
        (findViewById<View>(R.id.mRecycleView) as RecyclerView).layoutManager = layoutManager
        (findViewById<View>(R.id.mRecycleView) as RecyclerView).adapter = redbagAdapter

        (findViewById<View>(R.id.mswiperefresh) as SwipeRefreshLayout).setOnRefreshListener {
            pageNum = 1
            getExtractList()
        }
        (findViewById<View>(R.id.mRecycleView) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //滑动到最下面时加载下一页数据
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastItem = layoutManager.findLastVisibleItemPosition()
                // The list is at its bottom when the last visible position is the final index,
                // e.g. 10 items and position 9.
                if (lastItem + 1 == redbagAdapter.itemCount) {
                    if ((findViewById<View>(R.id.mswiperefresh) as SwipeRefreshLayout).isRefreshing) {
                        redbagAdapter.notifyItemRemoved(redbagAdapter.itemCount)
                        return
                    }
                    // dy > 0 limits this to downward scrolls, so a scroll callback with zero
                    // vertical distance does not start a load.
                    if (!isLoading && dy > 0) {
                        // For example pageNum 2 of 3 loads page 3; once pageNum reaches totlaPage
                        // a toast says everything is loaded.
                        if (pageNum < totlaPage) {
                            isLoading = true
                            pageNum++
                            getExtractList()
                        } else {
                            ToastUtil.showToast(getActivity(), "已加载全部")
                        }
                    }
                }
            }
        })
    }

    fun getExtractList() {
        showProgress("")
        val redPackLogRequest = ReceiveRedPackLogRequest()
        redPackLogRequest.pageNo = pageNum
        redPackLogRequest.userId = UserInfo.getInstance().uid
        val content = Tool.getGson(redPackLogRequest)
        HttpUtils.getExtractList(content, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                isLoading = false
                (findViewById<View>(R.id.mswiperefresh) as SwipeRefreshLayout).isRefreshing = false
                ToastUtil.showToast(getActivity(),"无法获取提现记录")
                // A failed request closes the screen after the toast.
                finish()
            }
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                (findViewById<View>(R.id.mswiperefresh) as SwipeRefreshLayout).isRefreshing = false
                isLoading = false
                val extractResult = Gson().fromJson(response, ExtractListResponse::class.java)
                if (extractResult.retCode == 200) {
                    // Reads the lateinit adapter's initialization state through its property
                    // reference before touching it.
                    if (isAdapterinit()) {
                        totlaPage = extractResult.data.pages
                        // Page 1 replaces the list contents; later pages are appended after the
                        // existing records.
                        if (pageNum == 1) {
                            redbagAdapter.clear()
                        }
                        redbagAdapter.addAll(extractResult.data.records)
                    }
                }
                // Checked apart from retCode, so any message other than SUCCESS is shown even when
                // retCode is 200.
                if(extractResult.message !="SUCCESS"){
                    ToastUtil.showToast(getActivity(),extractResult.message)
                }
            }
        })
    }

    /**
     * The first load happens here, since onCreate does not fetch; each return to the screen starts
     * again from page 1.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 1
        getExtractList()
    }

    override fun backFinish(v: View?) {
        super.backFinish(v)
    }
}
