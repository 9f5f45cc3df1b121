/*
 * Keeps the current user's profile, credentials, location and app settings in one shared object.
 * Most properties are delegated to AutoPreference with a key and a default. clear() wipes the
 * "user" preferences file, then writes back latitude, longitude and city.
 */
package com.norlabex.weishuo.bean

import android.content.Context
import com.norlabex.weishuo.DemoApplication
import com.norlabex.weishuo.utils.AutoPreference

class UserInfo {
    companion object {
        @JvmStatic
        val instance:UserInfo=UserInfo()
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
    var wesayCode by AutoPreference("wesayCode", "")
    var uid by AutoPreference("uid", "")
    var payPassword by AutoPreference("payPassword", "")
    var username by AutoPreference("username", "")
    var identifier by AutoPreference("identifier", "")
    var realName by AutoPreference("realName", "")
    var phone by AutoPreference("phone", "")
    var sig by AutoPreference("sig", "")
    var tempSig by AutoPreference("tempSig", "")
    var cookie by AutoPreference("cookie", "")
    var nickname by AutoPreference("nickname", "")
    var allowType by AutoPreference("allowType", 1)
    var faceUrl by AutoPreference("faceUrl", "")
    var qrCode by AutoPreference("qrCode", "")

    /**
     * Both this and havePayPassword use the key "isHavePayPassword", so a write through either is
     * seen by both.
     */
    var isHavePayPassword by AutoPreference("isHavePayPassword", "")
    /**
     * Both properties would otherwise compile to a setter named setHavePayPassword, so this one is
     * renamed.
     */
    @set:JvmName("assignHavePayPassword")
    var havePayPassword by AutoPreference("isHavePayPassword", "")
    var gender by AutoPreference("gender", "")//1为男，其余为女

    //个人签名
    var sign by AutoPreference("sign", "")
    //个人所在地区
    var region by AutoPreference("region", "")
    var latitude by AutoPreference("latitude", "")
    var longitude by AutoPreference("longitude", "")

    var city by AutoPreference("city", "")
    var address  by AutoPreference("address", "")
    var token  by AutoPreference("token", "")
    var isCopyDB  by AutoPreference("isCopyDB", false)
    var isVip  by AutoPreference("isVip", false)
    var isReal  by AutoPreference("isReal", false)
    var balance  by AutoPreference("balance", "0")
    var money  by AutoPreference("money", "")
    var accountBean  by AutoPreference("accountBean", "")

    var isRequireDeliveryAck by AutoPreference("isRequireDeliveryAck", false)

    var autoLogin  by AutoPreference("autoLogin", true)
    var showXieyi  by AutoPreference("showXieyi", false)
    var orderUrl  by AutoPreference("orderUrl", "")
    var shopUrl  by AutoPreference("shopUrl", "")
    var facePath  by AutoPreference("facePath", "")

    /**
     * Only "1" gives 男士; the empty default or any other value gives 女士.
     */
    val genderStr:String get()=if(gender=="1") "男士" else "女士"


    /**
     * These two flags are plain fields and are not delegated, so clear() does not reset them.
     */
    var isBLiveAnimator = false
    var isCreateRoom = false

    // 清空用户数据，保留定位信息
    fun clear() {
        // The location is read before the wipe and set again after it, so it survives clear().
        val latitude = instance.latitude
        val longitude = instance.longitude
        val city = instance.city
        DemoApplication.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply()
        instance.latitude = latitude
        instance.longitude = longitude
        instance.city = city
    }
}
