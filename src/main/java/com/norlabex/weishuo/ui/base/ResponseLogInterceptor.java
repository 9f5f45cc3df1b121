/*
 * Logs each HTTP response's code, message, protocol and URL. For non-binary bodies it also reads
 * and logs the text and checks whether the JSON reply has retCode 500333; if so, the listener
 * passed to the constructor receives the reply's message.
 */
package com.norlabex.weishuo.ui.base;

import android.util.Log;

import com.norlabex.weishuo.inteface.UserTokenInvalidListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseLogInterceptor implements Interceptor {


    UserTokenInvalidListener listener = null;

    public ResponseLogInterceptor(UserTokenInvalidListener userTokenInvalidListener) {
        listener = userTokenInvalidListener;

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Log.d("ResponseLogInterceptor", "code     = " + " : " + response.code());
        Log.d("ResponseLogInterceptor", "message  = " + " : " + response.message());
        Log.d("ResponseLogInterceptor", "protocol = " + " : " + response.protocol());
        Log.d("ResponseLogInterceptor", "protocol = " + " : " + response.request().url().toString());

        final ResponseBody responseBody = response.body();
        if (responseBody != null && responseBody.contentType() != null) {
            MediaType mediaType = responseBody.contentType();
            // Bodies with subtype octet-stream are returned unread, so binary content is never
            // loaded into a string.
            if (mediaType.subtype().equals("octet-stream")) {
                return response;
            } else {
                String string = responseBody.string();
                Log.d("ResponseLogInterceptor", "mediaType =  :  " + mediaType.toString());
                Log.d("ResponseLogInterceptor", "string    = " + " : " + string);
                // Calling string() consumes the original body, so this new body built from the
                // same text is what the caller will read.
                ResponseBody body = ResponseBody.create(mediaType, string);
                // A reply that is not JSON only prints the parse error, and the rebuilt response
                // is still returned.
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.has("retCode") && jsonObject.has("data")) {
                        if(jsonObject.optInt("retCode") == 500333 ){

                            // With a null listener the code is still detected, but nothing is
                            // notified.
                            if(listener != null){
                                listener.requestUserTokenInvalidListener(jsonObject.optString("message"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response.newBuilder().body(body).build();
            }
        } else {
            return response;
        }
    }
}
