// Stand-in for okhttputils' GetBuilder: params go on the query string.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    public RequestCall build() {
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) httpUrl.addQueryParameter(param.getKey(), param.getValue());
        return new RequestCall(request().url(httpUrl.build()).get().build(), id);
    }
}
