/*
 * Saved real-name record: image paths of both sides of the ID card, plus name and ID number, under
 * a result code.
 */
package com.norlabex.weishuo.bean.response;

/**
 * 已保存的实名信息：身份证正反面图片、姓名、证件号
 */
public class LicenceResponse {
    public int retCode;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String idCardFrontPath;
        public String idCardReversePath;
        public String realName;
        public String idNumber;
    }
}
