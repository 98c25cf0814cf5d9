package com.quavitec.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;

/**
 * Runs posted work and delivers task results on the main looper.
 */
public class MainThreadHandler extends Handler {

    private static final MainThreadHandler mainHandler = new MainThreadHandler(
            Looper.getMainLooper());

    private MainThreadHandler(Looper looper) {
        super(looper);
    }

    public static void postDelayed(Runnable runnable, int delay) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, (long) delay);
        }
    }

    public static void removeCallback(Runnable runnable) {
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Messages whose obj is not a Task are ignored, and subclasses must call super to keep that
     * dispatch.
     */
    @CallSuper
    @Override
    public void handleMessage(Message message) {
        if (message.obj instanceof Task) {
            dispatch(message, (Task) message.obj);
        }
    }

    /**
     * Dispachching task execution result for main thread.
     *
     * @param message
     * @param task
     */
    private void dispatch(Message message, Task task) {
        // The callback receives the task's code and the message's what value. A task with no
        // callback is dropped.
        Task.Callback callback = callbackOf(task);
        if (callback != null) {
            callback.onTaskResult(task, codeOf(task), message.what);
        }
    }

    private int codeOf(Task task) {
        return task.getCode();
    }

    /**
     * Obtains the callback of the task.
     *
     * @param task
     * @return
     */
    private Task.Callback callbackOf(Task task) {
        return task.getCallback();
    }

    /**
     * A task holding a result code and its callback.<br>
     *
     */
    public static class Task {

        private int code;
        private Callback callback;

        public int getCode() {
            return code;
        }

        public Task.Callback getCallback() {
            return callback;
        }

        /**
         * The interface for users to fetch the task execution result.
         *
         */
        public interface Callback {
            public void onTaskResult(Task task, int code, int what);
        }
    }
}
