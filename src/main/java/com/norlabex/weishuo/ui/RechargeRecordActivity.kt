/*
 * Shows the current user's recharge records in a paged list, with pull-to-refresh and loading of
 * the next page on scroll. The fields pageNum, totlaPage and isLoading are shared by the scroll
 * listener and the network callback. The listener advances the page and sets isLoading, and the
 * callback clears isLoading and updates totlaPage. Resuming or refreshing resets to page 1 and
 * fetches again, and the callback then replaces the list instead of appending to it.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.RechargeRecordAdapter
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.ReceiveRedPackLogRequest
import com.norlabex.weishuo.bean.response.RechargeLogoResponse
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_recyclerview.*
import okhttp3.Call

/*

充值记录

*/


class RechargeRecordActivity : BaseActivity() {
    /**
     * Set when a next-page request starts and cleared in both callbacks, so repeated scroll events
     * do not start overlapping requests.
     */
    var isLoading=false;
    lateinit var rechargeAaapter: RechargeRecordAdapter
    var pageNum:Int=1
    /**
     * Total page count from the latest response; it starts at 1 so that no next page is requested
     * before the first answer arrives.
     */
    var totlaPage=1;
    /**
     * Lets the network callback check the lateinit adapter before using it.
     */
    fun isRechargeAdapterInit():Boolean=this::rechargeAaapter.isInitialized


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)
        tvBartitle.text="充值记录"

        iv_more.visibility=View.GONE
        var layoutMar= LinearLayoutManager(activity)
        rechargeAaapter= RechargeRecordAdapter()
        mRecycleView.layoutManager=layoutMar
        mRecycleView.adapter=rechargeAaapter

        mswiperefresh.setOnRefreshListener {
            pageNum=1;
            getRechargeLog();
        }
        mRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)


            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var  layaoutMar=recyclerView.layoutManager as LinearLayoutManager
                // The end of the list has been reached when the last visible index plus one equals
                // the item count; for example, with 20 items the last visible index is 19.
                if (layaoutMar.findLastVisibleItemPosition()+1==rechargeAaapter.itemCount){
                    // While a pull-to-refresh is running, no next page is requested.
                    if (mswiperefresh.isRefreshing){
                        rechargeAaapter.notifyItemRemoved(rechargeAaapter.itemCount)
                        return;
                    }
                    // Only downward scrolls (dy > 0) trigger loading.
                    if(!isLoading&&dy>0){
                        // With pageNum 2 and totlaPage 3, page 3 is requested; once pageNum
                        // reaches 3, only the "all loaded" toast is shown.
                        if (pageNum<totlaPage){
                            isLoading=true;
                            pageNum++;
                            getRechargeLog()
                        }else{
                            ToastUtil.showToast(activity,"已加载全部")
                        }

                    }
                }
            }

        })


    }
    /**
     * Serializes a request holding pageNum and the user id, then posts it; the callback below
     * updates the list.
     */
    fun getRechargeLog(){
        showProgress("")
        var rechargeLogRequest= ReceiveRedPackLogRequest()
        rechargeLogRequest.pageNo=pageNum;
        rechargeLogRequest.userId=UserInfo.getInstance().uid
        var jsonStr:String=Tool.getGson(rechargeLogRequest)
        HttpUtils.getRechargeLog(jsonStr,object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                // Both flags are cleared before the body is examined, so they are reset whatever
                // the result turns out to be.
                mswiperefresh.isRefreshing=false
                isLoading=false;
                var rechargeLogoResponse= Gson().fromJson<RechargeLogoResponse>(response,RechargeLogoResponse::class.java)
                if (rechargeLogoResponse.retCode==200){
                    if (isRechargeAdapterInit()){
                        totlaPage=rechargeLogoResponse.data.data.pages;
                        // Page 1 replaces the list, so a refresh or resume does not duplicate the
                        // rows already shown.
                        if (pageNum==1){
                            rechargeAaapter.clear();
                        }
                        rechargeAaapter.addAll(rechargeLogoResponse.data.data.records);
                    }
                }
                // Any message other than "SUCCESS" is shown to the user, separately from the
                // retCode check above.
                if (!rechargeLogoResponse.message.equals("SUCCESS")){
                    ToastUtil.showToast(activity,rechargeLogoResponse.message)
                }

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                isLoading=false;
                mswiperefresh.isRefreshing=false

                ToastUtil.showToast(activity,"无法获取红包金额")
                // A request error closes the screen after the toast.
                finish()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen reloads from page 1.
        pageNum=1;
        getRechargeLog();
    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
}
