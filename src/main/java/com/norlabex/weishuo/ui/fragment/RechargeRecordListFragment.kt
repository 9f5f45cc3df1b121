/*
 * Shows a paged list of recharge or withdrawal records for the current user, chosen by an int type
 * kept in the fragment arguments. newInstance stores the type, and initView copies it into the
 * field before the base setup runs, so getAdapter and getListObservable both see it. Each page
 * request sends the page size, page number, user id and an optional year-month filter as JSON. The
 * response is then unwrapped from a list whose depth differs by type, and records with an empty id
 * are dropped. Tapping a row opens the recharge or withdrawal detail screen for that record's id.
 */
package com.norlabex.weishuo.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.entity.RechargeRedPadRecord
import com.norlabex.weishuo.entity.RechargeRedPadRecordList
import com.norlabex.weishuo.ui.activity.RechargeDetailActivity
import com.norlabex.weishuo.ui.activity.WithdrawDetailActivity
import com.norlabex.weishuo.ui.adapter.RechargeRecordAdapter
import com.norlabex.weishuo.utils.HttpUtils
import com.google.gson.Gson
import com.hyphenate.easeui.utils.ParseJsonUtils
import com.meis.base.mei.adapter.MeiBaseAdapter
import com.meis.base.mei.base.BaseListFragment
import com.meis.base.mei.entity.Result

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 充值/提现记录
 */
class RechargeRecordListFragment : BaseListFragment<RechargeRedPadRecord>() {

    private  var  adapter:RechargeRecordAdapter? = null
    /**
     * Click routing treats 0 as recharge and any other value as withdrawal, while the response
     * parser uses the withdrawal layout only for 1.
     */
    var type = 0
    /**
     * Empty means no month filter; a non-empty value is sent as yearMonth.
     */
    var filterTime = ""


    companion object {
        /**
         * Argument key for the list type; only this companion can reassign it.
         */
        var TYPE_PARAMS = "type_params"
            private set

        fun newInstance(type: Int): RechargeRecordListFragment {
            val args = Bundle()
            args.putInt(TYPE_PARAMS,type)
            val fragment = RechargeRecordListFragment()
            fragment.arguments = args

            return fragment
        }

        /**
         * Defaults to type 0, the recharge list.
         */
        fun newInstance(): RechargeRecordListFragment {
            return newInstance(0)
        }
    }

    override fun initView() {

        val bd = arguments
        // Falls back to 0 if the arguments lack the key; this is set before super.initView() so it
        // is in place for any adapter or data setup done there.
        if(bd != null) type = bd.getInt(TYPE_PARAMS,0)
        super.initView()
    }

     override fun getRecyclerView() : RecyclerView{
         // Needs the fragment's view to exist, or the !! throws; it sets a vertical linear layout
         // manager and then looks up the same RecyclerView again to return it.
         view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
         return view!!.findViewById(R.id.recycler_view)
     }
    override fun getLayoutId(): Int {
        return R.layout.comm_translucent_recycler
    }

    override fun getAdapter(): MeiBaseAdapter<RechargeRedPadRecord> {
        // Passes the type to the adapter and keeps a reference to it; the click listener reads the
        // fragment's type when each click happens.
        adapter = RechargeRecordAdapter(type)
        adapter!!.setOnItemClickListener(object : RechargeRecordAdapter.OnItemClickListener{
            override fun onClick(view: View, recordId: String) {
                if (type == 0){//充值
                    var intent = Intent(activity, RechargeDetailActivity::class.java)
                    intent.putExtra(RechargeDetailActivity.ID,recordId)
                    startActivity(intent)
                }else{//提现
                    var intent = Intent(activity, WithdrawDetailActivity::class.java)
                    intent.putExtra(WithdrawDetailActivity.ID,recordId)
                    startActivity(intent)
                }
            }
        })
        return adapter!!
    }

    /**
     * Stores the month filter and reloads from page 1, so the filter applies from the first page
     * rather than being appended to pages already shown.
     */
    fun loadFilerData(time :String){
        filterTime = time
        loadPage(1)
    }

    override fun canPullToRefresh(): Boolean {
        return true
    }

    override fun canLoadMore(): Boolean {
        return  true
    }


    override fun getListObservable(pageNo: Int): Observable<Result<MutableList<RechargeRedPadRecord>>> {

        var map = HashMap<String, String>()
        map["pageSize"] = "20"
        map["pageNo"] = pageNo.toString()
        map["userId"] = UserInfo.instance.uid
        // The yearMonth key is omitted entirely when no filter is set.
        if (!TextUtils.isEmpty(filterTime)) map["yearMonth"] = filterTime

        return Observable.just(map)
                .map {
                    var mJson = Gson().toJson(it)
                    // This blocking request runs on the IO scheduler, because subscribeOn applies
                    // to this upstream map.
                    HttpUtils.getRechargeLog(mJson, type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // After observeOn, this parsing map runs on the Android main thread.
                    val res: Result<RechargeRedPadRecordList> = ParseJsonUtils.parseDataToResult<RechargeRedPadRecordList>(it,
                            RechargeRedPadRecordList::class.java)
                    val result = Result<MutableList<RechargeRedPadRecord>>()
                    // Starts with an empty list, so a non-200 code or missing data yields an empty
                    // page instead of null.
                    result.data = mutableListOf()
                    if (type == 1){//提现
                        // Withdrawal responses hold the records directly under data.
                        if (res.retCode == 200 && res.data != null && res.data.records != null){
                            var list: MutableList<RechargeRedPadRecord> = arrayListOf()
                            for (bean in  res.data.records){
                                // Records without an id are skipped, since the id is what row
                                // clicks pass to the detail screens.
                                if (!TextUtils.isEmpty(bean.id)) list.add(bean)
                            }
                            result.data = list
                        }
                    }else{
                        // Recharge responses nest the records one level deeper, under data.data.
                        if (res.retCode == 200 && res.data != null && res.data.data != null && res.data.data.records != null) {

                            var list: MutableList<RechargeRedPadRecord> = arrayListOf()
                            for (bean in res.data.data.records) {
                                if (!TextUtils.isEmpty(bean.id)) list.add(bean)
                            }
                            result.data = list
                        }
                    }
                    result
                }
    }
}
