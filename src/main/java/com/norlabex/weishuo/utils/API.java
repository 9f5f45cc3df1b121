/*
 * Central table of HTTP endpoint URLs for the chat, wallet, group and account features. Each URL
 * is built once as a static string when the class is first initialized. Almost every value is BASE
 * plus a fixed path. BASE comes from the api.base system property or a built-in default. The H5
 * page URLs go through BASEWEB, which adds the html index path and its htmlTpe query key. The two
 * Alibaba Cloud lookups read their own system properties, and the mall link is a fixed literal.
 * Java runs these initializers top to bottom, so BASE and BASEWEB must stay above every field that
 * uses them.
 */
package com.norlabex.weishuo.utils;

/**
 * api整理
 */
public class API {
    /**
     * Read from the api.base system property only once, at class initialization. Setting the
     * property later, or reassigning this field, leaves every URL below unchanged, because each
     * was already concatenated from the old value.
     */
    private static String BASE = System.getProperty("api.base", "https://www.chat-server.example/");

    /**
     * Does not depend on api.base. As a final String made from a single literal, it is a
     * compile-time constant, so classes that read it get the value copied in at compile time and
     * must be recompiled if it changes.
     */
    public static final String URL_SHOPMALL = "http://mall.example/dtk/?r=index/wap&pingtai=com.example.shop&code=22222&tuiguangma=YOUR_PROMO_CODE";

    private static String BASEWEB = BASE + "/wesay/html/index?htmlTpe=";
    public static String ABOUT_US = BASEWEB + "aboutOur"; //关于我们
    /**
     * Final but not a compile-time constant, since it depends on BASEWEB. Like the non-final
     * fields around it, it is fixed when the class initializes.
     */
    public static final String XIEYI_ADDBANK_USERX = BASEWEB + "agreement";   //用户协议


    public static String USER_HELP = BASEWEB + "help"; //帮助中心协议
    /**
     * Unlike the htmlTpe pages above, the login agreement and privacy policy use their own paths
     * under /wesay/html rather than a BASEWEB key.
     */
    public static String REGISTER_PROTOCOL = BASE + "/wesay/html/agreeMent"; //登录协议
    public static String PRIVERCY = BASE + "/wesay/html/privacy"; //隐私政策
    public static String SERVER_XIEYI = BASEWEB + "adminRule"; //服务协议
    public static String SAFE_XIEYI = BASEWEB + "security"; //安全协议
    public static String TAKE_GROUP_REDPACK = BASE + "/wesay/chat/messages/openGroupRedPack"; //抢红包
    public static String CHECK_GROUP_REDPACK = BASE + "/wesay/chat/messages/rushGroupRedPack"; //查看红包
    public static String TAKE_REDPACK = BASE + "/wesay/chat/messages/rushPersonalRedPack"; //抢单聊红包
    public static String CHECK_REDPACK = BASE + "/wesay/chat/messages/openPersonalRedPack";  //查看单聊红包
    /**
     * These payment endpoints sit directly under /wesay rather than /wesay/chat, as do the other
     * pay, password and auth URLs further down.
     */
    public static String CHECK_ZFB_REDPACK = BASE + "/wesay/sendAliRedPack";  //发送支付宝红包
    public static String GET_REDPACK = BASE + "/wesay/chat/messages/getRedPackReceiveDetail"; //获取单聊红包详情
    public static String PAY_REDPACK_APP = BASE + "/wesay/redPackChangePay"; //支付红包接口


    /**
     * Ends with the groupId= query key, so the caller appends the group id. For example, id 1001
     * gives .../getGroupUserNum?groupId=1001.
     */
    public static String GROUP_MEMBER_COUNT = BASE + "/wesay/chat/chatgroups/getGroupUserNum?groupId=";
    /**
     * Ends with a slash, so the group is addressed by a path segment the caller appends rather
     * than by a query parameter.
     */
    public static String GROUP_DETAIL = BASE + "/wesay/chat/chatgroups/";
    public static String GROUP_AUTO = BASE + "/wesay/chat/chatgroups/getGroupBlack"; //自动退群接口

    public static String GROUP_INFO = BASE + "/wesay/chat/chatgroups/getGroupInfo?groupId=";
    public static String IS_ADD_FRIEND = BASE + "/wesay/chat/chatgroups/setGroupIsAddFriend"; //群是否允许加好友

    /**
     * Holds the same string as USER_AVATOR_NICK below.
     */
    public static String USERS_LIST = BASE + "/wesay/chat/users/convertConversation";
    public static String POST_RECEIVE_TRANSFER = BASE + "/wesay/chat/messages/receiveTransfer";

    /**
     * Same pattern as GROUP_INFO: the user id is appended straight after userId=.
     */
    public static String CHANNEL = BASE + "/wesay/getPayChannel?userId=";
    public static String LOGIN = BASE + "/wesay/chat/users/userLogin";
    public static String VERIFY_CODE_LOGIN = BASE + "/wesay/chat/users/userLoginByCode";
    public static String CHANGE_PWD = BASE + "/wesay/getLoginPassword";
    /**
     * Registration uses the bare users collection path with no action suffix, unlike the login
     * endpoints above it.
     */
    public static String REGISTER = BASE + "/wesay/chat/users";
    public static String CHECK_SMS_CODE = BASE + "/wesay/chat/users/codeVerify";
    public static String GET_SMS_CODE = BASE + "/wesay/chat/users/sendMessage";
    /**
     * UPDATE_USER_NICK, DELETE_SINGLE_CONTACT and ADD_SINGLE_CONTACT hold identical strings. Any
     * difference between these operations must come from how the caller builds and sends the
     * request.
     */
    public static String UPDATE_USER_NICK = BASE + "/wesay/chat/users/"; //用户信息修改
    public static String USER_AVATOR_NICK = BASE + "/wesay/chat/users/convertConversation"; //会话列表头像昵称获取接口
    public static String READQRCODE = BASE + "/wesay/chat/users/readQrCode"; //二维码解析接口
    public static String ADD_USER_BANK = BASE + "/wesay/chat/users/addUserBank"; //绑定银行卡接口
    public static String GETUSERBALANCE = BASE + "/wesay/chat/users/getUserBalance"; //获取余额接口
    public static String REDPACK_ALOIPAY_RECEIVE = BASE + "/wesay/chat/users/receiveAliPayRedPackList"; //查询个人收取支付宝红包记录
    public static String REDPACK_ALOIPAY_SEND = BASE + "/wesay/chat/users/sendAliPayRedPackList"; //查询个人发支付宝红包列表
    public static String GETUSERBANKLIST = BASE + "/wesay/chat/users/getUserBankList"; //获取用户绑定银行卡列表
    public static String DELETE_SINGLE_CONTACT = BASE + "/wesay/chat/users/";
    /**
     * Trailing slash: the caller appends the segment that names the collected item.
     */
    public static String DELETE_COLLECT = BASE + "/wesay/chat/users/delCollect/";
    public static String ADD_SINGLE_CONTACT = BASE + "/wesay/chat/users/";
    public static String GETPRESENTATIONRATE = BASE + "/wesay/chat/users/getPresentationRate"; //获取提现费率
    public static String FILEUPLOAD = BASE + "/wesay/chat/users/fileUpload"; //单个文件上传接口
    public static String FILEUPLOADS = BASE + "/wesay/chat/users/fileUploads"; //文件批量上传接口
    public static String WESAY_APPPAY = BASE + "/wesay/appPay";
    public static String IMPORT_MAILLIST = BASE + "/wesay/chat/users/importMailList";
    public static String MAIL_INVITATION = BASE + "/wesay/chat/users/invitation"; //邀请
    public static String GETFRIENDLIST = BASE + "/wesay/chat/users/getMyFriendList"; //获取好友列表
    public static String GET_EXTRACT_FEE = BASE + "/wesay/chat/users/getExtractFee"; //获取提现手续费接口
    /**
     * Same path as GET_ADD_FRIEND near the end; both point at getFriendUserDetail.
     */
    public static String DETAIL_FRIEND = BASE + "/wesay/chat/users/getFriendUserDetail"; //查看群成员详情
    public static String UPDATE_REMARKNAME = BASE + "/wesay/chat/users/updateRemarkName"; //设置好友备注
    public static String GET_USER_IDCARDDETAIL = BASE + "/wesay/chat/users/getUserIdCardDetail"; //获取用户身份信息
    public static String CREAT_GROUP = BASE + "/wesay/chat/chatgroups"; //创建群组
    public static String UPDATE_ISFORBIDDENWORDS = BASE + "/wesay/chat/chatgroups/updateIsForbiddenWords"; //修改群禁言状态
    public static String GETRECHARGELOG = BASE + "/wesay/chat/users/getRechargeLog"; //获取充值记录
    public static String GET_NOTICE_LIST = BASE + "/wesay/chat/users/getNotice"; //查询消息列表
    public static String POST_ADD_COLLECT = BASE + "/wesay/chat/users/addCollect"; //添加收藏
    public static String GETEXTRACTLIST = BASE + "/wesay/chat/users/getExtractList"; //获取提现记录
    public static String GET_COLLECT_LIST = BASE + "/wesay/chat/users/getCollectList"; //获取收藏列表
    public static String GET_HELPER_LIST = BASE + "/wesay/chat/users/getAssistantList"; //获取系统信息
    public static String SETUPDATE_PAYPASSWORD = BASE + "/wesay/setOrUpdatePayPassword"; //验证设置支付密码接口
    public static String RECEIVERED_PACKLOGO = BASE + "/wesay/chat/users/receiveRedPackLog"; //	查询用户微说红包记录
    public static String GET_BILL = BASE + "/wesay/chat/users/getBill"; //用户账单查询
    public static String GET_EXPRESSION = BASE + "/wesay/chat/users/getExpression"; //获取自定义表情列表接口
    public static String ADD_EXPRESSION = BASE + "/wesay/chat/users/addExpression"; //添加自定义表情接口
    public static String SEND_PACKLOGO = BASE + "/wesay/chat/users/sendRedPackLog"; //查询用户发送微说红包记录
    /**
     * Same string as SAVE_USERCARD, so both save requests reach one endpoint.
     */
    public static String POST_IDCARD_INFO = BASE + "/wesay/chat/users/saveIdCard"; //保存用户身份信息
    public static String GETWBSIGIN = BASE + "/wesay/chat/tx/getSign"; //获取腾讯短视频管理重签名
    public static String GERGROUPNAME = BASE + "/wesay/chat/chatgroups/updateGroupName"; //群组名称修改
    public static String ALIREDPACJPAY = BASE + "/wesay/aliRedPackPay"; //发单聊红包
    public static String TRANSFER_PAY = BASE + "/wesay/chat/messages/transfer"; //微说转账支付接口
    public static String GET_TRANSFER_DETAIL = BASE + "/wesay/chat/messages/getTransferDetail";   //获取转账详情
    public static String GET_RECHARGE_DETAIL = BASE + "/wesay/chat/users/getRechargeDetail";         //获取用户充值记录详情
    public static String GET_WITHDRAW_DETAIL = BASE + "/wesay/chat/users/getExtractDetail";        //获取用户提现记录详情
    public static String CHECK_PAYPASSWORD = BASE + "/wesay/checkPayPassword";     //验证支付密码接口
    public static String GETPAYPWD = BASE + "/wesay/getPayPassword"; //获取支付密码接口
    public static String SHIED_USERORGROUP = BASE + "/wesay/chat/users/shieldUserOrGroup"; //屏蔽用户或者群消息
    public static String REMOVE_SHIELD_USERORGROUP = BASE + "/wesay/chat/users/removeShieldUserOrGroup"; //解除屏蔽用户或者群消息
    public static String GETGROUP_LIST = BASE + "/wesay/chat/users/getMyGroupList"; //我的群组列表
    public static String GETGROUP_USERLIST = BASE + "/wesay/chat/users/getGroupUserList"; //获取群成员列表
    public static String SAVE_USERCARD = BASE + "/wesay/chat/users/saveIdCard";  //微说保存用户身份信息包含银行卡
    /**
     * Both this and UPDATE_GROUPAGREE share the same description, but the paths differ. This one
     * is isAgreeEnterGroup with no trailing slash; UPDATE_GROUPAGREE is updateGroupAgree/ and
     * expects an appended segment.
     */
    public static String ISAGREE_ENTERGROUP = BASE + "/wesay/chat/chatgroups/isAgreeEnterGroup";  //群是否允许加入
    public static String GET_UN_READ = BASE + "/wesay/chat/users/getAssistantDetail";   //查询系统消息详情
    public static String UPDATE_GROUPAGREE = BASE + "/wesay/chat/chatgroups/updateGroupAgree/"; //群是否允许加入
    public static String GETGROUPISFORBINDDENWORDS = BASE + "/wesay/chat/chatgroups/getGroupIsForbiddenWords"; //获取群禁言状态
    public static String UNGROUP_FRIEND = BASE + "/wesay/chat/chatgroups/getUngroupedFriends"; //获取未创建群聊的好友
    public static String UPDATE_HEAD_HEADPIC = BASE + "/wesay/chat/users/updateHeadPicture"; //修改个人信息头像
    public static String APPLYPRESENTERTATION = BASE + "/wesay/chat/users/applyPresentation";       //申请提现费率接口
    /**
     * These three trigger endpoints share the chatgroups path and differ only in the final action
     * name.
     */
    public static String TRIGGER_RELATION_GAME = BASE + "/wesay/chat/chatgroups/triggerRelationGame"; //关联游戏
    public static String TRIGGER_GETINTEGRAL = BASE + "/wesay/chat/chatgroups/triggerGetIntegral"; //查询积分
    public static String TRIGGER_GETFLOWACCTOUNT = BASE + "/wesay/chat/chatgroups/triggerGetFlowAccount"; //查询流水
    public static String DELETE_USERBANK = BASE + "/wesay/chat/users/deletedUserBank"; //删除银行卡
    public static String COMMOT_FEEDBACK = BASE + "/wesay/chat/users/commitFeedBack"; //用户反馈
    public static String COMMIT_USER_REPORT = BASE + "/wesay/chat/users/report"; //用户举报
    public static String COMMIT_USER_REPORT_LIST = BASE + "/wesay/chat/report/queryList";
    /**
     * Like the other auth and Alipay lookups here, it sits directly under /wesay.
     */
    public static String GETUSER_AUTHINFO = BASE + "/wesay/getUserAuthInfoStr";       //身份认证结果查询接口
    public static String INVITATION_ENTERGROUP = BASE + "/wesay/chat/chatgroups/invitationEnterGroup"; //群邀请集体加入
    public static String GROUP_APPLYIST = BASE + "/wesay/chat/chatgroups/groupApplyList";       //群审核列表获取
    public static String GROUP_APPLYDETAIL = BASE + "/wesay/chat/chatgroups/groupApplyDetail";   //群审核详情获取
    public static String GETUSERALIPAYINFO = BASE + "/wesay/getUserAlipayInfo";  //用来获取支付宝名称
    public static String UPDATEUSERAUTH = BASE + "/wesay/userAuth";       //修改用户身份信息
    public static String GET_SMS_CODE_BANK = BASE + "/wesay/sendAddBankSms"; //绑定银行卡发送验证码接口
    public static String BANKPAY_EPAY = BASE + "/wesay/epay";  //银行卡支付
    /**
     * These two Alibaba Cloud addresses read their own system properties, not api.base, so they
     * can be pointed elsewhere independently. Each is still resolved only once, at class
     * initialization.
     */
    public static String IdCardCert_ALI = System.getProperty("aliyun.idcardcert", "https://idcardcert.market.alicloudapi.com/idCardCert"); //阿里云身份验证
    public static String BANKCARD_ALI = System.getProperty("api.bankcard", "https://bankaera.market.alicloudapi.com/bankcard"); //阿里云银行卡信息查询
    /**
     * Ends with a slash, like CHANGE_OWER below, so the caller completes the path with the
     * target's segment.
     */
    public static String CANCEL_LLATION = BASE + "/wesay/chat/users/cncellation/"; //注销账号
    public static String CHANGE_OWER = BASE + "/wesay/chat/chatgroups/changeOwner/"; //转让群主
    /**
     * SOURCE_FRIENDFROM, FRIEND_APPLYLIST and FRIEND_APPLYSTATUS all work on friend applications.
     * The first records an application, the second lists them, and the third sets an application's
     * status.
     */
    public static String SOURCE_FRIENDFROM = BASE + "/wesay/chat/users/friendUserApply"; //添加来源表
    public static String FRIEND_APPLYLIST = BASE + "/wesay/chat/users/getFriendUserApplyList"; //添加来查询表
    public static String FRIEND_APPLYSTATUS = BASE + "/wesay/chat/users/setFriendUserApplyStatus"; //添加好友处理
    public static String GET_PERSON_QR_CODE = BASE + "/wesay/chat/users/getQrcodeUrl"; //获取个人二维码
    public static String GET_VERSION = BASE + "/wesay/chat/users/getVersion"; //获取最新版本
    public static String GET_USER_BY_CODE = BASE + "/wesay/chat/users/getUserNameByWesayCode"; //通过微说ID获取用户
    public static String GET_ADD_FRIEND = BASE + "/wesay/chat/users/getFriendUserDetail"; //申请加好友
    /**
     * Built from BASE directly, yet it yields the same string as BASEWEB followed by shock.
     */
    public static String GET_H5_URL = BASE + "/wesay/html/index?htmlTpe=shock"; //H5底部跳转

}
