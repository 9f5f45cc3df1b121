/*
 * Holds a newest-first list of expression URLs and a single lazily built caching HTTP proxy from
 * the videocache library. init must be called with the Application before getInstance, which
 * throws otherwise. The proxy is built from that stored Application.
 */
package com.hyphenate.easeui.domain;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.hyphenate.easeui.widget.MyFileNameGenerator;

import java.util.ArrayList;
import java.util.List;

public class ExpressionService {
    private List<String> expressionEntities = new ArrayList<>();
    private HttpProxyCacheServer proxy;
    private static Application mContext;

    private static volatile ExpressionService singleton;

    private ExpressionService() {

    }

    public static ExpressionService getInstance() {
        // Checked on every call, before the singleton is created, so a missing init fails at the
        // first access instead of later inside newProxy.
        testInitialize();
        if (singleton == null) {
            synchronized (ExpressionService.class) {
                if (singleton == null) {
                    singleton = new ExpressionService();
                }
            }
        }
        return singleton;
    }

    public static void init(Application applicationContext) {
        mContext = applicationContext;
    }

    private static void testInitialize() {
        if (mContext == null) {
            // Thrown as an Error rather than an Exception.
            throw new ExceptionInInitializerError("\u8bf7\u5148\u5728\u5168\u5c40Application\u4e2d\u8c03\u7528 UserService.init() \u521d\u59cb\u5316\uff01");
        }
    }

    public void setExpressionList(List<String> list) {
        if (list != null) {
            expressionEntities = list;
        }
    }

    public List<String> getExpressionList() {
        return expressionEntities;
    }

    public void addExpression(String url) {
        if (expressionEntities != null) {
            // Inserts at index 0, so the newest URL comes first; duplicates are not checked.
            expressionEntities.add(0, url);
        }
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // Relies on the singleton created by getInstance and builds the proxy once, on first use;
        // the context argument is not read, and newProxy uses the stored Application instead.
        if (singleton.proxy == null) {
            singleton.proxy = singleton.newProxy();
        }
        return singleton.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The limit is 1024*1024*1024 = 1,073,741,824 bytes, which still fits in an int.
        return new HttpProxyCacheServer.Builder(mContext)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .fileNameGenerator(new MyFileNameGenerator())//自定义缓存文件名
                .build();
    }
}
