/*
 * Shows the signed-in user's profile and starts edits to it, reading every value from the
 * UserInfo.instance singleton. onCreate wires the click handlers and fills the name, phone, masked
 * identifier and code. onResume refreshes the avatar and the same fields, so changes made on other
 * screens appear on return. Changing the avatar runs as a chain: a photo picked in the dialog
 * comes back to onActivityResult, then fileUpload runs, then updateHeadPicture, with one progress
 * indicator spanning the whole chain.
 */
package com.norlabex.weishuo.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.LicenceBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.UpdateHeadPicRequest
import com.norlabex.weishuo.inteface.PermissionListener
import com.norlabex.weishuo.runtimepermissions.PermissionsManager
import com.norlabex.weishuo.runtimepermissions.PermissionsResultAction
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity
import com.norlabex.weishuo.ui.dialog.MyQrcodeAlertDialog
import com.norlabex.weishuo.ui.dialog.PhotoSelectDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.loadUrlRoundedCorners
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.wildma.pictureselector.PictureSelectUtils
import kotlinx.android.synthetic.main.activity_information.*

import okhttp3.Call

/**
 * The lateinit dialog field is assigned only when the QR row is clicked. Code that reaches
 * executeTask before that click throws UninitializedPropertyAccessException.
 */
class InformationActivity : BaseActivity(), View.OnClickListener {
    private lateinit var myQrcodeAlertDialog: MyQrcodeAlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)
        titlehead.setTitleColor(R.color.app_color_black)
        titlehead.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        titlehead.setLeftLayoutClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        } )

        update_name.setOnClickListener(this)
        llinfo_share.setOnClickListener(this)
        rl_updateheadpic.setOnClickListener(this)
        ll_qrcode.setOnClickListener(this)
        mylicence.setOnClickListener(this)
        // An empty value leaves the layout's default text in place instead of blanking the view.
        if (UserInfo.instance.nickname.isNotEmpty()) {
            info_name.text = UserInfo.instance.nickname
        }
        if (UserInfo.instance.phone.isNotEmpty()) {
            phoneNumber.text = UserInfo.instance.phone
        }

        // The identifier is shown only when a phone is present. Values longer than 11 characters
        // keep their first 8 and last 2 characters around nine asterisks, so an 18-character
        // identifier is displayed as 19 characters.
        if (UserInfo.instance.phone.isNotEmpty()) {
            var userVerifyId = UserInfo.instance.identifier
            if (userVerifyId.length > 11) {
                userVerifyId = userVerifyId.substring(0, 8) + "*********" + userVerifyId.substring(userVerifyId.length - 2)
            }
            licenceNumber.text = userVerifyId
        }

         // wesayCode is nullable and is set only here, so onResume does not refresh it.
         UserInfo.instance.wesayCode?.let {
            tv_wesay.text=it
        }
    }

    override fun onResume() {
        super.onResume()
        // The avatar is loaded here rather than in onCreate, so a faceUrl changed by an upload or
        // another screen appears whenever the activity returns to the foreground.
        val ivHead = findViewById<View>(R.id.img_head) as ImageView
        ivHead.loadUrlRoundedCorners(UserInfo.instance.faceUrl)
        if (UserInfo.instance.nickname.isNotEmpty()) {
            info_name.text = UserInfo.instance.nickname
        }
        if (UserInfo.instance.phone.isNotEmpty()) {
            phoneNumber.text = UserInfo.instance.phone
        }

        if (UserInfo.instance.phone.isNotEmpty()) {
            var userVerifyId = UserInfo.instance.identifier
            if (userVerifyId.length > 11) {
                userVerifyId = userVerifyId.substring(0, 8) + "*********" + userVerifyId.substring(userVerifyId.length - 2)
            }
            licenceNumber.text = userVerifyId
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llinfo_share -> {
                // The phone number is passed as the share username, so sharing stops with a toast
                // when it is empty.
                if (TextUtils.isEmpty(UserInfo.instance.phone)) {
                    ToastUtil.showToast(getActivity(),"推荐人不存在")
                    return
                }
                intent = Intent(getActivity(), RemindToFrindActivity::class.java)
                intent.putExtra("fromme", true)
                intent.putExtra("shareUsername", UserInfo.instance.phone)
                startActivity(intent)
            }
            R.id.mylicence ->{
                startActivity(Intent(getActivity(),IdCardVerifyActivity::class.java))
            }
            // photoListener starts album or camera selection, and the picked image returns through
            // the else branch of onActivityResult.
            R.id.rl_updateheadpic -> PhotoSelectDialog(getActivity(), photoListener).show()
            R.id.update_name -> {
                val intent = Intent(this, UpdateNicknameActivity::class.java)
                intent.putExtra("friendUserid", UserInfo.instance.uid)
                // Request code 20191 must match the branch in onActivityResult that applies the
                // new nickname.
                startActivityForResult(intent, 20191)
            }
            R.id.ll_qrcode -> {
                // A new dialog is created on each click and replaces the field, so
                // permissionListener always acts on the most recent dialog.
                myQrcodeAlertDialog = MyQrcodeAlertDialog(getActivity(), permissionListener)
                myQrcodeAlertDialog.show()
            }
            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            20191->{
                // A null result, such as after backing out, leaves the nickname unchanged.
                data ?: return
                val nickName = data.getStringExtra("nickName")
                // The nickname is written to the singleton so that onResume, which runs after this
                // callback, keeps showing the new value.
                UserInfo.instance.nickname = nickName
                info_name.text = nickName
            }
            20192 -> {
                if (UserInfo.instance.phone.isNotEmpty()) {
                    var userVerifyId = UserInfo.instance.identifier
                    if (userVerifyId.length > 11) {
                        userVerifyId = userVerifyId.substring(0, 8) + "*********" + userVerifyId.substring(userVerifyId.length - 2)
                    }
                    licenceNumber.text = userVerifyId
                }
            }
            else -> {
                // 相册或拍照返回的图片路径
                val path = PictureSelectUtils.onActivityResult(getActivity(), requestCode, resultCode, data, false, 0, 0, 0, 0)
                // Any request code other than the two above is handed to the picture selector, and
                // only a non-empty path starts an upload.
                if (!TextUtils.isEmpty(path)) {
                    fileUpload(path)
                }
            }
        }

    }
    /**
     * 图片文件上传
     */
    fun fileUpload(filepath: String) {
        // On success the progress indicator stays visible until updateHeadPicture's callback hides
        // it. The error and non-200 paths hide it here.
        showProgress("正在上传图片")
        HttpUtils.fileUpload(filepath, object : com.zhy.http.okhttp.callback.StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(getActivity(),e.toString())
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                // The response is parsed as LicenceBean, and its data field holds the uploaded
                // file's URL.
                val licenceBean = Gson().fromJson<LicenceBean>(response, LicenceBean::class.java)
                if (licenceBean.retCode == 200) {
                    // The uploaded URL is sent to the profile service, stored in the singleton,
                    // and drawn at once without waiting for the second request.
                    updateHeadPicture(licenceBean.data)
                    UserInfo.instance.faceUrl=licenceBean.data
                    val ivHead = findViewById<View>(R.id.img_head) as ImageView
                    ivHead.loadUrlRoundedCorners(licenceBean.data)
                } else {
                    hideProgress()
                }
                // Any message other than "SUCCESS" is shown, including on a 200 response.
                if ("SUCCESS" != licenceBean.message) {
                    ToastUtil.showToast(getActivity(),licenceBean.message)
                }
            }
        })

    }

    /**
     * 上传头像
     */
    fun updateHeadPicture(userHeadPic: String) {
        // The request body pairs the uploaded file URL with the current user's uid and is
        // serialized to JSON by Tool.getGson.
        val request = UpdateHeadPicRequest()
        request.filePath=userHeadPic
        request.userId=UserInfo.instance.uid
        val headPicStr = Tool.getGson(request)
        HttpUtils.updateHeadPicture(headPicStr, object : com.zhy.http.okhttp.callback.StringCallback() {
            // Both outcomes only hide the progress indicator. The avatar was already updated
            // locally before this call.
            override fun onResponse(response: String, id: Int) {
                hideProgress()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
            }
        })
    }

    /**
     * Album and camera requests are launched against this activity, so their results arrive in its
     * onActivityResult.
     */
    var photoListener: PhotoSelectDialog.ListListener = object  : PhotoSelectDialog.ListListener {
        override fun photo() {
            PictureSelectUtils.getByAlbum(getActivity())
        }

        override fun takephoto() {
            PictureSelectUtils.getByCamera(getActivity())
        }

        override fun cancle() {

        }

    }

    private fun requestPermission() {
        // Asks for every permission in the manifest. Afterwards the QR dialog task runs from the
        // granted callback and also from the denied callback.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(getActivity(), object : PermissionsResultAction() {
            override fun onGranted() {
                myQrcodeAlertDialog.executeTask()
            }

            override fun onDenied(permission: String) {
                if (permission != Manifest.permission.WRITE_EXTERNAL_STORAGE || permission != Manifest.permission.READ_EXTERNAL_STORAGE) {
                    myQrcodeAlertDialog.executeTask()
                }
            }
        })
    }
    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
    /**
     * The QR dialog receives this listener in its constructor and calls it back to run its own
     * task.
     */
    val permissionListener = object : PermissionListener {
        override fun requestPermissions() {
            myQrcodeAlertDialog.executeTask()
        }
    }
}
