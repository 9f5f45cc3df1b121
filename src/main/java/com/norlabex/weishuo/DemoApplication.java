/*
 * Runs once when the process starts and sets up shared state in a fixed order. It records the
 * application as a static context and singleton, initializes the chat helper, two domain services
 * and swipe-back lifecycle tracking, then builds the HTTP client that OkHttpUtils will use. The
 * response interceptor gets a callback carrying a message; the callback is posted to the main
 * looper, where it logs out, shows the message and restarts the app at the login screen.
 */
package com.norlabex.weishuo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.aitangba.swipeback.ActivityLifecycleHelper;
import com.hyphenate.easeui.domain.ExpressionService;
import com.norlabex.weishuo.domain.TopService;
import com.norlabex.weishuo.ui.base.ReqestLogInterceptor;
import com.norlabex.weishuo.ui.base.ResponseLogInterceptor;
import com.norlabex.weishuo.ui.login.LoginActivity;
import com.norlabex.weishuo.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DemoApplication extends Application {

    public static Context applicationContext;
    private static DemoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are assigned before any helper init runs, so code reached during those
        // calls already sees non-null values.
        applicationContext = this;
        instance = this;

        //init demo helper
        DemoHelper.getInstance().init(applicationContext);
        TopService.init(this);
        ExpressionService.init(this);
        //滑动返回
        registerActivityLifecycleCallbacks(ActivityLifecycleHelper.build());

        // 每个请求带上 token；token 失效时退出登录并回到登录页
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new ReqestLogInterceptor())
                .addInterceptor(new ResponseLogInterceptor(msg -> new Handler(Looper.getMainLooper()).post(() -> {
                    DemoHelper.getInstance().logout(false, null);
                    ToastUtil.showToast(msg);
                    // NEW_TASK is required because the start comes from the application context,
                    // not an activity; CLEAR_TASK drops the existing back stack, so Back cannot
                    // return to screens of the ended session.
                    startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                })))
                .build();
        // Set last, after the client is fully built, so every OkHttpUtils request shares these
        // 10-second timeouts and both interceptors.
        OkHttpUtils.initClient(okHttpClient);
    }

    public static DemoApplication getInstance() {
        return instance;
    }
}
