/*
 * Lets the signed-in user view and edit real-name identity data: a name, an ID number, and front
 * and back ID-card photos. On creation the activity fetches the saved record and fills the fields
 * and both image views. Tapping either photo records the wanted side in selectType, obtains a
 * licence for the card scanner over the network and, once licensed, opens the scanner with request
 * code 20191. The scanned image is compressed and uploaded, and the returned data fills licenceZ
 * or licenceF. Submitting checks the name and number with a remote verification call and, only if
 * that passes, saves them, updates UserInfo and finishes with result 20192.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.LicenceBean
import com.norlabex.weishuo.bean.SaveIdCardRequest
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.response.AliIdcardcheckResponse
import com.norlabex.weishuo.bean.response.BaseResponse
import com.norlabex.weishuo.bean.response.LicenceResponse
import com.norlabex.weishuo.ui.dialog.PhotoSelectDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.KeyUtil
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.hyphenate.easeui.utils.GlideRoundTransform
import com.megvii.faceppidcardui.IDCardScanActivity
import com.megvii.faceppidcardui.util.ConUtil
import com.megvii.faceppidcardui.util.DialogUtil
import com.megvii.faceppidcardui.util.Screen
import com.megvii.faceppidcardui.util.Util
import com.megvii.idcard.sdk.IDCard
import com.megvii.licensemanager.sdk.LicenseManager
import com.nanchen.compresshelper.CompressHelper
import com.wildma.pictureselector.PictureSelectUtils
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_licence_edit.*

import java.io.File

import okhttp3.Call

/**
 * Acts as the click listener for the submit button and both photo views. The BaseActivity progress
 * indicator is shown before each request chain and hidden in the callbacks that end it.
 */
class LicenceEditActivity:BaseActivity(),View.OnClickListener{
    /**
     * Front-side image reference, taken from the saved record or from the latest successful
     * upload. It stays empty until one of these sets it.
     */
    private  var licenceZ = ""
    /**
     * Back-side image reference, set the same way as licenceZ.
     */
    private  var licenceF = ""
    /**
     * Decides which slot the next upload result fills. "1" means front (licenceZ, iv_shenfenz),
     * and any other value means back, since fileUpload tests only for "1". It is set on a photo
     * tap and again from the side the scanner reports.
     */
    private var selectType="1"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_licence_edit)

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_shenfenz).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_shenfenf).setOnClickListener(this)

        // Runs on every creation. When the response arrives it overwrites whatever the two fields
        // hold.
        getUserIdCardDetail()

    }
    override fun onClick(view: View) {
        when (view.id) {
            // Both photo taps share one flow and differ only in selectType, which fileUpload later
            // reads to pick the target slot.
            R.id.iv_shenfenz -> {
                    selectType="1"
                    initData()
            }
            R.id.iv_shenfenf -> {
                   selectType="2"
                   initData()
            }
            R.id.tv_submit ->{
                // Only emptiness is checked here; the number and name are validated remotely in
                // idcardCheck.
                if(et_username.text.toString().isEmpty() ){
                    ToastUtil.showToast(getActivity(),"姓名不能为空")
                    return
                }
                if(et_userlicence.text.toString().isEmpty() ){
                    ToastUtil.showToast(getActivity(),"身份证号码不能为空")
                    return
                }
                idcardCheck()
            }

        }
    }


    var photoListener=object :PhotoSelectDialog.ListListener{
        override fun cancle() {

        }

        override fun photo() {
            PictureSelectUtils.getByAlbum(getActivity())
        }

        override fun takephoto() {
            PictureSelectUtils.getByCamera(getActivity())
        }
    }
    /**
     * Requests a licence only when both keys are non-null. If either is null and KeyUtil.isReadKey
     * returns false, a dialog asks for them; if it returns true, this tap does nothing.
     */
    fun  initData() {
        if (KeyUtil.API_KEY != null && KeyUtil.API_SECRET != null) {
            network()
        } else if (!KeyUtil.isReadKey(this)) {
            DialogUtil(this).showDialog("请填写API_KEY和API_SECRET")
        }
    }


    /**
     * Runs asynchronously, and authState hides the progress shown here on either outcome. The auth
     * time buffer is set to zero before the request. The code and bytes passed to onFailed are not
     * inspected.
     */
    private fun network(){
        showProgress("请稍等...")
        val mLicenseManager = LicenseManager(this)
        val uuid = ConUtil.getUUIDString(this)
        val licVersion = IDCard.getApiName()
        mLicenseManager.setAuthTimeBufferMillis(0)

        mLicenseManager.takeLicenseFromNetwork(KeyUtil.CN_LICENSE_URL, uuid,
                KeyUtil.API_KEY, KeyUtil.API_SECRET, licVersion, "30",
                object : LicenseManager.TakeLicenseCallback
                {
                    //成功
                    override fun onSuccess()
                    {
                        authState(true)
                    }
                    override fun onFailed(i: Int, bytes: ByteArray)
                    {
                        authState(false)
                    }
                })
    }

    /**
     * On success, Screen and the Util keys are set before the intent is sent, so they are in place
     * when the scan activity starts. For example, tapping the back photo sets selectType "2", a
     * successful licence opens the scanner, and its result arrives in onActivityResult.
     */
    private fun authState(isSuccess: Boolean){
        hideProgress()
        if(isSuccess){
            Screen.initialize(this)
            Util.API_KEY = KeyUtil.API_KEY
            Util.API_SECRET = KeyUtil.API_SECRET
            //激活成功后可以发起识别
            val intent = Intent(this, IDCardScanActivity::class.java)
            intent.putExtra("isvertical", true)
            intent.putExtra("isClearShadow", true)
            intent.putExtra("isTextDetect", true)
            intent.putExtra("isDebug", false)
            // The three thresholds are passed as Double extras.
            intent.putExtra("bound", (0.8).toDouble())
            intent.putExtra("idcard", (0.1).toDouble())
            intent.putExtra("clear", (0.8).toDouble())
            // onActivityResult matches the returned resultCode against 20191, not this request
            // code.
            startActivityForResult(intent, 20191)
        }else{
            ToastUtil.showToast(getActivity(),"联网授权失败！请检查网络或找服务商")
        }
    }



    fun getUserIdCardDetail() {
        showProgress("")
        val hashmap= HashMap<String,String>()
        hashmap.put("userId",UserInfo.getInstance().uid)

        HttpUtils.getUserIdCardDetail(hashmap,object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                // Fields and images are filled only when retCode is 200 and data is present. The
                // toast below is checked separately, so any message other than "SUCCESS" is shown,
                // even alongside a 200.
                val bean=Gson().fromJson(response,LicenceResponse::class.java)
                if(bean.retCode==200 &&bean?.data!=null){
                    licenceZ=bean.data!!.idCardFrontPath
                    licenceF=bean.data!!.idCardReversePath
                    et_username.setText(bean.data!!.realName)
                    et_userlicence.setText(bean.data!!.idNumber)
                    // An empty or null path leaves the view's layout image in place. Both images
                    // get the same rounded-corner transform of 10.
                    if(!licenceZ.isNullOrEmpty()){
                        val options = RequestOptions().transform(GlideRoundTransform(getActivity(), 10)).skipMemoryCache(false).dontAnimate()
                        Glide.with( getActivity() as FragmentActivity).load( licenceZ).apply(options).into(findViewById<ImageView>(R.id.iv_shenfenz))
                    }
                    if(!licenceF.isNullOrEmpty()){
                        val options = RequestOptions().transform(GlideRoundTransform(getActivity(), 10)).skipMemoryCache(false).dontAnimate()
                        Glide.with( getActivity() as FragmentActivity).load( licenceF).apply(options).into(findViewById<ImageView>(R.id.iv_shenfenf))
                    }
                }

                if(bean.message!="SUCCESS"){
                    ToastUtil.showToast(getActivity(),bean.message)
                }

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                // The exception text itself is shown to the user.
                ToastUtil.showToast(getActivity(),e.toString())
                hideProgress()
            }
        })

    }
     /**
      * filepath is the compressed copy made in onActivityResult. It is deleted on both success and
      * error, so the cache directory does not keep it.
      */
     fun fileUpload(filepath: String){
        showProgress("正在上传图片")
         HttpUtils.fileUpload(filepath,object : StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                File(filepath).delete()
                var bean= Gson().fromJson(response,LicenceBean::class.java)
                // On retCode 200 the returned data replaces the slot chosen by selectType and is
                // shown in the matching view. selectType is read at response time, not when the
                // upload started.
                if(bean.retCode==200){

                    if(selectType=="1"){
                        licenceZ=bean.data!!
                        val options = RequestOptions().transform(GlideRoundTransform(getActivity(), 10)).skipMemoryCache(false).dontAnimate()
                        Glide.with( getActivity() as FragmentActivity).load( licenceZ).apply(options).into(findViewById<ImageView>(R.id.iv_shenfenz))
                    }else{
                        licenceF=bean.data!!
                        val options = RequestOptions().transform(GlideRoundTransform(getActivity(), 10)).skipMemoryCache(false).dontAnimate()
                        Glide.with( getActivity() as FragmentActivity).load( licenceF).apply(options).into(findViewById<ImageView>(R.id.iv_shenfenf))
                    }


                }
                if(bean.message!="SUCCESS"){
                    ToastUtil.showToast(getActivity(),bean.message)
                }
            }

            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                ToastUtil.showToast(getActivity(),e.toString())
                hideProgress()
                File(filepath).delete()
            }

        })
    }

    /**
     * Verifies the typed number and name remotely, and only status "01" proceeds. On that path the
     * progress shown here stays visible, and saveIdCard's callbacks hide it. Any other status
     * shows the returned msg and stops.
     */
    fun idcardCheck(){
        showProgress("")
        val hashmap=HashMap<String,String>()
        hashmap.put("idCard",et_userlicence.text.toString())
        hashmap.put("name",et_username.text.toString())
        HttpUtils.aliIdcardcert(hashmap,object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                var bean= Gson().fromJson(response,AliIdcardcheckResponse::class.java)
                if(bean.status=="01"){
                    saveIdCard()
                }else{
                    ToastUtil.showToast(getActivity(),bean.msg)
                    hideProgress()
                }
            }
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // A transport error is reported as a failed verification, with no detail shown.
                ToastUtil.showToast(getActivity(),"实名认证不通过")
                hideProgress()
            }

        })

    }

    fun saveIdCard(){

      // The request carries the name and number as they are in the fields at this moment, plus the
      // current user's uid.
      var request= SaveIdCardRequest()
        request.idNumber=et_userlicence.text.toString()
        request.realName=et_username.text.toString()
        request.userId=UserInfo.getInstance().uid

        var json= Tool.getGson(request)
        HttpUtils.saveIdCard(json,object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                // Only retCode 200 counts as saved. The local UserInfo is then updated and 20192 is
                // returned to the caller.
                hideProgress()
                val bean = Gson().fromJson(response, BaseResponse::class.java)
                if (bean.retCode != 200) {
                    ToastUtil.showToast(getActivity(), bean.message)
                    return
                }
                ToastUtil.showToast(getActivity(),"身份信息保存成功")
                UserInfo.getInstance().identifier = et_userlicence.text.toString()
                UserInfo.getInstance().realName = et_username.text.toString()
                setResult(20192)
                finish()
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(getActivity(),e.toString())
                hideProgress()
            }

        })
    }



    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode 20191 is handled. Any other result, such as RESULT_CANCELED, does
        // nothing here beyond the super call.
        if (resultCode == 20191) {
            if (data != null) {

                val clear = data.getFloatExtra("clear", 0.9f)//图像清晰检测结果
                val is_idcard = data.getFloatExtra("is_idcard", 0.9f)//是否是身份见检测结果
                val in_bound = data.getFloatExtra("in_bound", 0.9f)//是否相对位置检测结果
                val statusIndex = data.getSerializableExtra("iCardQuality") as IDCard.IDCardQuality
                val side = data.getStringExtra("side")

                var id_card_number = data.getStringExtra("id_card_number")
                var name = data.getStringExtra("name")
                // path points to the scanner's captured image, which is compressed into the cache
                // directory below rather than uploaded as is.
                val imgPath = data.getStringExtra("path")


                var file=File(imgPath)
                var filename=file.getName()

                // The image is scaled to fit within 720x960 at JPEG quality 10 and written to the
                // app's own cache directory with its original file name. fileUpload deletes it once
                // the upload has ended.
                val destPath = CompressHelper.Builder(this@LicenceEditActivity).setMaxWidth(720f).setMaxHeight(960f).setQuality(10).setFileName(filename).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(
                        cacheDir.absolutePath).build().compressToFile(file).path
                // selectType is updated after the upload starts. fileUpload's response handler
                // reads it when the response arrives, so the side reported by the scanner decides
                // the slot.
                fileUpload(destPath)

                // Any side other than "back" is treated as front. Only then are the scanned name
                // and number written into the fields, replacing whatever the user typed.
                if (side == "back") {
                    selectType="2"
                } else {
                    selectType="1"
                    et_username.setText(name)
                    et_userlicence.setText(id_card_number)
                }
            }
        }
    }

    override fun finish() {
        super.finish()
    }
}
