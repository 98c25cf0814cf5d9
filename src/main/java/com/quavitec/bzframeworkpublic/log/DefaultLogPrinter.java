/*
 * Writes debug, info, warning and error messages to android.util.Log under one tag. Each message
 * is formatted with String.format only when arguments are given.
 */
package com.quavitec.bzframeworkpublic.log;

import android.util.Log;

/**
 * 默认打印：android.util.Log，有参数时才格式化
 */
class DefaultLogPrinter implements LogPrinter {

    private static final String TAG = "Logger";

    private static String format(String message, Object... args) {
        // Without arguments the message is logged as is, so a lone "%" in it does not cause a
        // format error.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    @Override
    public void printDebug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    @Override
    public void printError(Throwable ex, String message, Object... args) {
        // The throwable is passed to Log, which adds its stack trace.
        Log.e(TAG, format(message, args), ex);
    }

    @Override
    public void printWarning(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    @Override
    public void printInfo(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }
}
