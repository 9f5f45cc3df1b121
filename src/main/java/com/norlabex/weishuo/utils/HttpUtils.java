package com.norlabex.weishuo.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 网络请求，每个接口一个方法；地址见 API
 */
public class HttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static PostFormBuilder post() {
        return OkHttpUtils.post();
    }

    private static void postForm(String url, Map<String, String> params, StringCallback callback) {
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    private static void postJson(String url, String json, StringCallback callback) {
        OkHttpUtils.postString().url(url).content(json).mediaType(JSON).build().execute(callback);
    }

    //登录
    public static void login(String json, StringCallback callback) {
        postJson(API.LOGIN, json, callback);
    }

    //注册
    public static void register(String json, StringCallback callback) {
        postJson(API.REGISTER, json, callback);
    }

    //验证码登录
    public static void verifyCodeLogin(String json, StringCallback callback) {
        postJson(API.VERIFY_CODE_LOGIN, json, callback);
    }

    //忘记登录密码
    public static void getLoginPassword(String json, StringCallback callback) {
        postJson(API.CHANGE_PWD, json, callback);
    }

    //找回支付密码
    public static void getPayPassword(String json, StringCallback callback) {
        postJson(API.GETPAYPWD, json, callback);
    }

    //设置支付密码
    public static void setOrUpdatePayPassword(String json, StringCallback callback) {
        postJson(API.SETUPDATE_PAYPASSWORD, json, callback);
    }

    //获取短信验证码
    public static void getSmsCode(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_SMS_CODE, params, callback);
    }

    //校验短信验证码
    public static void checkSmsCode(Map<String, String> params, StringCallback callback) {
        postForm(API.CHECK_SMS_CODE, params, callback);
    }

    //会话列表头像昵称
    public static void getProfile(String json, StringCallback callback) {
        postJson(API.USER_AVATOR_NICK, json, callback);
    }

    //单个文件上传
    public static void fileUpload(String path, StringCallback callback) {
        File file = new File(path);
        OkHttpUtils.post().url(API.FILEUPLOAD).addFile("file", file.getName(), file).build().execute(callback);
    }

    //获取用户身份信息
    public static void getUserIdCardDetail(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_USER_IDCARDDETAIL, params, callback);
    }

    //保存用户身份信息
    public static void postIdCardInfo(String json, StringCallback callback) {
        postJson(API.POST_IDCARD_INFO, json, callback);
    }

    //腾讯刷脸签名
    public static void getWBSignmap(Map<String, String> params, StringCallback callback) {
        postForm(API.GETWBSIGIN, params, callback);
    }

    //人脸照片与身份证信息比对
    public static void postIdentityFile(String url, String path, String name, String idNumber, StringCallback callback) {
        File file = new File(path);
        OkHttpUtils.post().url(url).addHeader("Authorization", GenerateString.getHeaderParam())
                .addParams("name", name).addParams("idnumber", idNumber)
                .addFile("liveness_file", file.getName(), file).build().execute(callback);
    }
}
