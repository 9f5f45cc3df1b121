/*
 * Copies three entries from a payment SDK's raw result map; a null map, or a missing key, leaves
 * the field null. Only resultStatus has a getter.
 */
package com.norlabex.weishuo.bean;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果：resultStatus 9000 成功，6001 用户取消
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
