/*
 * Hosts a RechargeRecordListFragment in fl_container and adds a filter button to the title bar
 * that opens a year-month picker. The date the user picks is formatted as yyyy-MM-dd and passed to
 * the fragment's loadFilerData. initData either creates the fragment or reuses one that is already
 * attached, and stores it in the lateinit recordFragment. The picker's callback depends on that
 * field having been set first.
 */
package com.norlabex.weishuo.ui

import android.graphics.Color
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.fragment.RechargeRecordListFragment
import com.lljjcoder.style.citypickerview.CityPickerView
import com.meis.base.mei.utils.Eyes
import com.vondear.rxtool.RxTimeTool
import kotlinx.android.synthetic.main.comm_f7f7f7_fl.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/*

充值记录

 */

class RechargeRecordActivity2 : WSBaseActivity() {
    override fun layoutResId() = R.layout.comm_f7f7f7_fl

    val mPicker = CityPickerView()

    override fun initView() {
        mPicker.init(this)
        tv_title.text = "充值记录"
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)

        back_layout.setOnClickListener {
            finish()
        }
        tv_filter.setVisibility(View.VISIBLE);
        tv_filter.setOnClickListener {
            // 时间选择器
            val calendar = Calendar.getInstance()

            // The current year and the zero-based month serve as both the picker's default
            // selection and its upper limit.
            val yearForRang = calendar.get(Calendar.YEAR)
            val monthForRang = calendar.get(Calendar.MONTH)
            // The picker shows only the year and month wheels, so the user picks a month, not a
            // particular day.
            val pvTime = TimePickerBuilder(this@RechargeRecordActivity2, OnTimeSelectListener { date, v ->
                val str = RxTimeTool.date2String(date, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
                if (recordFragment!=null)
                recordFragment.loadFilerData(str)
            })
                    .setType(booleanArrayOf(true, true, false, false, false, false))// 只显示年月
                    .setCancelText("取消")//取消按钮文字
                    .setSubmitText("确定")//确认按钮文字
                    .setContentTextSize(14)//滚轮文字大小
                    .setTitleSize(14)//标题文字大小
                    .setTitleText("请选择日期")//标题文字
                    .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                    .isCyclic(false)//是否循环滚动
                    .setTitleColor(Color.parseColor("#0A0A0A"))//标题文字颜色
                    .setSubmitColor(Color.parseColor("#00D066"))//确定按钮文字颜色
                    .setCancelColor(Color.parseColor("#666666"))//取消按钮文字颜色
                    .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                    .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                    .setDate(Calendar.getInstance().apply {
                        // The default selection is the first day of the current month.
                        this.set(yearForRang, monthForRang, 1)
                    })// 默认选中本月1日
                    .setRangDate(Calendar.getInstance().apply {
                        // The earliest selectable date is 1 January 2013; month 0 is January.
                        this.set(2013, 0, 1)
                    }, Calendar.getInstance().apply {
                        // The latest selectable date is the first day of the current month, so
                        // future months cannot be picked.
                        this.set(yearForRang, monthForRang, 1)
                    })//起始终止年月日设定
                    .setLabel("", "", "", "", "", "")//不显示单位
                    .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .isDialog(false)//是否显示为对话框样式
                    .build()
            pvTime.show()
        }
    }

    override fun initData() {
        // Reusing an already attached fragment, for example after the activity is recreated,
        // avoids loading a second copy into the container.
        if (findFragment(RechargeRecordListFragment::class.java) == null) {
            recordFragment = RechargeRecordListFragment.newInstance()
            loadRootFragment(R.id.fl_container, recordFragment)
        } else {
            recordFragment = findFragment(RechargeRecordListFragment::class.java)
        }
    }

    /**
     * Assigned in initData; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var recordFragment:RechargeRecordListFragment
}
