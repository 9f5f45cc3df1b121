/*
 * Shows the user's saved bank cards in a list, lets them delete one, and sends them to
 * AddBankActivity to add one. onCreate must run first: it creates banklistAdapter and attaches it
 * to mRecycleView. onResume then fetches the cards through getUserBankList and replaces the list
 * contents. Tapping a card opens a one-option dialog, and choosing that option calls
 * deletedUserBank with the card's bankId and its row position. A successful delete removes that
 * row locally instead of reloading the whole list.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.AliredbagSelectAdapter
import com.norlabex.weishuo.adapter.MyBankListAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.response.BaseResponse
import com.norlabex.weishuo.bean.response.UserBankListResponse
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_my_bankcard.*

import okhttp3.Call

class MyBankcardActivity : BaseActivity(),View.OnClickListener {
    /**
     * Created in onCreate; isAdapterinit reports whether that has happened, and getUserBankList
     * checks it before filling the list.
     */
    lateinit var banklistAdapter: MyBankListAdapter
    /**
     * Replaced every time a dialog opens, so it always refers to the most recent dialog's adapter.
     */
    lateinit var adapter: AliredbagSelectAdapter
    /**
     * Rows of the per-card dialog; the dialog's click handler ignores which row was tapped, so any
     * row starts the deletion.
     */
    var  cancleList:ArrayList<String> = arrayListOf("删除银行卡")
    val isAdapterinit: Boolean
        get() = this::banklistAdapter.isInitialized


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bankcard)
        tv_addbankcard.setOnClickListener(this)
        banklistAdapter = MyBankListAdapter()
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.adapter = banklistAdapter
        banklistAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<UserBankListResponse.DataBean> {
            override fun onItemClick(view: View?, item: UserBankListResponse.DataBean?, position: Int) {
                showCancleRecyclerDialog(item,cancleList,position)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume means a card added in AddBankActivity appears on return with no
        // result callback.
        getUserBankList()
    }

    fun getUserBankList() {
        val map = HashMap<String, String>()
        // Cards are requested by the phone number held in UserInfo.
        map["userName"] = UserInfo.instance.phone
        HttpUtils.getUserBankList(map, object : StringCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {
                ToastUtil.showToast(activity, "无法获取银行卡")
                // A failed request closes the screen rather than leaving an empty list.
                finish()
            }

            override fun onResponse(s: String, i: Int) {
                val response = Gson().fromJson(s, UserBankListResponse::class.java)
                if (response.retCode == 200) {
                     if(response.data.size >=0) {
                         // Clearing before addAll replaces the contents, so repeated resumes do
                         // not duplicate rows.
                         if (isAdapterinit) {
                             banklistAdapter.clear()
                             banklistAdapter.addAll(response.data)
                         }
                     }
                }
                // Any message other than "SUCCESS" is shown regardless of retCode, so a 200 reply
                // with another message still produces a toast.
                if (!response.message.equals("SUCCESS"))
                    ToastUtil.showToast(activity, response.message)
            }
        })
    }

    fun deletedUserBank(bankId: String,position: Int) {
        // Both callbacks call hideProgress, so the indicator closes on success and on failure.
        showProgress("")
        val map = HashMap<String, String>()
        map["bankId"] = bankId
        HttpUtils.deletedUserBank(map, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val response = Gson().fromJson(response, BaseResponse::class.java)
                if (response.retCode == 200) {
                    ToastUtil.showToast(activity, "删除成功")
                    // Uses the row index captured when the card was tapped, so it relies on the
                    // list order being unchanged between that tap and this reply.
                    banklistAdapter.removeAt(position);
                } else {
                    ToastUtil.showToast(activity, response.message)
                }
            }
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(activity, "删除失败")
                hideProgress()
            }
        })
    }

    /**
     * Builds a fresh adapter per dialog. Its row deletes the card at position; deletedUserBank
     * then removes that card from banklistAdapter, which tells the list itself.
     */
    fun showCancleRecyclerDialog(bankCard: UserBankListResponse.DataBean?,  listStr: ArrayList<String>,position: Int) {
        adapter = AliredbagSelectAdapter()
        val dialog = RecycleViewDialog(activity, adapter)
        dialog.show()
        adapter.addAll(listStr)
        adapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(view: View?, item: String?, row: Int) {
                // With a null card nothing is deleted, but the dialog still closes.
                if(bankCard!=null){
                    deletedUserBank(bankCard.bankId,position)
                }
                dialog.dismiss()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_addbankcard -> {
                // AddBankActivity opens only when verifyIdCard() returns true.
                if(verifyIdCard()) {
                    intent = Intent(activity, AddBankActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
}
