// Stand-in for the auto-layout library's sizing helper: scales pixel sizes written for a design
// screen (manifest meta-data design_width / design_height, else the real screen) to this screen.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.quavitec.bzframeworkpublic.BaseApplication;

public final class AutoUtils {

    private AutoUtils() {
    }

    private static float ratio(boolean width) {
        Context context = BaseApplication.getInstance();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screen = width ? metrics.widthPixels : metrics.heightPixels;
        int design = 0;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) design = metaData.getInt(width ? "design_width" : "design_height");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Missing design sizes give ratio 1 here; the library instead throws, asking for both in
        // the manifest.
        return design > 0 ? (float) screen / design : 1f;
    }

    public static int getPercentWidthSize(int size) {
        return Math.round(size * ratio(true));
    }

    public static int getPercentHeightSize(int size) {
        return Math.round(size * ratio(false));
    }

    /** Scales the view's fixed width, height and margins. */
    public static void auto(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        if (params.width > 0) params.width = getPercentWidthSize(params.width);
        if (params.height > 0) params.height = getPercentHeightSize(params.height);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins(getPercentWidthSize(margins.leftMargin), getPercentHeightSize(margins.topMargin),
                    getPercentWidthSize(margins.rightMargin), getPercentHeightSize(margins.bottomMargin));
        }
        view.setLayoutParams(params);
    }

    public static void autoPadding(View view) {
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
    }
}
