/*
 * Static helpers that make the status bar show dark icons or, failing that, a dimmed overlay.
 * applyStatusBarMode picks the path by API level. Above M it uses the platform light-status-bar
 * flag. From KitKat to M it tries two reflective vendor setters in turn, then falls back to a
 * transparent status bar with a black overlay view, and it returns which path took effect. The
 * reflective setters return false instead of throwing when the vendor classes or fields are
 * missing.
 */
package com.quavitec.bzframeworkui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    /**
     *
     * @param activity
     * @return 0:4.4以下 1:MIUI 2:Flyme 3:7.0及以上 4:其他
     */
    public static int applyStatusBarMode(Activity activity) {
        // Stays 0 below KitKat, where nothing is changed.
        int curApiLevel = 0;
        //判断是否 - 状态栏黑色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            curApiLevel = 4;
            // M itself is excluded here, so it goes through the reflective setters; the first of
            // them sets the light flag itself on M.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                //状态栏文字+图标->黑色
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                curApiLevel = 3;
            } else {
                boolean miuiStatusBar = setMiuiStatusBarDarkMode(activity.getWindow(), true);
                if (miuiStatusBar) {
                    curApiLevel = 1;
                } else {
                    boolean meizuStatusBar = setMeizuStatusBarDarkMode(activity.getWindow(), true);
                    if (meizuStatusBar) {
                        curApiLevel = 2;
                    } else {
                        // Last resort: alpha 70 of 255 gives a black overlay about 27% opaque.
                        setStatusBarAlpha(activity, 70);
                    }
                }
            }
        }
        return curApiLevel;
    }

    /**
     * 默认设置状态栏透明，并设置透明图
     *
     * @param alpha 0-255
     */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        } else {
            setTransparentStatusBar(activity);
            addStatusBarAlphaView(activity, alpha);
        }
    }

    /**
     * 实现状态栏与界面融为一体，取决于状态栏icon的颜色
     */
    @TargetApi(19)
    private static void setTransparentStatusBar(Activity activity) {
        // 5.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later draw the bar background themselves and make it transparent;
            // KitKat only has the translucent flag.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 4.4
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 添加一个修饰view
     */
    private static void addStatusBarAlphaView(Activity activity, int alpha) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // 已经添加过直接set一下
        if (viewGroup.getChildCount() > 1) {
            viewGroup.getChildAt(1).setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else {
            View statusBarView = createStatusBarView(activity, alpha);
            viewGroup.addView(statusBarView);
        }
    }

    private static View createStatusBarView(Activity activity, int alpha) {
        View frameView = new View(activity);
        // Full width, status bar height, black with the given alpha.
        frameView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        frameView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        return frameView;
    }

    private static int getStatusBarHeight(Context context) {
        // The height comes from the platform dimen resource status_bar_height, in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 设置miui系统状态栏是否为深色字体
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // Class.forName throws when the vendor class is absent, and the catch below turns
                // that into false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    return true;
                }
                // Below M, the dark flag is read from the vendor class and applied with
                // setExtraFlags(value, mask). Passing the flag as both arguments sets it, and
                // passing 0 clears it.
                int darkmodeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkmodeFlag, darkmodeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkmodeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置Flyme系统状态栏是否为深色字体
     *
     * @param window 设置
     * @param dark   是否为深色字体
     * @return 设置是否成功
     */
    public static boolean setMeizuStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up on WindowManager.LayoutParams; if either is missing,
                // the exception is swallowed and false is returned.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Only the dark-icon bit changes; e.g. flags 0b0100 with bit 0b0010 become
                    // 0b0110 when dark and stay 0b0100 when cleared.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the field alone does not apply it; setAttributes reapplies the changed
                // params to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
}
