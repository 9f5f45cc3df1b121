/*
 * Shows the wallet screen and sends each tap on its buttons and rows to another screen. Every time
 * the screen comes back to the foreground, it requests the current user's balance and writes it
 * into the money text view. If that request fails, a toast is shown and the screen closes. The
 * "more" icon opens a dialog listing the three labels that onCreate puts in listMenu, and picking
 * one closes the dialog and opens the screen that matches that label.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.AliredbagSelectAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.bean.ResponseBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.ui.activity.BillActivity
import com.norlabex.weishuo.ui.activity.RecordRedbagActivity2
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.google.gson.Gson
import com.meis.base.mei.utils.Eyes
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_mine_wallet.*

import okhttp3.Call

class MineWalletActivity : BaseActivity(), View.OnClickListener {
    /**
     * Menu labels for the "more" dialog; onItemClick matches taps against these exact strings, so
     * a renamed label must also be renamed in that comparison.
     */
    var listMenu: ArrayList<String> = arrayListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_mine_wallet)
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)
        tv_chongzhi.setOnClickListener(this)
        tv_tixian.setOnClickListener(this)
        rl_bankcard.setOnClickListener(this)
        rl_redbeg.setOnClickListener(this)
        rl_apliredbeg.setOnClickListener(this)
        iv_more.setOnClickListener(this)
        rl_alipay.setOnClickListener(this)
        tv_bill.setOnClickListener(this)
        listMenu.add("提现记录")
        listMenu.add("充值记录")
        listMenu.add("支付管理")
    }

    /**
     * Requesting here rather than in onCreate re-reads the balance on every return to this screen,
     * for example after coming back from the recharge or withdrawal screens.
     */
    override fun onResume() {
        super.onResume()
        getUserBalance()
    }

    fun getUserBalance() {

        val params = HashMap<String, String>()
        // The balance is looked up by the user's phone number, sent under the userName key.
        params["userName"] = UserInfo.getInstance().phone
        HttpUtils.getUserBalance(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(getActivity(), "无法获取红包金额")
                // A failed request closes the wallet screen instead of leaving it with no balance.
                finish()
            }

            override fun onResponse(response: String, id: Int) {
                // Shadows the raw string parameter with the parsed bean, so later lines in this
                // callback read the parsed fields.
                var response = Gson().fromJson(response, ResponseBean::class.java)
                if (response.retCode == 200) {
                    tv_wallet_money.setText(response.data)
                }
                // This check is separate from the retCode check: a 200 whose message is not
                // "SUCCESS" both sets the balance and shows a toast, and a non-200 whose message
                // is "SUCCESS" does neither.
                if (response.message != "SUCCESS") {
                    ToastUtil.showToast(getActivity(), response.message)
                }
            }

        })
    }
    /**
     * Delegates unchanged to BaseActivity.
     */
    public override fun backFinish(view: View?) {
        super.backFinish(view)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_tixian -> {
                intent = Intent(getActivity(), TixianActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_chongzhi -> {
                intent = Intent(getActivity(), RechargeActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_bill -> {
                startActivity(Intent(getActivity(), BillActivity::class.java))

            }
            R.id.rl_bankcard -> {
                intent = Intent(getActivity(), MyBankcardActivity::class.java)
                startActivity(intent)
            }


            R.id.rl_alipay -> {
                intent = Intent(getActivity(), MyAliActivity::class.java)
                startActivity(intent)
            }
            R.id.rl_redbeg -> {
                intent = Intent(getActivity(), RecordRedbagActivity2::class.java)
                startActivity(intent)
            }
            R.id.iv_more -> {
                // Each tap builds a new adapter and dialog; the items are added after show, so the
                // list fills in once the dialog is already visible.
                var aliredbagSelectAdapter = AliredbagSelectAdapter()
                var recycleViewDialog = RecycleViewDialog(getActivity(), aliredbagSelectAdapter)
                recycleViewDialog.show()
                aliredbagSelectAdapter.addAll(listMenu)
                aliredbagSelectAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
                    override fun onItemClick(itemView: View, item: String, position: Int) {
                        recycleViewDialog.dismiss()
                        // Only the first two labels are matched; any other item, including the
                        // third label, opens PaymanagerActivity.
                        if (item.equals("提现记录")) {
                            intent = Intent(getActivity(), TixianRecordActivity2::class.java)
                            startActivity(intent)

                        } else if (item.equals("充值记录")) {
                            intent = Intent(getActivity(), RechargeRecordActivity2::class.java)
                            startActivity(intent)

                        } else {
                            intent = Intent(getActivity(), PaymanagerActivity::class.java)
                            startActivity(intent)
                        }
                    }

                })
            }
            R.id.rl_apliredbeg -> {
                intent = Intent(getActivity(), RecordAlipayRedbagActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
