package com.quavitec.bzframeworkui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a page's app bar colour the status bar: the window lays out under a transparent status bar
 * and the top-level page's app bar is padded by the bar's height.
 */
public class SystemBarTint {

    private final Activity activity;

    public SystemBarTint(Activity activity) {
        this.activity = activity;
    }

    public void apply(BaseFragment fragment) {
        // Nested pages sit inside their parent's bar, which is already padded.
        if (fragment.getParentFragment() != null || fragment.getAppBarLayout() == null) return;
        Window window = activity.getWindow();
        // From Lollipop the window draws the bar's background, made transparent here; before that
        // the bar is made translucent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View decorView = window.getDecorView();
        // These flags let the content lay out under the status bar; existing flags are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the system dimension is not found, the padding is 0.
        int statusBarHeight = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        View appBar = fragment.getAppBarLayout();
        // The top padding is replaced, not added to, so calling this again does not grow the bar.
        appBar.setPadding(appBar.getPaddingLeft(), statusBarHeight, appBar.getPaddingRight(), appBar.getPaddingBottom());
    }
}
