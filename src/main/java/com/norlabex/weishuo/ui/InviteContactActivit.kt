/*
 * Gives the user several ways to add contacts. It opens the add-contact screen, and it starts a QR
 * scanner whose result goes to the server to be classified as a user or a group. It shares an
 * invitation to WeChat, or reads the device contacts after a runtime permission check, uploads
 * them and opens a picker with the reply. It also shows the user's own QR dialog. Scanner results
 * come back under REQUEST_CODE and contact permission results under 201. The dialog, together with
 * the callbacks that call its executeTask, only works after the dialog has been created in
 * onClick.
 */
package com.norlabex.weishuo.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.ImportMailRequest
import com.norlabex.weishuo.bean.ImportMailResponse
import com.norlabex.weishuo.bean.PhoneDtoBean
import com.norlabex.weishuo.bean.ReadQrcodeBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.InvitationEnterGroupRequest
import com.norlabex.weishuo.inteface.PermissionListener
import com.norlabex.weishuo.runtimepermissions.PermissionsManager
import com.norlabex.weishuo.runtimepermissions.PermissionsResultAction
import com.norlabex.weishuo.ui.dialog.MyQrcodeAlertDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.PhoneUtil
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.WechatUtil
import com.norlabex.weishuo.widget.ContactItemView
import com.norlabex.weishuo.zxing.ActivityScanerCode
import com.google.gson.Gson
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONObject

/**
 * 邀请好友Activit
 */
class InviteContactActivit : BaseActivity(), View.OnClickListener {

    /**
     * Request code for the scanner activity; onActivityResult handles only results that carry this
     * value.
     */
    private var REQUEST_CODE: Int = 20198
    /**
     * Assigned only when rl_myscan is clicked, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myQrcodeAlertDialog: MyQrcodeAlertDialog

    /**
     * Passed into the dialog; when the dialog asks for permissions, this calls executeTask on
     * whatever dialog the field holds at that moment.
     */
    val permissionListener = object : PermissionListener {
        override fun requestPermissions() {
            myQrcodeAlertDialog.executeTask()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_contact)
        // Every clickable row uses this activity as its listener, and onClick tells them apart by
        // view id.
        findViewById<ContactItemView>(R.id.item_addcontact).setOnClickListener(this)
        findViewById<ContactItemView>(R.id.item_scan).setOnClickListener(this)
        findViewById<ContactItemView>(R.id.item_wechatshare).setOnClickListener(this)
        findViewById<ContactItemView>(R.id.item_phone).setOnClickListener(this)
        findViewById<ContactItemView>(R.id.item_wechatcommentshare).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_myscan).setOnClickListener(this)
    }

    override fun backFinish(view: View) {
        finish()
    }

    override fun onClick(v: View?) {
        // The view is force-unwrapped, so a null view throws before any branch runs.
        if (v!!.id == R.id.item_addcontact) {
            startActivity(Intent(getActivity(), AddContactActivity::class.java))
        } else if (v.id == R.id.item_scan) {
            //扫一扫
            startActivityForResult(
                    Intent(getActivity(), ActivityScanerCode::class.java),
                    REQUEST_CODE
            )
        } else if (v.id == R.id.item_phone) {
            checkPhonePerm()
        } else if (v.id == R.id.item_wechatcommentshare) {
            //微信朋友圈分享
            if (!Tool.checkAppInstalled(
                            getActivity(),
                            "com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI"
                    )
            ) {
                ToastUtil.showToast(getActivity(), "还未安装支付宝，请先到应用市场下载")
                return
            }
            // Reached only when the WeChat package and launcher activity are found; otherwise the
            // toast above is shown and nothing is shared.
            WechatUtil.getInstance().shareWechatComment(
                    getActivity(),
                    "YOUR_WECHAT_APP_ID",
                    "之说聊天",
                    "我正在使用\"之说\"，来找我聊天吧",
                    "http://www.baidu.com"
            )

        } else if (v.id == R.id.item_wechatshare) {
            //微信好友列表分享
            if (!Tool.checkAppInstalled(
                            getActivity(),
                            "com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI"
                    )
            ) {
                ToastUtil.showToast(getActivity(), "还未安装支付宝，请先到应用市场下载")
                return
            }
            // Same install check as the moments branch, but the invitation goes to a single WeChat
            // chat.
            WechatUtil.getInstance().shareWechat(
                    getActivity(),
                    "YOUR_WECHAT_APP_ID",
                    "之说聊天",
                    "我正在使用\"之说\"，来找我聊天吧",
                    "http://www.baidu.com"
            )
        } else if (v.id == R.id.rl_myscan) {
            // A new dialog is built on each click and replaces the field, so permissionListener
            // and requestPermission act on the latest one.
            myQrcodeAlertDialog =
                    MyQrcodeAlertDialog(getActivity(), permissionListener)
            myQrcodeAlertDialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; any return that carries data under this request code is
        // handled.
        if (requestCode == REQUEST_CODE && data != null) {//扫二维码返回
            val bundle = data.extras
            if (bundle != null) {
                // result_type 1 carries decoded text and 2 means the decode failed; any other
                // value is ignored without feedback.
                if (bundle.getInt("result_type") == 1) {
                    //读取二维码
                    val resultString = bundle.getString("result_string")
                    //根据二维码得到用户名或群组id
                    readQrcode(resultString!!)
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtil.showToast(getActivity(), "解析二维码失败")
                }
            }
        }
    }

    //    读取二维码
    fun readQrcode(picturePath: String) {
        // Covers an empty scan string; a null one would already have thrown at the force-unwrap in
        // onActivityResult.
        if (TextUtils.isEmpty(picturePath)) {
            ToastUtil.showToast(getActivity(), "无法识别二维码")
            return
        }
        // The scanned text is sent under the key picturePath together with the current user's uid.
        val params = HashMap<String, String>()
        params["picturePath"] = picturePath
        params["userId"] = UserInfo.getInstance().uid

        HttpUtils.readQrcode(params, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(getActivity(), e.toString())
            }

            override fun onResponse(response: String?, id: Int) {
                val bean = Gson().fromJson<ReadQrcodeBean>(response, ReadQrcodeBean::class.java)
                // Only retCode "200" leads anywhere: code "1" opens the user's detail page, code
                // "2" joins the group, and any other code shows the bind_success dialog.
                if (bean.retCode == "200") {
                    if (bean.data.code == "1") {//用户
                        // intent is the Activity's own intent property, so this assignment also
                        // replaces what getIntent returns for this activity.
                        intent = Intent(getActivity(), ContactDetailActivity::class.java)
                        intent.putExtra("fromType", "2")
                        intent.putExtra("userName", bean.data.result)
                        startActivity(intent)
                    } else if (bean.data.code == "2") {//群组
                        invitationEnterGroup(bean.data.result!!)
                    } else {
                        EaseAlertDialog(getActivity(), R.string.bind_success).show()
                    }
                }
                // Checked apart from retCode, so a 200 reply with any message other than SUCCESS
                // both navigates and shows that message.
                if (bean.message != "SUCCESS")
                    ToastUtil.showToast(getActivity(), bean.message)
            }
        })
    }

    //    加入群组
    fun invitationEnterGroup(groupId: String) {
        // The join request carries the scanned group id, the current uid as the inviting user and
        // the user's phone as the user name.
        val request = InvitationEnterGroupRequest()
        request.setGroupId(groupId)
        request.setInvitationUserId(UserInfo.getInstance().uid)
        request.setUserName(UserInfo.getInstance().phone)
        val json = Tool.getGson(request)
        HttpUtils.invitationEnterGroup(json, object : StringCallback() {
            // Only retCode 200 counts as an accepted application.
            override fun onResponse(response: String, id: Int) {
                EaseAlertDialog(getActivity(), if (JSONObject(response).getInt("retCode") == 200) R.string.apply_success else R.string.apply_error).show()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                EaseAlertDialog(getActivity(), R.string.apply_error).show()
            }
        })
    }

    fun checkPhonePerm() {
        //判断有没有读取通讯录的权限
        val hasContactsPermission = ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.READ_CONTACTS
        )
        // Without the permission, contacts are read later from onRequestPermissionsResult under
        // request code 201, once it is granted.
        if (hasContactsPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    arrayOf(
                            Manifest.permission.READ_CONTACTS
                    ), 201
            )
        } else {
            getPhoneDao()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 201 comes only from checkPhonePerm: contacts are read only once it is granted. Any
        // other code goes to PermissionsManager, which dispatches it to its own pending actions.
        if (requestCode == 201) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPhoneDao()
            } else {
                ToastUtil.showToast(getActivity(), "请允许通讯录权限~")
            }
        } else {
            PermissionsManager.getInstance()
                    .notifyPermissionsChange(permissions, grantResults);
        }
    }

    fun getPhoneDao() {
        // The progress shown here is hidden only in the importMailList callbacks, after the server
        // replies.
        showProgress("")
        val dao = PhoneUtil(this)
        // Whatever PhoneUtil returns is uploaded whole, with no filtering here.
        val phoneList = dao.phone
        importMailList(phoneList)
    }


    fun importMailList(phoneList: List<PhoneDtoBean>) {
        val request = ImportMailRequest()
        request.setMailLists(phoneList)
        val json = Tool.getGson(request)
        // The request body is the contact list serialized by Tool.getGson.
        HttpUtils.importMailList(json, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(getActivity(), e.toString())
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                // Progress is hidden in both callbacks, so it is cleared on success and on error.
                hideProgress()

                val bean =
                    Gson().fromJson<ImportMailResponse>(response, ImportMailResponse::class.java)
                // The whole parsed reply goes in as the contactList extra, which compiles only if
                // ImportMailResponse is Serializable or Parcelable.
                intent = Intent(getActivity(), PickContactCheckboxActivity::class.java)
                intent.putExtra("contactList", bean)
                startActivity(intent)
            }
        })
    }

    /**
     * Asks for every permission in the manifest; the results come back through
     * onRequestPermissionsResult, whose non-201 branch hands them to PermissionsManager.
     */
    private fun requestPermission() {
        PermissionsManager.getInstance()
                .requestAllManifestPermissionsIfNecessary(this, object : PermissionsResultAction() {
                    override fun onGranted() {
                        // Uses myQrcodeAlertDialog, so the dialog must already have been created
                        // from the rl_myscan click.
                        myQrcodeAlertDialog.executeTask()
                    }

                    override fun onDenied(permission: String) {
                        if (permission != Manifest.permission.WRITE_EXTERNAL_STORAGE
                                || permission != Manifest.permission.READ_EXTERNAL_STORAGE
                        ) {
                            myQrcodeAlertDialog.executeTask()
                        }
                    }
                })
    }
}
