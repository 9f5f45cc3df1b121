/*
 * Adds a token header to every outgoing request, taken from the shared UserInfo, before passing
 * the request down the OkHttp chain.
 */
package com.norlabex.weishuo.ui.base;

import com.norlabex.weishuo.bean.UserInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReqestLogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = null;
        // When no token is stored, the header is still sent, just with an empty value.
        if(UserInfo.getInstance().getToken().isEmpty()){
            request = chain.request().newBuilder()
                    .addHeader("token", "")
                    .build();
        }else{
            request = chain.request().newBuilder()
                    .addHeader("token", UserInfo.getInstance().getToken())
                    .build();
        }
        return  chain.proceed(request);

    }
}
