package com.quavitec.bzframeworkpublic;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * A single shared Toast is reused, so rapid calls replace the text instead of queuing toasts.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class ToastUtils {

    private static Toast toast;
    // Calls from other threads, text updates and show() are posted to the main looper, so the
    // public methods can be called from any thread.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /* Toast（短）*/
    public static void showShortToast(@StringRes final int res) {
        showToast(res, Toast.LENGTH_SHORT);
    }
    public static void showShortToast(final String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /* Toast（长）*/
    public static void showLongToast(final String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    private static void showToast(@StringRes int res, int duration) {
        // A call from another thread goes on as text, which the text overload hands to the main
        // looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            showToast(BaseApplication.getInstance().getString(res), duration);
            return;
        }
        if (toast == null) {
            // The application context is used, so this needs BaseApplication.onCreate to have run
            // in the main process.
            toast = Toast.makeText(BaseApplication.getInstance(), res, duration);
        } else {
            updateText(res);
        }
        showPendingToast();
    }

    private static void showToast(final String msg, final int duration) {
        // Null, blank, "null", "[]" and "{}" messages are silently skipped.
        if (EmptyUtils.hasEmptyValue(msg)) return;
        // A toast is made and changed on the main looper only, so calls from other threads are
        // handed to it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg, duration);
                }
            });
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.getInstance(), msg, duration);
        } else {
            updateText(msg);
        }
        showPendingToast();
    }

    private static void updateText(final @StringRes int res) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                toast.setText(res);
            }
        });
    }

    private static void updateText(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                toast.setText(msg);
            }
        });
    }

    private static void showPendingToast() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        });
    }
}
