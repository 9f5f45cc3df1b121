/*
 * Wraps each backend endpoint in a static method that takes its address from API, builds the body
 * and hands the request to OkHttpUtils. Most methods are asynchronous and deliver the raw reply to
 * the caller's callback. Methods returning String run synchronously through execute on
 * OkHttpUtils' shared OkHttpClient, throw IOException and block the calling thread. Bodies come in
 * three shapes: JSON strings with the JSON media type, form fields, and multipart uploads. Some
 * endpoints carry ids or phone numbers in the URL path, and the two APPCODE lookups and the
 * identity comparison add an Authorization header.
 */
package com.norlabex.weishuo.utils;

import com.norlabex.weishuo.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求，每个接口一个方法；地址见 API
 */
public class HttpUtils {
    /**
     * Shared by the asynchronous postString path and the synchronous RequestBody path, so both
     * send JSON as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    //阿里云市场接口的 AppCode
    private static final String ALI_APPCODE = "YOUR_ALIYUN_APPCODE";

    /**
     * Returns a fresh form builder for callers that assemble their own request.
     */
    public static PostFormBuilder post() {
        return OkHttpUtils.post();
    }

    private static void get(String url, Callback<String> callback) {
        // The caller supplies the full URL including any path id; no query parameters are added
        // here.
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    private static void postForm(String url, Map<String, String> params, Callback<String> callback) {
        // The map becomes form fields. removeMemberFromGroup and deleteCollect pass null here.
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    private static void postJson(String url, String json, Callback<String> callback) {
        // The json string is sent as given, with no validation.
        OkHttpUtils.postString().url(url).content(json).mediaType(JSON).build().execute(callback);
    }

    //同步请求（在 io 线程里调用），返回响应体
    private static String execute(Request request) throws IOException {
        // try-with-resources closes the response after the body string is read or the exception is
        // thrown.
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            // Non-2xx statuses throw instead of returning the error body; a 500 reply, for
            // example, throws with code 500 in the message.
            if (!response.isSuccessful()) throw new IOException("request failed, response's code is : " + response.code());
            // Reads the whole body into memory as one string.
            return response.body().string();
        }
    }

    private static String postJson(String url, String json) throws IOException {
        // Synchronous counterpart of the callback-based postJson; the address and body are handled
        // the same way.
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    //登录
    public static void login(String json, StringCallback callback) {
        // LoginPresenter parses this reply as AccountBean.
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
        // Form post; field names come entirely from the caller's map.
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
        // Multipart upload under the field name file, using the local file name as the part's
        // filename.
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
        // Calls the url passed in rather than one from API. The Authorization value is built fresh
        // on each call, so every request carries its own timestamp and nonce. name and idnumber
        // travel as fields beside the image part liveness_file.
        OkHttpUtils.post().url(url).addHeader("Authorization", GenerateString.getHeaderParam())
                .addParams("name", name).addParams("idnumber", idNumber)
                .addFile("liveness_file", file.getName(), file).build().execute(callback);
    }

    //----------------------------------- 账号 -----------------------------------

    //注销账号，手机号拼在地址后
    public static void cancleOwner(String mobile, String json, StringCallback callback) {
        // mobile is appended with no separator or encoding, so the base address has to supply any
        // slash.
        postJson(API.CANCEL_LLATION + mobile, json, callback);
    }

    //修改昵称，地址后拼当前用户名（手机号）
    public static void updateUserNick(String json, StringCallback callback) {
        // The phone is read from UserInfo at call time, so it reflects the account stored by the
        // latest login.
        postJson(API.UPDATE_USER_NICK + UserInfo.getInstance().getPhone(), json, callback);
    }

    //修改头像
    public static void updateHeadPicture(String json, StringCallback callback) {
        postJson(API.UPDATE_HEAD_HEADPIC, json, callback);
    }

    //用户反馈
    public static void commitFeedBack(String json, StringCallback callback) {
        postJson(API.COMMOT_FEEDBACK, json, callback);
    }

    //保存身份信息（旧页面）
    public static void saveIdCard(String json, StringCallback callback) {
        postJson(API.SAVE_USERCARD, json, callback);
    }

    //阿里云身份证实名核验
    public static void aliIdcardcert(Map<String, String> params, StringCallback callback) {
        // GET with query parameters; the header value is APPCODE, one space, then ALI_APPCODE.
        OkHttpUtils.get().url(API.IdCardCert_ALI).addHeader("Authorization", "APPCODE " + ALI_APPCODE)
                .params(params).build().execute(callback);
    }

    //文件上传，附带参数
    public static void postfile(String url, String path, Map<String, String> params, StringCallback callback) {
        File file = new File(path);
        // Like fileUpload, but sent to a caller-chosen url with extra form fields beside the file
        // part.
        OkHttpUtils.post().url(url).params(params).addFile("file", file.getName(), file).build().execute(callback);
    }

    //检查新版本
    public static void getVersion(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_VERSION, params, callback);
    }

    //个人二维码
    public static void getPersonQRCode(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_PERSON_QR_CODE, params, callback);
    }

    //二维码解析
    public static void readQrcode(Map<String, String> params, StringCallback callback) {
        postForm(API.READQRCODE, params, callback);
    }

    //----------------------------------- 好友 -----------------------------------

    //头像昵称（红包详情里查发送者）
    public static void convertConversation(String json, StringCallback callback) {
        postJson(API.USERS_LIST, json, callback);
    }

    //自定义表情列表
    public static void getExpression(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_EXPRESSION, params, callback);
    }

    //好友详情
    public static void getFriendUserDetail(Map<String, String> params, StringCallback callback) {
        postForm(API.DETAIL_FRIEND, params, callback);
    }

    //设置好友备注
    public static void updateRemarkName(String json, StringCallback callback) {
        postJson(API.UPDATE_REMARKNAME, json, callback);
    }

    //添加好友来源
    public static void friendFrom(String json, StringCallback callback) {
        postJson(API.SOURCE_FRIENDFROM, json, callback);
    }

    //好友申请列表
    public static void getFriendUserApplyList(Map<String, String> params, StringCallback callback) {
        postForm(API.FRIEND_APPLYLIST, params, callback);
    }

    //好友申请列表（同步）
    public static String getFriendUserApplyList(Map<String, Object> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Values pass through String.valueOf: Integer 3 is sent as 3 and a null value as the text
        // null.
        for (Map.Entry<String, Object> param : params.entrySet()) form.add(param.getKey(), String.valueOf(param.getValue()));
        // Same endpoint as the callback overload above, but read synchronously and returned.
        return execute(new Request.Builder().url(API.FRIEND_APPLYLIST).post(form.build()).build());
    }

    //好友列表（同步，在 io 线程里调用）：昵称、头像、备注
    public static String getMyFriendList(String json) throws IOException {
        // Returns the raw JSON body; parsing is left to the caller.
        return postJson(API.GETFRIENDLIST, json);
    }

    //好友申请处理结果
    public static void setFriendUserApplyStatus(String json, StringCallback callback) {
        postJson(API.FRIEND_APPLYSTATUS, json, callback);
    }

    //同意好友：地址为 users/{自己}/contacts/users/{对方}
    public static void addsinglecontact(String owner, String friend, String json, StringCallback callback) {
        // For owner a and friend b, the address ends with a/contacts/users/b.
        postJson(API.ADD_SINGLE_CONTACT + owner + "/contacts/users/" + friend, json, callback);
    }

    //删除好友
    public static void deleteSingleContact(String owner, String friend, String json, StringCallback callback) {
        // Sent as an HTTP DELETE carrying a JSON body. The prebuilt OkHttp request is wrapped in
        // RequestCall with id 0, so it reports through the same callback type as the other
        // methods.
        new RequestCall(new Request.Builder().url(API.DELETE_SINGLE_CONTACT + owner + "/contacts/users/" + friend)
                .delete(RequestBody.create(JSON, json)).build(), 0).execute(callback);
    }

    //通过微说ID获取用户
    public static void getUserNameByWesayCode(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_USER_BY_CODE, params, callback);
    }

    //群是否允许加好友
    public static void setGroupIsAddFriend(Map<String, String> params, StringCallback callback) {
        postForm(API.IS_ADD_FRIEND, params, callback);
    }

    //屏蔽用户或群消息
    public static void shieldUserOrGroup(Map<String, String> params, StringCallback callback) {
        // The target user or group is identified only by fields in the map.
        postForm(API.SHIED_USERORGROUP, params, callback);
    }

    //解除屏蔽
    public static void removeShieldUserOrGroup(Map<String, String> params, StringCallback callback) {
        postForm(API.REMOVE_SHIELD_USERORGROUP, params, callback);
    }

    //举报类型列表
    public static void getUserReportList(Map<String, String> params, StringCallback callback) {
        postForm(API.COMMIT_USER_REPORT_LIST, params, callback);
    }

    //提交举报
    public static void commitUserReport(String json, Callback<String> callback) {
        // Accepts any Callback<String>, not only StringCallback.
        postJson(API.COMMIT_USER_REPORT, json, callback);
    }

    //导入通讯录
    public static void importMailList(String json, StringCallback callback) {
        postJson(API.IMPORT_MAILLIST, json, callback);
    }

    //短信邀请
    public static void phoneInvitation(Map<String, String> params, StringCallback callback) {
        postForm(API.MAIL_INVITATION, params, callback);
    }

    //----------------------------------- 群组 -----------------------------------

    //创建群组
    public static void chatgroups(String json, StringCallback callback) {
        postJson(API.CREAT_GROUP, json, callback);
    }

    //群信息
    public static void getGroupInfo(String groupId, Callback<String> callback) {
        get(API.GROUP_INFO + groupId, callback);
    }

    //群人数
    public static void getGroupMemberCount(String groupId, StringCallback callback) {
        get(API.GROUP_MEMBER_COUNT + groupId, callback);
    }

    //群成员列表
    public static void getGroupUserList(Map<String, String> params, StringCallback callback) {
        postForm(API.GETGROUP_USERLIST, params, callback);
    }

    //不在群里的好友
    public static void getUngroupedFriends(Map<String, String> params, StringCallback callback) {
        postForm(API.UNGROUP_FRIEND, params, callback);
    }

    //加群成员：chatgroups/{groupId}/users，body {"usernames":[...]}
    public static void addGroupMember(String groupId, String json, StringCallback callback) {
        // groupId goes into the path followed by /users; the member names travel in the JSON body.
        postJson(API.GROUP_DETAIL + groupId + "/users", json, callback);
    }

    //移除群成员：chatgroups/{groupId}/users/{手机号,手机号}
    public static void removeMemberFromGroup(String groupId, String phones, StringCallback callback) {
        // The phones string is used in the path exactly as given; no form fields are sent.
        postForm(API.GROUP_DETAIL + groupId + "/users/" + phones, null, callback);
    }

    //退群（群主则解散）
    public static void exitGroup(String groupId, String userName, StringCallback callback) {
        // groupId and userName are sent as form fields to a single endpoint.
        OkHttpUtils.post().url(API.GROUP_AUTO).addParams("groupId", groupId).addParams("userName", userName)
                .build().execute(callback);
    }

    //转让群主：changeOwner/{groupId}/{新群主手机号}
    public static void changeOwner(String groupId, String telephone, String json, StringCallback callback) {
        // Two path segments after the base: groupId, a slash, then the new owner's phone.
        postJson(API.CHANGE_OWER + groupId + "/" + telephone, json, callback);
    }

    //群禁言状态
    public static void getGroupIsForbiddenWords(Map<String, String> params, StringCallback callback) {
        postForm(API.GETGROUPISFORBINDDENWORDS, params, callback);
    }

    //修改群禁言状态
    public static void updateIsForbiddenWords(Map<String, String> params, StringCallback callback) {
        postForm(API.UPDATE_ISFORBIDDENWORDS, params, callback);
    }

    //邀请入群 / 扫码入群
    public static void invitationEnterGroup(String json, StringCallback callback) {
        postJson(API.INVITATION_ENTERGROUP, json, callback);
    }

    //入群审核列表
    public static void groupApplyList(Map<String, String> params, StringCallback callback) {
        postForm(API.GROUP_APPLYIST, params, callback);
    }

    //入群审核处理，申请 id 拼在地址后
    public static void updateGroupAgree(Map<String, String> params, StringCallback callback) {
        // applyId is read from the map and appended to the address, and the full map, applyId
        // included, is also sent as form fields. A missing applyId appends the text null.
        postForm(API.UPDATE_GROUPAGREE + params.get("applyId"), params, callback);
    }

    //关联游戏
    public static void triggerRelationGame(Map<String, String> params, StringCallback callback) {
        postForm(API.TRIGGER_RELATION_GAME, params, callback);
    }

    //查询积分
    public static void triggerGetIntegral(Map<String, String> params, StringCallback callback) {
        postForm(API.TRIGGER_GETINTEGRAL, params, callback);
    }

    //查询流水
    public static void triggerGetFlowAccount(Map<String, String> params, StringCallback callback) {
        postForm(API.TRIGGER_GETFLOWACCTOUNT, params, callback);
    }

    //----------------------------------- 红包 -----------------------------------

    //零钱发红包
    public static void payRedpack(String json, StringCallback callback) {
        postJson(API.PAY_REDPACK_APP, json, callback);
    }

    //支付宝发红包
    public static void aliRedPackPay(String json, StringCallback callback) {
        postJson(API.ALIREDPACJPAY, json, callback);
    }

    //查看单聊红包
    public static void checkRedpack(Map<String, String> params, StringCallback callback) {
        postForm(API.CHECK_REDPACK, params, callback);
    }

    //抢单聊红包
    public static void takeRedpack(Map<String, String> params, StringCallback callback) {
        postForm(API.TAKE_REDPACK, params, callback);
    }

    //查看群红包
    public static void checkGroupRedpack(Map<String, String> params, StringCallback callback) {
        postForm(API.CHECK_GROUP_REDPACK, params, callback);
    }

    //抢群红包
    public static void takeGroupRedpack(Map<String, String> params, StringCallback callback) {
        postForm(API.TAKE_GROUP_REDPACK, params, callback);
    }

    //红包详情
    public static void getRedpackDetial(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_REDPACK, params, callback);
    }

    //收到的红包记录
    public static void receiveRedPackLog(String json, StringCallback callback) {
        postJson(API.RECEIVERED_PACKLOGO, json, callback);
    }

    //发出的红包记录
    public static void sendRedPackLog(String json, StringCallback callback) {
        postJson(API.SEND_PACKLOGO, json, callback);
    }

    //红包记录（同步）：type 0 收到，1 发出
    public static String getReceiveRedPackLog(String json, int type) throws IOException {
        // 0 selects received records; any other value, not only 1, selects sent ones.
        return postJson(type == 0 ? API.RECEIVERED_PACKLOGO : API.SEND_PACKLOGO, json);
    }

    //收到的支付宝红包
    public static void receiveAliPayRedPackList(String json, StringCallback callback) {
        postJson(API.REDPACK_ALOIPAY_RECEIVE, json, callback);
    }

    //发出的支付宝红包
    public static void sendAliPayRedPackList(String json, StringCallback callback) {
        postJson(API.REDPACK_ALOIPAY_SEND, json, callback);
    }

    //----------------------------------- 转账 -----------------------------------

    //转账
    public static void singleTransfer(String json, StringCallback callback) {
        // The transfer payload is posted as given, and the callback receives the raw reply.
        postJson(API.TRANSFER_PAY, json, callback);
    }

    //转账详情
    public static void getTransferDetail(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_TRANSFER_DETAIL, params, callback);
    }

    //领取转账
    public static void receiveTransfer(String json, StringCallback callback) {
        postJson(API.POST_RECEIVE_TRANSFER, json, callback);
    }

    //----------------------------------- 钱包 -----------------------------------

    //余额
    public static void getUserBalance(Map<String, String> params, StringCallback callback) {
        postForm(API.GETUSERBALANCE, params, callback);
    }

    //支付渠道
    public static void getChannel(StringCallback callback) {
        get(API.CHANNEL + UserInfo.getInstance().getUid(), callback);
    }

    //验证支付密码
    public static void checkPayPassword(String json, StringCallback callback) {
        postJson(API.CHECK_PAYPASSWORD, json, callback);
    }

    //充值下单（支付宝 / 微信 / 银行卡）
    public static void getAlipayOrderStr(String json, StringCallback callback) {
        postJson(API.WESAY_APPPAY, json, callback);
    }

    //银行卡支付确认
    public static void epay(String json, StringCallback callback) {
        postJson(API.BANKPAY_EPAY, json, callback);
    }

    //充值记录
    public static void getRechargeLog(String json, StringCallback callback) {
        postJson(API.GETRECHARGELOG, json, callback);
    }

    //充值 / 提现记录（同步）：type 1 提现，其余充值
    public static String getRechargeLog(String json, int type) throws IOException {
        // Only 1 selects withdrawals; 0, 2 or any other value falls back to recharge records.
        return postJson(type == 1 ? API.GETEXTRACTLIST : API.GETRECHARGELOG, json);
    }

    //充值详情
    public static void getRechargeDetail(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_RECHARGE_DETAIL, params, callback);
    }

    //提现记录
    public static void getExtractList(String json, StringCallback callback) {
        // Callback form of getRechargeLog with type 1.
        postJson(API.GETEXTRACTLIST, json, callback);
    }

    //提现详情
    public static void getWithDrawDetail(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_WITHDRAW_DETAIL, params, callback);
    }

    //提现费率
    public static void getPresentationRate(Map<String, String> params, StringCallback callback) {
        postForm(API.GETPRESENTATIONRATE, params, callback);
    }

    //提现手续费
    public static void getExtractFee(Map<String, String> params, StringCallback callback) {
        postForm(API.GET_EXTRACT_FEE, params, callback);
    }

    //申请提现
    public static void applyPresentation(String json, StringCallback callback) {
        postJson(API.APPLYPRESENTERTATION, json, callback);
    }

    //账单（同步）
    public static String getBillData(String json) throws IOException {
        // Blocks until the body is read; throws IOException on a transport failure or a non-2xx
        // status.
        return postJson(API.GET_BILL, json);
    }

    //银行卡列表
    public static void getUserBankList(Map<String, String> params, StringCallback callback) {
        postForm(API.GETUSERBANKLIST, params, callback);
    }

    //删除银行卡
    public static void deletedUserBank(Map<String, String> params, StringCallback callback) {
        postForm(API.DELETE_USERBANK, params, callback);
    }

    //绑卡短信验证码
    public static void getSmsBankCode(String json, StringCallback callback) {
        // JSON post, whereas getSmsCode sends form fields.
        postJson(API.GET_SMS_CODE_BANK, json, callback);
    }

    //绑定银行卡
    public static void addUserBank(String json, StringCallback callback) {
        postJson(API.ADD_USER_BANK, json, callback);
    }

    //阿里云银行卡信息查询
    public static void aliBankcard(Map<String, String> params, Callback<String> callback) {
        // Same APPCODE header and query-parameter GET as aliIdcardcert, aimed at the bank-card
        // address.
        OkHttpUtils.get().url(API.BANKCARD_ALI).addHeader("Authorization", "APPCODE " + ALI_APPCODE)
                .params(params).build().execute(callback);
    }

    //已绑定的支付宝
    public static void getUserAlipayInfo(Map<String, String> params, StringCallback callback) {
        postForm(API.GETUSERALIPAYINFO, params, callback);
    }

    //支付宝授权串
    public static void getUserAuthInfoStr(Map<String, String> params, StringCallback callback) {
        postForm(API.GETUSER_AUTHINFO, params, callback);
    }

    //支付宝授权结果
    public static void updateUserAuth(Map<String, String> params, StringCallback callback) {
        postForm(API.UPDATEUSERAUTH, params, callback);
    }

    //----------------------------------- 收藏、消息 -----------------------------------

    //添加收藏
    public static void postAddCollect(String json, StringCallback callback) {
        postJson(API.POST_ADD_COLLECT, json, callback);
    }

    //删除收藏，收藏 id 拼在地址后
    public static void deleteCollect(String id, StringCallback callback) {
        // The collect id is appended to the address; the form carries no fields.
        postForm(API.DELETE_COLLECT + id, null, callback);
    }

    //收藏列表（同步）
    public static String postCollectList(String json) throws IOException {
        // Synchronous like getBillData: the raw JSON body is returned, or an IOException is
        // thrown.
        return postJson(API.GET_COLLECT_LIST, json);
    }

    //小助手消息（同步）
    public static String postHelperList(String json) throws IOException {
        return postJson(API.GET_HELPER_LIST, json);
    }

    //系统公告（同步）
    public static String postNoticeList(String json) throws IOException {
        // Synchronous; the same raw-body and IOException rules as postCollectList.
        return postJson(API.GET_NOTICE_LIST, json);
    }
}
