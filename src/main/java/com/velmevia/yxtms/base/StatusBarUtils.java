/*
 * Sets dark status bar icons across Android versions and vendor builds. On API 23 and above it
 * uses the standard light-status-bar flag. From API 19 to 22 it tries the MiuiWindowManager flag,
 * then meizuFlags, both by reflection. If neither works, it makes the status bar translucent over
 * a semi-transparent black view. Below API 19 nothing changes and 0 is returned.
 */
package com.velmevia.yxtms.base;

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

public class StatusBarUtils {
    /**
     * 设置状态栏模式（黑色或白色）,0-未设置，1-小米系统，2-魅族系统，3-6.0以上系统, 4-6.0以下其他手机
     *
     * @param activity 上下文
     */
    public static int setStatusBarMode(Activity activity) {
        int darkMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();//获取DecorView实例
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark icons. This call replaces any
                // visibility flags that were set before.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//在布局中展开图片，并处于系统状态栏下面
                darkMode = 3;
            } else {
                // Each vendor setter returns false when its reflective members are absent, and
                // that failure is how the build is detected. The first success stops the chain.
                boolean setDarkModeSuccess = setMiuiDarkMode(activity.getWindow(), true);
                if (!setDarkModeSuccess) {
                    //非MIUI
                    boolean meizu = setMeizuDarkMode(activity.getWindow(), true);
                    if (meizu) {
                        darkMode = 2;
                    } else {
                        // Example: alpha 70 gives Color.argb(70, 0, 0, 0), which is black at
                        // 70/255, about 27% opacity.
                        setStatusBarAlpha(activity, 70);
                        darkMode = 4;
                    }
                } else {
                    darkMode = 1;
                }
            }
        }

        return darkMode;
    }

    /**
     * 设置状态栏透明度
     *
     * @param activity 上下文
     * @param alpha    0-255,0完全透明，255完全不透明
     */
    @SuppressWarnings("SameParameterValue")
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity);
            setStatusBarColorView(activity, alpha);
        }
    }

    /**
     * 使状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // From API 21 the window draws the bar background itself and the color is set to
        // transparent. On API 19 and 20 the translucent-status flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 添加颜色view，并根据alpha对状态栏颜色进行处理
     */
    private static void setStatusBarColorView(Activity activity, int alpha) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first call adds the overlay as the content's second child. Later calls find a child
        // at index 1 and only recolor it, so overlays never stack. The content must not already
        // have a second child of its own.
        if (viewGroup.getChildCount() > 1) {
            View view = viewGroup.getChildAt(1);
            //调整颜色
            view.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else {
            //添加颜色系统
            View statusBarView = createStatusBarView(activity, alpha);
            viewGroup.addView(statusBarView);
        }
    }

    /**
     * 设置状态栏颜色
     */
    private static View createStatusBarView(Activity activity, int alpha) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        return statusBarView;
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen status_bar_height by name, since it is not a public resource
        // constant, and reads it in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * 设置MIUI透明状态栏（API小于23）
     *
     * @param window
     * @param darkMode 是否深色
     */
    public static boolean setMiuiDarkMode(Window window, boolean darkMode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The flag value is read from the class instead of being written in the code. If
                // the class, the field or setExtraFlags is missing, the catch returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. Passing the flag as both sets it, and
                // passing 0 with the flag as mask clears only that bit.
                if (darkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格,可以用来判断是否为Flyme用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return {boolean} 成功执行返回true
     */
    public static boolean setMeizuDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null target. meizuFlags is
                // read from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Example: for value 0b0101 and bit 0b0010, dark gives 0b0111 and light gives
                // 0b0101; all other bits are kept.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }
}
