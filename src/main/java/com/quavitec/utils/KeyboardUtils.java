/*
 * Hides the soft keyboard for the window that holds a given view. A null view is ignored.
 */
package com.quavitec.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavitec.bzframeworkpublic.BaseApplication;

public class KeyboardUtils {

    /**
     * This is fetched once, when the class loads, from BaseApplication.getInstance(), so the
     * application must be available first.
     */
    private static InputMethodManager inputMethodManager = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

    /**
     * 隐藏软键盘
     *
     * @param view
     */
    public static void hideKeyboard(final View view) {
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
