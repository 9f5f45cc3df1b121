/*
 * Bank card lookup result with two levels of status: showapi_res_code says whether the call itself
 * worked, and ret_code inside the body says whether the card was found.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 阿里云银行卡信息查询返回：showapi_res_code 0 为调用成功，ret_code 0 为查到卡
 */
public class BankCheckResponse {
    public int showapi_res_code;
    /**
     * Starts as an empty string rather than null.
     */
    public String showapi_res_error = "";
    public ShowapiResBodyBean showapi_res_body;

    public static class ShowapiResBodyBean {
        public int ret_code;
        /**
         * 借记卡 / 信用卡
         */
        public String cardType;
        public String area;
        public String bankName;
    }
}
