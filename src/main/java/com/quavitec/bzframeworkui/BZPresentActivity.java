/*
 * Activity that forces the BZThemePresent style and plays the theme's window open and close
 * animations on entry and exit. It sets no layout and no custom view, so BaseActivity sets no
 * content view and screens come from fragments added to the content container.
 */
package com.quavitec.bzframeworkui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

/**
 * 界面朝上展示样式
 */
public class BZPresentActivity extends BaseActivity {

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // Applied with force true, so this style's values override those of the theme resource
        // being applied.
        theme.applyStyle(R.style.BZThemePresent_Light_NoActionBar, true);

        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.activityOpenEnterAnimation,
                android.R.attr.activityOpenExitAnimation
        });
        // A resource id of 0 means no animation for that side.
        overridePendingTransition(typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0));
        typedArray.recycle();

        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void finish() {
        // overridePendingTransition must come right after finish() to replace the exit animation.
        super.finish();

        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
        });
        overridePendingTransition(typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0));
        typedArray.recycle();
    }
}
