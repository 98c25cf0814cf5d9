package com.quavitec.bzframeworkpublic.log;

/**
 * Log的等级
 */
@SuppressWarnings({"unused", "WeakerAccess"})
enum LogLevel {
    // 所有
    FULL,
    NONE,
}
