/*
 * Shows a chat group's member list and lets the group owner mute members or hand over ownership.
 * onCreate reads the intent extras and builds the adapter, then getGroupUserList loads members
 * over HTTP. getGroupMuteList then asks the chat SDK for the group and its mute list and, on the
 * UI thread, flags muted members and adds them to the adapter. When the owner opens the screen
 * outside transfer mode, a swipe menu toggles a member's mute through the SDK. In transfer mode
 * the adapter's listener calls the server and then the SDK to change the owner. muteArrayList
 * holds muted phones and is read and changed by both worker threads and the swipe handler.
 */
package com.norlabex.weishuo.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.norlabex.weishuo.R
import com.norlabex.weishuo.adapter.GroupMemberAdapter
import com.norlabex.weishuo.bean.GroupUserListBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.EmptyRequest
import com.norlabex.weishuo.bean.response.GroupUserListResponse
import com.norlabex.weishuo.inteface.GroupMemberListener
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.ToastUtil
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.exceptions.HyphenateException
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_group_list.*
import okhttp3.Call

class GroupListActivity : BaseActivity() {
    lateinit var groupAdapter: GroupMemberAdapter
    /**
     * Filled from intent extras in onCreate; owner is replaced by the new owner's telephone after
     * a successful transfer.
     */
    var groupId = ""
    var owner = ""
    /**
     * True puts the adapter in transfer mode and keeps the swipe menu from being attached.
     */
    var changeOwner = false
    /**
     * Passed to GroupMemberAdapter; changeUser posts an EmptyRequest serialized to JSON, together
     * with groupId and the chosen member's telephone.
     */
    var groupMemberListener: GroupMemberListener = object : GroupMemberListener {
        override fun changeUser(bean: GroupUserListBean) {
            showProgress("正在移交...")
            val request = EmptyRequest()
            val telephone = bean.telephone
            val json = Tool.getGson(request)
            HttpUtils.changeOwner(groupId, telephone, json, object : StringCallback() {
                // On failure only the progress is hidden; owner and adapter stay unchanged.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideProgress()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideProgress()
                    // Local owner and adapter are updated from the HTTP result before the SDK
                    // transfer runs.
                    owner = telephone;
                    groupAdapter.setOwner(owner);
                    // The SDK call runs on its own thread, off the UI thread; finish() is reached
                    // only if changeOwner does not throw, otherwise the screen stays open.
                    Thread(Runnable {
                        try {
                            EMClient.getInstance().groupManager().changeOwner(groupId, owner)
                            finish()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }
                    }).start()
                }

            })
        }
    }

    /**
     * Row of the last swipe-menu click, read back later inside runOnUiThread.
     */
    var adapterPosition = 0
    /**
     * Telephones known to be muted, seeded from the server mute list and toggled by the swipe
     * handler.
     */
    private var muteArrayList = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        owner = intent.getStringExtra("owner")
        groupId = intent.getStringExtra("groupId")
        // Read under the key "changeOwne", defaulting to false when absent.
        changeOwner = intent.getBooleanExtra("changeOwne", false)
        // Swipe menus are attached only when the logged-in phone equals the owner and transfer
        // mode is off.
        if (owner == UserInfo.getInstance().phone&&!changeOwner){
            mRecycleView.setSwipeMenuItemClickListener(mMenuItemClickListener)
            mRecycleView.setSwipeMenuCreator(swipeMenuCreator)
        }
        // The adapter is created before getGroupUserList, so groupAdapterInit is already true when
        // the data arrives.
        groupAdapter = GroupMemberAdapter(owner, changeOwner, groupMemberListener)
        mRecycleView.layoutManager = LinearLayoutManager(getActivity())
        mRecycleView.adapter = groupAdapter
        getGroupUserList()
    }

    /**
     * Lets the callbacks and worker threads check the lateinit adapter before they touch it.
     */
    fun groupAdapterInit():Boolean{
        return this::groupAdapter.isInitialized
    }
    private val mMenuItemClickListener = SwipeMenuItemClickListener { bridge ->
        bridge.closeMenu()
        val direction = bridge.direction
        val adapterPosition = bridge.adapterPosition
        // -1: item of the right swipe menu
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            this.adapterPosition=adapterPosition
            if (!groupAdapterInit()){
                return@SwipeMenuItemClickListener
            }
            val bean = groupAdapter[adapterPosition]
            Thread(Runnable {
                try {
                    val member: MutableList<String> = ArrayList()
                    member.add(bean.telephone)
                    var ismute =false
                    // Toggle: a telephone already in muteArrayList is unmuted and removed,
                    // otherwise it is muted for 20*60*1000 = 1,200,000 ms (20 minutes) and added.
                    if (isInMuteList(bean.telephone)){
                         ismute=false
                        muteArrayList.remove(bean.telephone)
                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupId,member)
                    }else{
                         ismute=true
                        muteArrayList.add(bean.telephone)
                        EMClient.getInstance().groupManager().muteGroupMembers(groupId,member,20*60*1000)
                    }
                    // The flag is set on the worker thread, and the row is redrawn on the UI
                    // thread below.
                    bean.isMute=ismute
                    runOnUiThread {
                        if (ismute){
                            ToastUtil.showToast(getActivity(), "禁言成功")
                        }else{
                            ToastUtil.showToast(getActivity(), "取消成功")
                        }

                     groupAdapter.notifyItemChanged( this.adapterPosition)
                    }

                } catch (e: HyphenateException) {
                    e.printStackTrace()
                }
            }).start()
        }
    }

    /**
     * viewType 2 gets no menu, viewType 0 gets the 取消禁言 item and any other value gets 禁言, each
     * dp_75 wide and full row height.
     */
    private val swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
        val width = resources.getDimensionPixelSize(R.dimen.dp_75)
        if (viewType != 2) {
            if (viewType==0){
                rightMenu.addMenuItem(SwipeMenuItem(getActivity()).setBackground(R.color.hl).setText("取消禁言").setTextColor(
                    Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT))
            }else{
                rightMenu.addMenuItem(SwipeMenuItem(getActivity()).setBackground(R.color.hl).setText("禁言").setTextColor(
                    Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }
    lateinit var muteList :Set<String>
    /**
     * Runs on a new thread: it fetches the group from the server and, only when the current user
     * is its owner, takes the keys of the first page of up to 200 muted entries into muteList and
     * muteArrayList.
     */
    fun getGroupMuteList(data: List<GroupUserListBean>) {
        Thread(Runnable {
            try {
           val group=EMClient.getInstance().groupManager().getGroupFromServer(groupId)
            if (EMClient.getInstance().currentUser==group.owner){
                muteList =EMClient.getInstance().groupManager().fetchGroupMuteList(groupId, 0, 200).keys
                muteArrayList.addAll(muteList)
            }
                runOnUiThread {
                    hideProgress()
                    if ( !groupAdapterInit()){
                        return@runOnUiThread
                    }
                    // muteList is initialized only in the owner branch, so it is read under the
                    // same check; for non-owners the rows are added with isMute left as parsed.
                    if (EMClient.getInstance().currentUser==group.owner){
                        data.forEach({
                            it.isMute=muteList.contains(it.telephone)
                        })
                    }
                    groupAdapter.addAll(data)
                }
            } catch (e: Exception) {
                // Any failure still hides the progress and shows the members, just without mute
                // flags.
                runOnUiThread { hideProgress(); if (groupAdapterInit()) groupAdapter.addAll(data) }
            }
        }).start()
    }

    /**
     * Linear scan under a lock on muteArrayList; a null or empty username returns false.
     */
    internal fun isInMuteList(username: String?): Boolean {
        synchronized (muteArrayList) {
            if (username.isNullOrEmpty()) {
                return false
            }
            for (name in muteArrayList) {
                if (username == name) {
                    return true
                }
            }
            return false
        }
    }
    fun getGroupUserList() {
        showProgress("")
        val params: MutableMap<String, String> = HashMap()
        params["groupId"] = groupId
        params["userId"] = UserInfo.getInstance().uid
        HttpUtils.getGroupUserList(params, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val groupUser = Gson().fromJson(response, GroupUserListResponse::class.java)
                // The parsed member list is passed on, and getGroupMuteList hides the progress
                // once it has posted its result.
                getGroupMuteList(groupUser.data)
            }

            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
            // On error the progress is hidden and the list stays empty.
            hideProgress()
            }
        })
    }

}
