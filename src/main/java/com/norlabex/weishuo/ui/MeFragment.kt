/*
 * Profile screen fragment: it shows the current user from the UserInfo singleton and turns taps on
 * its rows into screen launches, a scan flow and a QR code dialog. The click listeners are wired
 * and EventBus is registered once, in onActivityCreated, and onResume refreshes the user header
 * each time the screen shows. A scan starts the scanner for a result tagged with REQUEST_CODE.
 * onActivityResult passes the returned picture path to readQrcode, whose server reply opens a
 * contact, joins a group through invitationEnterGroup or shows a dialog. The QR code button
 * creates myQrcodeAlertDialog, and both permission callbacks rely on that field already being set.
 */
package com.norlabex.weishuo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.ReadQrcodeBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.InvitationEnterGroupRequest
import com.norlabex.weishuo.inteface.PermissionListener
import com.norlabex.weishuo.runtimepermissions.PermissionsManager
import com.norlabex.weishuo.runtimepermissions.PermissionsResultAction
import com.norlabex.weishuo.ui.activity.AnnouncementActivity
import com.norlabex.weishuo.ui.activity.MyCollectActivity
import com.norlabex.weishuo.ui.activity.OrderActivity
import com.norlabex.weishuo.ui.dialog.MyQrcodeAlertDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.loadUrlRoundedCorners
import com.norlabex.weishuo.zxing.ActivityScanerCode
import com.google.gson.Gson
import org.json.JSONObject
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.hyphenate.easeui.widget.EaseTitleBar
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MeFragment : Fragment(), View.OnClickListener {

    /**
     * Keeps the first root view. Once onActivityCreated stores it, onCreateView returns it and the
     * wiring block does not run again for this fragment instance.
     */
    private var mView: View? = null
    /**
     * Assigned only when me_qrcode is clicked. permissionListener and requestPermission read it,
     * so they throw UninitializedPropertyAccessException if they run before that first click.
     */
    private lateinit var myQrcodeAlertDialog: MyQrcodeAlertDialog
    /**
     * Tags the scanner launch in onClick so that onActivityResult can pick out its own result.
     */
    private var REQUEST_CODE = 20198
    /**
     * Handed to each new MyQrcodeAlertDialog. When the dialog calls requestPermissions,
     * executeTask runs on whichever dialog the field holds at that moment.
     */
    val permissionListener = object : PermissionListener {
        override fun requestPermissions() {
            myQrcodeAlertDialog.executeTask()
        }
    }

    /**
     * Inflates a fresh layout while mView is null. After onActivityCreated has stored a view, that
     * same instance is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (mView == null) {
            inflater.inflate(R.layout.fragment_me, container, false)
        } else mView
    }

    /**
     * Runs on every return to this screen, so changes made to UserInfo elsewhere show up here. The
     * view!! calls rely on onCreateView having returned a view.
     */
    override fun onResume() {
        super.onResume()
        val head = view!!.findViewById<ImageView>(R.id.head)
        head.loadUrlRoundedCorners(UserInfo.getInstance().faceUrl)
        val nickname = view!!.findViewById<TextView>(R.id.nickname)
        nickname.setText(UserInfo.getInstance().nickname)
        val tvwesay = view!!.findViewById<TextView>(R.id.tv_wesay)
        // Example: wesayCode "abc" shows "之说号：abc". A null or empty code shows blank text with no
        // label, because TextUtils.isEmpty treats null as empty.
        tvwesay.setText(if (TextUtils.isEmpty(UserInfo.getInstance().wesayCode)) "" else "之说号：" + UserInfo.getInstance().wesayCode)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Guards the one-time setup. EventBus throws if the same subscriber is registered twice.
        if (mView == null) {
            mView = view
            view!!.findViewById<EaseTitleBar>(R.id.title_bar).setLeftImageVisable(View.GONE)
            view!!.findViewById<EaseTitleBar>(R.id.title_bar).setTitleColor(R.color.white)
            view!!.findViewById<EaseTitleBar>(R.id.title_bar).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            view!!.findViewById<RelativeLayout>(R.id.head_rl).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.me_scan).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.me_share).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.setting).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.me_qrcode).setOnClickListener(this)
            view!!.findViewById<RelativeLayout>(R.id.rl_wallet).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.me_shopmal).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.me_order).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tv_collect).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tv_group).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tv_feedback).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tv_cooperation).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tv_placard).setOnClickListener(this)
            // Paired with the unregister call in onDestroy. Registration needs at least one
            // @Subscribe method, which onEvent supplies.
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Acts only on REQUEST_CODE with RESULT_OK and non-null extras. For result_type 1, the path in
     * "result_string" goes to readQrcode; type 2 shows a parse-failure toast. Any other type, a
     * cancelled scan or missing data is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val bundle = data.extras
                    if (bundle != null) {
                        when {
                            bundle.getInt("result_type") == 1 -> {
                                val mPicturePath = bundle.getString("result_string")
                                readQrcode(mPicturePath)
                            }
                            bundle.getInt("result_type") == 2 -> ToastUtil.showToast(activity, "解析二维码失败")
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty path only shows a toast. Otherwise the path and the user id are posted to the
     * server. With retCode "200", data.code "1" opens the contact detail with result as userName,
     * "2" treats result as a group id to join, and any other code shows the bind_success dialog.
     */
    fun readQrcode(picturePath: String) {
        if (TextUtils.isEmpty(picturePath)) {
            ToastUtil.showToast(activity, "无法识别二维码")
        } else {
            val params = HashMap<String, String>()
            params["picturePath"] = picturePath
            params["userId"] = UserInfo.getInstance().uid
            HttpUtils.readQrcode(params, object : StringCallback() {

                override fun onError(call: Call, e: Exception, i: Int) {

                }

                override fun onResponse(response: String, i: Int) {
                    val bean = Gson().fromJson(response, ReadQrcodeBean::class.java)
                    if (bean.retCode.equals("200")) {
                        if (bean.data.code.equals("1")) {
                            val intent = Intent(activity, ContactDetailActivity::class.java)
                            intent.putExtra("fromType", "2")
                            intent.putExtra("userName", bean.data.result)
                            startActivity(intent)
                        } else if (bean.data.code.equals("2")) {
                            invitationEnterGroup(bean.data.result)
                        } else {
                            EaseAlertDialog(activity, R.string.bind_success).show()
                        }
                    }

                    // This check is separate from the retCode branch. A 200 reply whose message is
                    // not "SUCCESS" both acts and shows a toast, and a non-200 reply only shows
                    // its message.
                    if (!bean.message.equals("SUCCESS")) {
                        ToastUtil.showToast(activity, bean.message)
                    }
                }
            })
        }
    }

    /**
     * Asks to join groupId for the current user, using the phone number as user name and the uid
     * as inviter. Only retCode 200 counts as success; any other answer or a transport error shows
     * the failure dialog.
     */
    fun invitationEnterGroup(groupId: String) {
        val request = InvitationEnterGroupRequest()
        request.groupId = groupId
        request.userName = UserInfo.getInstance().phone
        request.invitationUserId = UserInfo.getInstance().uid
        // The request is serialised to JSON here and posted as the body, not sent as form
        // parameters.
        val json = Tool.getGson(request)
        HttpUtils.invitationEnterGroup(json, object : StringCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {
                EaseAlertDialog(activity, R.string.apply_error).show()
            }

            override fun onResponse(response: String, i: Int) {
                // JSONObject.getInt also accepts a numeric string such as "200". Any other value
                // selects the apply_error dialog.
                EaseAlertDialog(activity, if (JSONObject(response).getInt("retCode") == 200) R.string.apply_success else R.string.apply_error).show()
            }

        })
    }

    /**
     * Matches the clicked view by identity against views looked up in the fragment's root; the
     * first match wins. A view that matches none of them does nothing.
     */
    override fun onClick(v: View?) {
        when {
            v == view!!.findViewById<View>(R.id.head_rl) -> startActivity(Intent(activity, InformationActivity::class.java))
            v == view!!.findViewById<View>(R.id.rl_wallet) -> startActivity(Intent(activity, MineWalletActivity::class.java))
            // Started for a result so that the scan output comes back through onActivityResult.
            v == view!!.findViewById<View>(R.id.me_scan) -> startActivityForResult(Intent(activity, ActivityScanerCode::class.java), REQUEST_CODE)
            v == view!!.findViewById<View>(R.id.setting) -> startActivity(Intent(activity, SettingActivity::class.java))
            v == view!!.findViewById<View>(R.id.me_qrcode) -> {
                // A new dialog is built on every click and replaces the field, so later permission
                // callbacks act on the latest dialog.
                myQrcodeAlertDialog = MyQrcodeAlertDialog(activity, permissionListener)
                myQrcodeAlertDialog.show()
            }
            v == view!!.findViewById<View>(R.id.me_share) -> {
                //分享
                if (TextUtils.isEmpty(UserInfo.getInstance().phone)) {
                    ToastUtil.showToast(activity, "推荐人不存在");
                    return;
                }
                val intent = Intent(activity, RemindToFrindActivity::class.java)
                // The fromme flag and the phone number under shareUsername tell
                // RemindToFrindActivity that the share comes from this screen.
                intent.putExtra("fromme", true)
                intent.putExtra("shareUsername", UserInfo.getInstance().phone);
                startActivity(intent)
            }
            v == view!!.findViewById<View>(R.id.me_shopmal) -> {
                //购物
                val shopmall = Intent(activity, NewsActivity::class.java)
                // NewsActivity receives a fixed address and the title "购物" through its "url" and
                // "title" extras.
                shopmall.putExtra("url", "http://shop.example/dtk/?r=index/wap&pingtai=com.example.app&code=22222&tuiguangma=PROMO_CODE")
                shopmall.putExtra("title", "购物")
                startActivity(shopmall)
            }
            v == view!!.findViewById<View>(R.id.me_order) -> startActivity(Intent(activity, OrderActivity::class.java))
            v == view!!.findViewById<View>(R.id.tv_collect) -> startActivity(Intent(activity, MyCollectActivity::class.java))
            v == view!!.findViewById<View>(R.id.tv_feedback) -> startActivity(Intent(activity, RefundActivity::class.java))
            // groupSendType 0 is passed on to the contact picker.
            v == view!!.findViewById<View>(R.id.tv_group) -> startActivity(Intent(activity, GroupPickContactsActivity::class.java).putExtra("groupSendType", 0))
            // Opens a chat with a fixed userId rather than one taken from UserInfo.
            v == view!!.findViewById<View>(R.id.tv_cooperation) -> startActivity(Intent(activity, ChatActivity::class.java).putExtra("userId", "13800000000"))
            v == view!!.findViewById<View>(R.id.tv_placard) -> startActivity(Intent(activity, AnnouncementActivity::class.java))
        }
    }

    /**
     * Asks for every permission in the manifest. On grant the dialog's executeTask runs. Each
     * denial arrives with its permission name, and executeTask still runs unless that name is one
     * of the two storage permissions.
     */
    private fun requestPermission() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(activity,
                object : PermissionsResultAction() {
                    override fun onGranted() {
                        myQrcodeAlertDialog.executeTask()
                    }

                    override fun onDenied(permission: String) {
                        //存储权限被拒绝时不生成二维码
                        if ("android.permission.WRITE_EXTERNAL_STORAGE" != permission && "android.permission.READ_EXTERNAL_STORAGE" != permission) {
                            myQrcodeAlertDialog.executeTask()
                        }
                    }
                })
    }

    /**
     * The empty body receives every event posted to the default bus, since it subscribes to Any,
     * and drops it.
     */
    @Subscribe
    fun onEvent(any: Any) {
    }

}
