/*
 * Shows red packet records in a RedBagFragment and lets the user switch between received and sent
 * lists from a top-right menu. initView fills listMenu and wires the back and menu buttons.
 * initData stores the fragment in redBagFragment, which the menu's click handler later reads. Each
 * menu tap builds a new adapter and dialog.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.AliredbagSelectAdapter
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.dialog.RecycleViewDialog
import com.norlabex.weishuo.ui.fragment.RedBagFragment
import com.meis.base.mei.utils.Eyes

class RecordRedbagActivity2 : WSBaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.comm_f7f7f7_fl
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_title).text = "红包记录"
        Eyes.setStatusBarColor(this, this@RecordRedbagActivity2.resources.getColor(R.color.color_navi), true)
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@RecordRedbagActivity2.finish()
            }

        })

        // Menu order sets the type: position 0 is the first entry and maps to changeType(0),
        // position 1 to changeType(1).
        listMenu.add("收到的红包")
        listMenu.add("发出的红包")
        findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var adapter = AliredbagSelectAdapter()
                var dialog = RecycleViewDialog(this@RecordRedbagActivity2, adapter)
                dialog.show()

                adapter.addAll(listMenu)
                adapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
                    // The dialog closes before the type changes; any position other than 0 selects
                    // type 1.
                    override fun onItemClick(v: View?, t: String?, position: Int) {
                        dialog.dismiss()
                        when {
                            redBagFragment != null -> {
                                if (position ==0) {
                                    redBagFragment.changeType(0)
                                }else{
                                    redBagFragment.changeType(1)
                                }
                            }
                        }
                    }

                })

            }

        })


    }

    override fun initData() {
        if (findFragment(RedBagFragment::class.java) == null) {
            // The menu's click handler reads this field: a new fragment here, or the one restored
            // with a recreated screen below.
            redBagFragment = RedBagFragment.newInstance()
            loadRootFragment(R.id.fl_container, redBagFragment)
        } else {
            redBagFragment = findFragment(RedBagFragment::class.java)
        }
    }

    /**
     * Assigned only in initData, in both branches; as lateinit it throws if read before that.
     */
    lateinit var redBagFragment: RedBagFragment

    /**
     * Menu labels, filled once in initView and handed to every new adapter the menu opens.
     */
    var listMenu: ArrayList<String> = ArrayList()
}
