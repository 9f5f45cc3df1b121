/*
 * Base callback that hands the whole response body text to onResponse, or null when there is no
 * body; subclasses supply the handlers.
 */
package com.norlabex.weishuo.utils;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 阿里云市场等外部接口的回调：响应体原样交给 onResponse，没有响应体时为 null
 */
public abstract class SingleStringCallback extends StringCallback {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        ResponseBody body = response.body();
        // string() reads the entire body into memory and closes it.
        return body == null ? null : body.string();
    }
}
