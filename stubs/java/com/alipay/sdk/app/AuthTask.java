// Stand-in for the Alipay SDK's AuthTask: no Alipay app or server here, so every authorisation answers
// "not authorised" (resultStatus 6001, cancelled by the user, empty result), as the real SDK does when the
// user backs out.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
