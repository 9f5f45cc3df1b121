/*
 * Response of QR-code decoding with getters only. Unlike most response models here, retCode is a
 * String, so compare it as text; data.code tells how to read data.result.
 */
package com.norlabex.weishuo.bean;

/**
 * 识别二维码返回：code 1 用户（result 为用户名），2 群组（result 为群 id）
 */
public class ReadQrcodeBean {
    private String retCode;
    private String message;
    private DataBean data;

    public String getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String code;
        private String result;

        public String getCode() {
            return code;
        }

        public String getResult() {
            return result;
        }
    }
}
