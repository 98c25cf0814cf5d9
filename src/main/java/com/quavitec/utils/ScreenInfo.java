/*
 * Reads the display metrics once, in the constructor of the eagerly created instance, when the
 * class loads. The constructor is the only code that assigns these fields, so they keep the values
 * from the display at that moment. scale maps sizes designed for a 1920-pixel screen and is used
 * by scaleSize and DimensionUtils. dpToPx uses the system density instead.
 */
package com.quavitec.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.log.Logger;

public class ScreenInfo {
    private static int width, height;
    private static float density, scaledDensity, scale;
    private static int densityDpi;

    /**
     * 屏幕信息<br>
     * 动态密度{@link #density}: 设备的物理尺寸上实际的像素点数量，dpi越大，像素越多
     */
    //应用一加载就尽早初始化
    private static final ScreenInfo instance = new ScreenInfo();

    private ScreenInfo() {
        WindowManager windowManager = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;

        // Examples: a 1080x1920 screen gives scale 1.0. A 720x1280 screen gives 1280/1920, about
        // 0.667, so scaleSize(30) returns 20.
        scale = (width > height ? width : height) / 1920f;
        Logger.debug("Width:" + width + "\tHeight:" + height + "\tDensity:" + density + "\tScale:" + scale + "\tScaleDensity:" + scaledDensity);
    }

    /**
     * @return the width
     */
    public static int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public static int getHeight() {
        return height;
    }

    /**
     * @return the scale
     */
    public static float getScale() {
        return scale;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    /** A size designed for a 1920-pixel screen, scaled to this one. */
    public static float scaleSize(float size) {
        return size * scale;
    }

    public static float dpToPx(float dp) {
        // The 0.5 only rounds once a caller casts to int. For example, dp 3 at density 1.5 gives
        // 5.0 and casts to 5, rather than 4.5 truncating to 4.
        return dp * density + 0.5f;
    }
}
