/*
 * Lists a group's muted members in a swipe-menu list and lets the user remove each one. onCreate
 * reads "owner" and "groupId" from the intent, wires the adapter and swipe menu, then
 * getGroupMuteList fetches muted names on a background thread, wraps each in a GroupUserListBean,
 * asks ContractProfilePresenter for nicknames and fills the adapter. Tapping a row's right-side
 * menu item unmutes that member through EMClient when isInMuteList finds the name, then drops the
 * row on the UI thread. muteList is written by the fetch thread and read by isInMuteList, which
 * treats it as empty until assigned.
 */
package com.norlabex.weishuo.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.GroupMemberAdapter
import com.norlabex.weishuo.bean.GroupUserListBean
import com.norlabex.weishuo.presenter.ContractProfilePresenter
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.widget.EaseTitleBar
import com.hyphenate.exceptions.HyphenateException
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class GroupMuteListActivity : BaseActivity() {
    lateinit var groupAdapter: GroupMemberAdapter
    var groupId: String = ""
    var adapterPosition = 0
    private lateinit var muteList: Set<String>
    var muteGroupList: ArrayList<GroupUserListBean> = ArrayList()

    /**
     * Lets callers check the lateinit muteList before reading it, since the fetch thread may not
     * have assigned it yet.
     */
    fun muteListInit(): Boolean {
        return this::muteList.isInitialized
    }

    fun groupAdapterInit(): Boolean {
        return this::groupAdapter.isInitialized
    }

    private val mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        menuBridge.closeMenu()

        val direction = menuBridge.direction // 左侧还是右侧菜单。
        val position = menuBridge.adapterPosition // Item在RecyclerView中的Position。

        // -1 为右侧菜单
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            adapterPosition = position
            if (groupAdapterInit()) {
                val bean = groupAdapter[position]
                // The unmute call blocks on the network, so it runs off the UI thread and the
                // adapter changes are posted back through runOnUiThread.
                Thread {
                    try {
                        val list: ArrayList<String> = ArrayList()
                        list.add(bean.telephone)
                        // A name missing from the fetched set skips the server call, but the row
                        // is still removed locally.
                        if (isInMuteList(bean.telephone)) {
                            EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, list)
                        }
                        runOnUiThread {
                            groupAdapter.remove(bean)
                            groupAdapter.notifyDataSetChanged()
                        }
                    } catch (e: HyphenateException) {
                        e.printStackTrace()
                    }
                }.start()
            }
        }
    }

    /**
     * Only the right menu gets an item, so the click listener's RIGHT_DIRECTION check matches the
     * single "删除" action; width comes from R.dimen.dp_75 and height fills the row.
     */
    private val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->

        val width = resources.getDimensionPixelSize(R.dimen.dp_75)

        val addItem = SwipeMenuItem(activity).setBackground(R.color.bag_title).setText("删除").setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        rightMenu.addMenuItem(addItem)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        val owner = intent.getStringExtra("owner")
        groupAdapter = GroupMemberAdapter(owner)
        val title = findViewById<EaseTitleBar>(R.id.titleBar)
        title.setTitle("群组禁言列表")
        val mRecycleView = findViewById<SwipeMenuRecyclerView>(R.id.mRecycleView)
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.setSwipeMenuItemClickListener(mMenuItemClickListener)
        mRecycleView.setSwipeMenuCreator(swipeMenuCreator)
        mRecycleView.adapter = groupAdapter
        groupId = intent.getStringExtra("groupId")
        getGroupMuteList()
    }

    fun getGroupMuteList() {
        showProgress("")
        Thread(Runnable {
            try {
                // Only the keys of the returned map are kept as member names, and the 0 and 200
                // arguments bound how many entries one call can return.
                muteList = EMClient.getInstance().groupManager().fetchGroupMuteList(groupId, 0, 200).keys
                for (item in muteList) {
                    val groupUserListBean = GroupUserListBean()
                    groupUserListBean.telephone = item
                    muteGroupList.add(groupUserListBean)
                }
                runOnUiThread {
                    // The callback adds muteGroupList itself, not the bean list it receives, so
                    // nickname data reaches the adapter only if the presenter filled those same
                    // objects.
                    ContractProfilePresenter(activity).getNicknameHead(muteGroupList, object : ContractProfilePresenter.GroupContractProfileView {
                        override fun onGetContractSuccess(bean: List<GroupUserListBean>) {
                            if (groupAdapterInit()) {
                                runOnUiThread {
                                    hideProgress()
                                }
                                groupAdapter.addAll(muteGroupList)
                            }
                        }
                    })
                }
            } catch (e: Exception) {
                // Any failure in the fetch still hides the progress indicator, leaving the list
                // empty.
                runOnUiThread {
                    hideProgress()
                }
            }
        }).start()

    }

    /**
     * Returns false for a null or empty name and before muteList is loaded; otherwise scans the
     * set for an exact match.
     */
    internal fun isInMuteList(username: String?): Boolean {
        if (!muteListInit()) {
            return false
        }
        synchronized(muteList) {
            if (username == null || username.isEmpty()) {
                return false
            }
            for (name in muteList) {
                if (username == name) {
                    return true
                }
            }
        }
        return false
    }
}
