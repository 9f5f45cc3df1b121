/*
 * Records may sit at the top level or under data.records, and both lists hold
 * RechargeRedPadRecord.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class RechargeRedPadRecordList {

    public String total;
    public RechargeRedPadRecordData data;
    public List<RechargeRedPadRecord> records;

    public class RechargeRedPadRecordData {
        public List<RechargeRedPadRecord> records;
    }
}
