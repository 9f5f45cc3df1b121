/*
 * Error logging helpers that tag each message with the caller's file name and line, found by
 * walking the current thread's stack.
 */
package com.norlabex.weishuo.utils;

import android.util.Log;

/**
 * 日志：标签为调用处的类名和行号
 */
public class LogUtil {

    public static void e(String msg) {
        // 0 为 getStackTrace，1、2 为 LogUtil 自己，3 为调用处
        e(msg, 3);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }

    /**
     * @param depth 调用栈中调用处的层数
     */
    public static void e(String msg, int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Depth is clamped only from above, so an oversized depth logs the outermost frame instead
        // of throwing. Tags look like Foo.java:42.
        StackTraceElement caller = stack[Math.min(depth, stack.length - 1)];
        Log.e(caller.getFileName() + ":" + caller.getLineNumber(), msg);
    }
}
