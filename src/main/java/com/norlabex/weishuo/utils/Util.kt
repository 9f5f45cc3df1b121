/*
 * Gathers stateless helpers used across the app: version lookup, cache paths, bitmap scaling and
 * encoding, a resend-code countdown, phone checks, status bar and keyboard control, WeChat and
 * Alipay payment calls, JSON reply parsing, and image upload to Aliyun OSS. Each method takes what
 * it needs as parameters or reads the UserInfo singleton and DemoApplication, so they can be
 * called in any order. The three reply parsers share one shape: a JSON object with an int "code",
 * where 200 means success, plus "message" or "data". Each OSS upload builds a fresh client through
 * getOSSClient from the given key bean, then starts an async put.
 */
package com.norlabex.weishuo.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alipay.sdk.app.PayTask
import com.norlabex.weishuo.DemoApplication
import com.norlabex.weishuo.bean.OssKeyBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.WeiXinParams
import com.readystatesoftware.systembartint.SystemBarTintManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

import org.json.JSONObject

object Util {

    @JvmStatic
    fun getVersionName(): String {
        // Reads the app's own package info with flags 0, so it needs no extra permission or
        // metadata.
        val packageManager = DemoApplication.applicationContext.packageManager
        return packageManager.getPackageInfo(DemoApplication.applicationContext.packageName, 0).versionName
    }

    @JvmStatic
    fun getCacheDirPath(context: Context): String {
        // Uses the external cache when it is mounted or built in, and internal cache otherwise
        // (also when the external one cannot be had just now).
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            // externalCacheDir can be null even when the check passes, so the internal cache is
            // the fallback here as well.
            context.externalCacheDir?.path ?: context.cacheDir.path
        } else {
            context.cacheDir.path
        }
    }

    @JvmStatic
    fun resetBitmap(bitMap: Bitmap, scaleWidth: Float, scaleHeight: Float): Bitmap {
        val w = bitMap.width
        val h = bitMap.height
        val matrix = Matrix().apply {
            postScale(scaleWidth, scaleHeight)
        }
        // Scales about the origin with filtering on; for example, a 200x100 bitmap with factors
        // 0.5 and 0.5 becomes 100x50. The source bitmap is left as it is.
        return Bitmap.createBitmap(bitMap, 0, 0, w, h, matrix, true)
    }

    @JvmStatic
    fun starCountdown(view: TextView) {
        // Captured by the Runnable below, so each call to starCountdown keeps its own count.
        var timeNum = 60
        // The first tick runs at once and shows 59, then one tick per second until the count
        // reaches 0, when the view is re-enabled and the label is reset.
        view.post(object : Runnable {
            override fun run() {
                timeNum--
                view.text = String.format("%s秒重新获取", timeNum.toString())
                view.isEnabled = false
                if (timeNum <= 0) {
                    view.text = "获取验证码"
                    view.isEnabled = true
                    timeNum = 60
                } else {
                    view.postDelayed(this, 1000)
                }
            }
        })
    }


    /**
     * Joins code and number with a dash, so "86" and "123" give "86-123".
     */
    fun getWellFormatMobile(countryCode: String, phoneNumber: String) = "$countryCode-$phoneNumber"


    fun validPhoneNumber(countryCode: String, phoneNumber: String): Boolean {
        // 暂不考虑大陆的上网卡的号码的格式校验
        // 目前仅校验大陆这边手机号码的格式和海外手机号码的格式
        val numberRegex = "[0-9]{1,}"
        val chineseMobileRegex = "[0-9]{11}"
        var isValid = false

        // Code "86" needs exactly 11 digits, so "12345678901" passes and "1234" fails; any other
        // code accepts one or more digits, with no plus sign or spaces.
        if (countryCode == "86") {
            if (phoneNumber.length == 11 && chineseMobileRegex.toRegex().matches(phoneNumber))
                isValid = true
        } else {
            if (numberRegex.toRegex().matches(phoneNumber))
                isValid = true
        }
        return isValid
    }

    @JvmStatic
    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun isUserLogin(): Boolean {
        val identifier = UserInfo.getInstance().identifier
        val sig = UserInfo.getInstance().sig

        // Both the identifier and the sig must be non-empty to count as logged in.
        return identifier.isNotEmpty() && sig.isNotEmpty()
    }

    //微信授权登录
    fun wxLogin(context: Context) {
        val wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "paopao"
        req.transaction = "login"
        // Only hands the auth request to WeChat; the method returns without any result.
        wxAPI.sendReq(req)
    }

    //微信支付
    @JvmStatic
    fun wxPay(context: Context, params: WeiXinParams) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")

        // All fields but packageValue are copied from the server-prepared params, and sign is
        // passed on unchanged, so they must stay exactly as the server signed them.
        val req = PayReq().apply {
            appId = params.appid
            partnerId = params.partnerid
            prepayId = params.prepayid
            packageValue = "Sign=WXPay"
            nonceStr = params.noncestr
            timeStamp = params.timestamp
            sign = params.sign
        }
        Log.e("wxPay", req.toString())
        api.sendReq(req)
    }

    //支付宝支付
    @JvmStatic
    fun zfbPay(activity: Activity, mHandler: Handler, orderInfo: String) {
        // payV2 blocks until the user finishes paying, so it runs on a new thread. Its result map
        // then reaches the handler's thread as a message with what = 1.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())

            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @JvmStatic
    fun openInputMethod(context: Context, editText: EditText) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun closeInputMethod(context: Context, editText: EditText) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides only while the input method manager reports itself active.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    @JvmStatic
    fun toggleInputMethod(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flips the keyboard: it shows when hidden and hides when shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    @JvmStatic
    fun initStatusBar(activity: Activity) {
        //初始化状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar turns translucent and its tint goes fully clear;
            // older versions are left unchanged.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val systemBarTintManager = SystemBarTintManager(activity)

            systemBarTintManager.setStatusBarAlpha(0f)
        }
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // The translucent flag must be cleared and the bar-background flag added, or the
            // window ignores statusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no statusBarColor, so the bar is made translucent first and a tint view
            // paints the color beneath it.
            transparencyBar(activity)
            val mTintManager = SystemBarTintManager(activity)
            mTintManager.setStatusBarTintEnabled(true)
            mTintManager.setStatusBarTintColor(color)
        }
    }

    @JvmStatic
    fun transparencyBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val decorView = window.decorView
            // These flags let content lay out under the now-transparent status bar while insets
            // stay stable.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun getLocationId(location: String): Long {
        // Keeps only the ASCII digit bytes in order, so "abc12-3" gives 123. Non-ASCII UTF-8 bytes
        // are negative and drop out.
        val ret = location.toByteArray().filter {
            it.toInt() in '0'.toInt()..'9'.toInt()
        }.toByteArray()

        // No digits, or more than fits in a Long, gives null from toLongOrNull and so 0.
        return String(ret).toLongOrNull() ?: 0L

    }

    @JvmStatic
    fun bitmap2Bytes(bitmap: Bitmap): ByteArray {
        val os = ByteArrayOutputStream()
        // Tries lossless PNG first. If that is over 32 KB, it re-encodes as JPEG at quality 100,
        // 90 and so on down to 20, stopping at the first result that fits.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
        var i = 100
        // The loop ends when i reaches 10, so quality 20 is the last try and the result can still
        // be over 32 KB.
        while (os.toByteArray().size > 32 * 1024 && i != 10) {
            os.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, os)
            i -= 10
        }
        return os.toByteArray()
    }

    @JvmStatic
    fun bytes2Bitmap(b: ByteArray?): Bitmap? {
        return if (b != null)
            // Returns null for null input; decodeByteArray may also give null for bytes it cannot
            // decode.
            BitmapFactory.decodeByteArray(b, 0, b.size)
        else
            null

    }

    @JvmStatic
    @JvmOverloads
    fun checkResponse(response: String?, context: Context? = null): Boolean {
        log("response", response)

        var bSuccess = false
        // A null or malformed reply, a missing int "code", or a missing "message" ends in the
        // catch and returns false without a toast.
        try {
            val jsonObject = JSONObject(response)
            val status = jsonObject.getInt("code")

            if (status == 200) {
                bSuccess = true
            } else {
                val msg = jsonObject.getString("message")
                // The toast shows only when a context is passed, since the overload without one
                // sends null.
                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
                log(jsonObject.getString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bSuccess
    }

    @JvmStatic
    fun getResponseJson(response: String?): JSONObject? {
        log("response", response)

        var data: JSONObject? = null
        try {
            val jsonObject = JSONObject(response)
            val status = jsonObject.getInt("code")
            if (status == 200) {
                // Throws, and so returns null, when "data" is missing or is not a JSON object,
                // such as an array.
                data = jsonObject.getJSONObject("data")
            } else {
                log(jsonObject.getString("message"))
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

        return data
    }

    @JvmStatic
    fun getResponseJsonString(response: String?): String? {
        log("response", response)

        var data: String? = null
        try {
            val jsonObject = JSONObject(response)
            val status = jsonObject.getInt("code")
            if (status == 200) {
                // Like getResponseJson, but the data object comes back re-serialised as text; a
                // non-200 code just gives null.
                data = jsonObject.getJSONObject("data").toString()
            }


            return data
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return data
    }

    fun getOSSClient(context: Context, oss: OssKeyBean): OSSClient {
        // Builds temporary STS credentials from the bean's key id, secret and token; expired
        // tokens surface through the upload callback.
        val sts = OSSStsTokenCredentialProvider(oss.accessKeyId, oss.accessKeySecret, oss.securityToken)
        val conf = ClientConfiguration().apply {
            // Both timeouts are 15 seconds, with at most 5 concurrent requests and 2 retries for
            // each failed request.
            connectionTimeout = 15 * 1000
            socketTimeout = 15 * 1000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }

        OSSLog.enableLog()
        return OSSClient(context, oss.endPoint, sts, conf)
    }

    @JvmStatic
    fun uploadFromPath(context: Context, path: String, oss: OssKeyBean, callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>) {
        val client = getOSSClient(context, oss)

        // oss.prefix serves as the full object key, so every upload with the same bean writes to
        // the same object.
        val put = PutObjectRequest(oss.bucketName, oss.prefix, path).apply {
            metadata = ObjectMetadata().apply {
                contentType = "image/png"
            }

            // The backslash-escaped ${...} reach OSS as literal placeholders for it to fill in
            // when it calls the callback URL; they are not Kotlin templates.
            callbackParam = mapOf(
                    "callbackUrl" to oss.callback,
                    "callbackBody" to "mimeType=\${mimeType}&filename=\${object}&size=\${size}")

            progressCallback = OSSProgressCallback { _, currentSize, totalSize ->
                Log.e("PutObject", "currentSize: $currentSize totalSize: $totalSize")
            }
        }

        // Returns at once; success or failure arrives only through the callback.
        client.asyncPutObject(put, callback)

    }

    @JvmStatic
    fun uploadFromByteArray(context: Context, bytes: ByteArray, oss: OssKeyBean, callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>) {
        val client = getOSSClient(context, oss)

        // Same request as uploadFromPath, but the bytes come from memory, for example from
        // bitmap2Bytes, instead of a file path.
        val put = PutObjectRequest(oss.bucketName, oss.prefix, bytes).apply {
            metadata = ObjectMetadata().apply {
                contentType = "image/png"
            }

            callbackParam = mapOf(
                    "callbackUrl" to oss.callback,
                    "callbackBody" to "mimeType=\${mimeType}&filename=\${object}&size=\${size}")

            progressCallback = OSSProgressCallback { _, currentSize, totalSize ->
                Log.e("PutObject", "currentSize: $currentSize totalSize: $totalSize")
            }
        }

        client.asyncPutObject(put, callback)
    }
}
