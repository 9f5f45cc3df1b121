/*
 * Write-only request body that pairs a chat message with its payment. The top level names the
 * target type, a list of targets and the sender. MsgBean holds the message type and text, ExtBean
 * the amount, remark, packet count and pay channel, and ChangePayParamBean the payer, amount, pay
 * type and payment password. All fields are private with setters only, so nothing in this class
 * reads them back, and each amount is a string.
 */
package com.norlabex.weishuo.bean;

import java.util.List;

/**
 * 零钱发红包：红包消息（target_type users 单聊 / chatgroups 群聊）和扣款参数一起提交
 */
public class SendRedpackBean {
    private String target_type;
    private List<String> target;
    private String from;
    private MsgBean msg;
    private ExtBean ext;
    private ChangePayParamBean changePayParam;

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public void setTarget(List<String> target) {
        this.target = target;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    public void setChangePayParam(ChangePayParamBean changePayParam) {
        this.changePayParam = changePayParam;
    }

    public static class MsgBean {
        private String type;
        private String msg;

        public void setType(String type) {
            this.type = type;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class ExtBean {
        /**
         * money here and payMoney in ChangePayParamBean are set separately; nothing in these
         * classes keeps the two equal.
         */
        private String money;
        private String remark;
        private String packNum;
        private String payChannel;

        public void setMoney(String money) {
            this.money = money;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setPackNum(String packNum) {
            this.packNum = packNum;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }
    }

    public static class ChangePayParamBean {
        private String userId;
        private String payMoney;
        /**
         * 1 零钱支付
         */
        private String payType;
        private String payPassword;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setPayMoney(String payMoney) {
            this.payMoney = payMoney;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setPayPassword(String payPassword) {
            this.payPassword = payPassword;
        }
    }
}
