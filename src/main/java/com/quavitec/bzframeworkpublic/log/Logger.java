/*
 * Static logging front end that drops every call unless BaseApplication reports a debuggable
 * build; otherwise it hands the message and arguments unchanged to one shared DefaultLogPrinter.
 * The flag is false until the main process's onCreate sets it, so calls made earlier, or in other
 * processes, print nothing.
 */
package com.quavitec.bzframeworkpublic.log;

import android.support.annotation.NonNull;

import com.quavitec.bzframeworkpublic.BaseApplication;

/**
 * <p>仅在调试模式下打印，可直接使用{@link Logger}</p>
 * Logger.debug()/Logger.error()/Logger.warn()/Logger.info()
 */
@SuppressWarnings("ALL")
public final class Logger {

    private static final LogPrinter printer = new DefaultLogPrinter();

    private Logger() {

    }

    public static void debug(@NonNull String message, Object... args) {
        if (BaseApplication.isDebuggable()) {
            printer.printDebug(message, args);
        }
    }

    public static void error(@NonNull String message, Object... args) {
        if (BaseApplication.isDebuggable()) {
            printer.printError(null, message, args);
        }
    }

    public static void warn(@NonNull String message, Object... args) {
        if (BaseApplication.isDebuggable()) {
            printer.printWarning(message, args);
        }
    }

    public static void info(@NonNull String message, Object... args) {
        if (BaseApplication.isDebuggable()) {
            printer.printInfo(message, args);
        }
    }

}
