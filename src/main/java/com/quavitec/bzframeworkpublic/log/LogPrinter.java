/*
 * Output contract that Logger forwards to after its debuggable check. printError takes an optional
 * Throwable, which Logger passes as null.
 */
package com.quavitec.bzframeworkpublic.log;

/**
 * Log 打印规则
 */
@SuppressWarnings({"unused", "WeakerAccess"})
interface LogPrinter {

    void printDebug(String message, Object... args);

    void printError(Throwable ex, String message, Object... args);

    void printWarning(String message, Object... args);

    void printInfo(String message, Object... args);
}
