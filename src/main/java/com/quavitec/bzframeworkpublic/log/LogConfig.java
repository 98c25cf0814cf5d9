/*
 * Lazily created, process-wide logging settings read inside the log package: how many stack
 * methods to show, whether to show thread info, the level and a stack offset.
 */
package com.quavitec.bzframeworkpublic.log;

/**
 * Log 配置（单例）
 */
@SuppressWarnings({"unused", "WeakerAccess"})
class LogConfig {

    private static LogConfig instance;
    private int methodCount = 2;
    private boolean showThreadInfo = false;
    private LogLevel logLevel = LogLevel.FULL;
    private int stackOffset = 0;

    private LogConfig() {
        // no instance
    }

    // Creation is synchronized on the class, so threads racing on first use still share one
    // instance.
    static LogConfig getInstance() {
        synchronized (LogConfig.class) {
            if (instance == null) {
                instance = new LogConfig();
            }
            return instance;
        }
    }

    int getMethodCount() {
        return methodCount;
    }

    boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    LogLevel getLogLevel() {
        return logLevel;
    }

    int getStackOffset() {
        return stackOffset;
    }
}
