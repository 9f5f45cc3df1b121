/*
 * Provides logging helpers and ImageView extensions that load images through Glide. Every image
 * loader first returns without loading when the view's context is a finishing Activity, then
 * builds a Glide request from that context. A null or blank URL falls back to a default image in
 * most loaders, and loadNotBlankUrl skips loading instead.
 */
package com.norlabex.weishuo.utils

import android.app.Activity
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norlabex.weishuo.R
import com.hyphenate.easeui.utils.GlideRoundTransform

/**
 * 日志记录方法
 */
fun log(msg: String?) {
    // Passes 3 to LogUtil.e, and a null message is logged as the text "null".
    LogUtil.e((msg ?: "null"), 3)
}

/**
 * 日志记录方法
 */
fun log(tag: String, msg: String?) {
    Log.e(tag, msg ?: "null")
}

/**
 * 加载Url图片
 */
fun ImageView.loadUrl(url: String?) {
    val context = this.context
    // FragmentActivity is itself an Activity, so both branches make the same check, and a context
    // that is not an Activity skips it.
    if (context is FragmentActivity) {
        if (context.isFinishing) return
    } else if (context is Activity) {
        if (context.isFinishing) return
    }
    if (url.isNullOrBlank()) {
        // A null, empty or whitespace-only URL shows R.mipmap.default_user instead.
        Glide.with(context).load(R.mipmap.default_user).into(this)
    } else {
        Glide.with(context).load(url).into(this)
    }
}

/**
 * 加载Url圆角图片
 */
fun ImageView.loadUrlRoundedCorners(url: String?) {
    val context = this.context
    if (context is FragmentActivity) {
        if (context.isFinishing) return
    } else if (context is Activity) {
        if (context.isFinishing) return
    }

    // The same transform is applied to the default image and to the URL, so both appear with
    // rounded corners.
    val requestOptions = RequestOptions().transform(GlideRoundTransform(context, 10))
    if (url.isNullOrBlank()) {
        Glide.with(context).load(R.mipmap.default_user).apply(requestOptions).into(this)
    } else {
        Glide.with(context).load(url).apply(requestOptions).into(this)
    }
}

/**
 * 加载图片
 */
fun ImageView.loadUrl(uri: Uri) {
    val context = this.context
    if (context is FragmentActivity) {
        if (context.isFinishing) return
    } else if (context is Activity) {
        if (context.isFinishing) return
    }
    // Unlike the String overloads, this one has no fallback image, and the non-null Uri is always
    // loaded.
    Glide.with(context).load(uri).into(this)
}

/**
 * 加载Url圓形图片
 */
fun ImageView.loadCircleImage(url: String?) {
    val context = this.context
    if (context is FragmentActivity) {
        if (context.isFinishing) return
    } else if (context is Activity) {
        if (context.isFinishing) return
    }
    if (url.isNullOrBlank()) {
        // circleCrop is also applied to the default image, so the fallback appears round as well.
        Glide.with(context).load(R.mipmap.default_user).apply(RequestOptions().circleCrop()).into(this)
    } else {
        Glide.with(context).load(url).apply(RequestOptions().circleCrop()).into(this)
    }
}

/**
 * 加载Url图片
 */
fun ImageView.loadUrl(url: String?, defaultId: Int) {
    val context = this.context
    if (context is FragmentActivity) {
        if (context.isFinishing) return
    } else if (context is Activity) {
        if (context.isFinishing) return
    }
    if (url.isNullOrBlank()) {
        // The caller's resource id replaces the fixed default_user image used by the other
        // overload.
        Glide.with(context).load(defaultId).into(this)
    } else {
        Glide.with(context).load(url).into(this)
    }
}

/**
 * 当Url不是空字符串时才加载图片
 */
fun ImageView.loadNotBlankUrl(url: String?) {
    val context = this.context
    if (context is FragmentActivity) {
        if (context.isFinishing) return
    } else if (context is Activity) {
        if (context.isFinishing) return
    }
    // A null or blank URL starts no request, so the view keeps whatever image it already had.
    if (!url.isNullOrBlank()) {
        Glide.with(context).load(url).into(this)
    }
}
