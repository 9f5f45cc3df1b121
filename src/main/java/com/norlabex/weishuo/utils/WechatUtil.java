/*
 * Sends share and payment requests to the WeChat app through its open SDK. The singleton holds no
 * state: every call builds and registers a fresh API object for the given app id, then sends one
 * request. Sharing wraps the URL in a webpage object inside a media message and picks the friend
 * chat or timeline scene. Payment copies server-issued fields into a PayReq.
 */
package com.norlabex.weishuo.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享和支付
 */
public class WechatUtil {
    /**
     * Created eagerly; the class has no other fields.
     */
    private static final WechatUtil instance = new WechatUtil();

    public static WechatUtil getInstance() {
        return instance;
    }

    private IWXAPI api(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        // Registration with the app id happens before every send, because each call uses a new API
        // object.
        api.registerApp(appId);
        return api;
    }

    /**
     * 分享网页给微信好友
     */
    public void shareWechat(Context context, String appId, String title, String description, String url) {
        share(context, appId, title, description, url, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享网页到朋友圈
     */
    public void shareWechatComment(Context context, String appId, String title, String description, String url) {
        share(context, appId, title, description, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void share(Context context, String appId, String title, String description, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes the transaction tag differ between requests sent in different
        // milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api(context, appId).sendReq(req);
    }

    /**
     * 调起微信支付，参数来自服务端的统一下单结果
     */
    public void payOrder(Context context, String appId, String partnerId, String prepayId, String packageValue,
                         String nonceStr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // Fields are passed through as given; nothing here builds or checks the signature.
        api(context, appId).sendReq(req);
    }
}
