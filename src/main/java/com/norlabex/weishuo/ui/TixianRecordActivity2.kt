/*
 * Hosts a recharge-record list fragment in fl_container and lets the user filter it by month
 * through a date picker opened from the filter button. initData reuses a
 * RechargeRecordListFragment already attached to the activity, or creates and loads a new one, and
 * stores it in recordFragment. The picker's select listener formats the chosen date as yyyy-MM-dd
 * and passes it to that fragment's loadFilerData. recordFragment is lateinit, so initData must
 * have assigned it before a date is picked.
 */
package com.norlabex.weishuo.ui

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.fragment.RechargeRecordListFragment
import com.lljjcoder.style.citypickerview.CityPickerView
import com.meis.base.mei.utils.Eyes
import com.vondear.rxtool.RxTimeTool

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TixianRecordActivity2 : WSBaseActivity() {

    /**
     * Layout resource handed to the base class; the title, back, filter and container views looked
     * up in this activity come from it.
     */
    override fun layoutResId(): Int {
        return R.layout.comm_f7f7f7_fl
    }

    override fun initView() {
        mPicker.init(this)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "提现明细"
        // Colors the status bar to match the navigation bar color resource.
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi),true)
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        val tv_filter = findViewById<TextView>(R.id.tv_filter)
        tv_filter.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //时间选择器
                val selectedDate = Calendar.getInstance()//系统当前时间
                val startDate = Calendar.getInstance()
                val endDate = Calendar.getInstance()
                // Calendar.MONTH is zero-based, so January is 0; this index is reused for both the
                // range end and the default selection.
                val month = selectedDate[Calendar.MONTH]
                // The selectable range runs from 1 January 2013 to the first day of the current
                // month, which is also the preselected date.
                val year = selectedDate[Calendar.YEAR]
                //起始时间
                startDate[2013, 0] = 1
                //结束时间
                endDate[year, month] = 1
                //设置默认选中的系统时间
                selectedDate[year, month] = 1
                // 时间选择器
                val pvCustomTime = TimePickerBuilder(this@TixianRecordActivity2, OnTimeSelectListener { date, v ->
                    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    // Only the year and month columns are enabled by setType, so picking March
                    // 2020, for example, gives a string beginning 2020-03.
                    val currentDate = RxTimeTool.date2String(date, formatter)
                    if (recordFragment != null) {
                        recordFragment.loadFilerData(currentDate)
                    }
                })
                        .setType(booleanArrayOf(true, true, false, false, false, false))
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setContentTextSize(14)
                        .setTitleSize(14)
                        .setTitleText("请选择日期")
                        .setOutSideCancelable(true)
                        .isCyclic(false)
                        .setTitleColor(Color.parseColor("#0A0A0A"))
                        .setSubmitColor(Color.parseColor("#00D066"))
                        .setCancelColor(Color.parseColor("#666666"))
                        .setTitleBgColor(Color.parseColor("#ffffff"))
                        .setBgColor(Color.parseColor("#ffffff"))
                        .setDate(selectedDate)
                        .setRangDate(startDate, endDate)
                        .setLabel("", "", "", "", "", "")
                        .isCenterLabel(true)
                        .isDialog(false)
                        .build()
                pvCustomTime.show()
            }
        })
    }

    override fun initData() {
        // Looking the fragment up first means that a fragment restored with the activity is reused
        // rather than joined by a second copy in fl_container.
        if (findFragment(RechargeRecordListFragment::class.java) == null) {
            recordFragment = RechargeRecordListFragment.newInstance(1)
            loadRootFragment(R.id.fl_container, recordFragment)
        } else {
            recordFragment = findFragment(RechargeRecordListFragment::class.java)
        }
    }

    /**
     * Assigned in initData, the new fragment or the one restored with the activity.
     */
    lateinit var recordFragment: RechargeRecordListFragment
    /**
     * Created with the activity and initialized at the start of initView.
     */
    val mPicker = CityPickerView()

}
