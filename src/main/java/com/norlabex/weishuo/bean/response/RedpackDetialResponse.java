/*
 * Details of one red packet, nested under data.detail: sender name and avatar, the remark, a
 * receipt summary, the current user's own amount and the list of receipts as shared ReceivesBean
 * items.
 */
package com.norlabex.weishuo.bean.response;

import com.norlabex.weishuo.bean.ReceivesBean;

import java.util.List;

/**
 * 红包详情：发送人、祝福语、领取概况和领取列表
 */
public class RedpackDetialResponse {
    public int retCode;
    public DataBean data;

    public static class DataBean {
        public DetailBean detail;

        public static class DetailBean {
            public String sendUserName;
            public String sendUserHeadPath;
            public String remark;
            /**
             * 领取概况
             */
            public String receiveSketch;
            /**
             * 自己领到的金额，没领到为 "0"
             */
            public String myReceiveMoney;
            public List<ReceivesBean> receives;
        }
    }
}
