package com.quavitec.utils;

public class DimensionUtils {

    /**
     * 按屏幕缩放比例(以1920为基准)转换为px
     * @param dpValue 设计尺寸
     * @return px
     */
    public static int dpToPx(float dpValue) {
        final float scale = ScreenInfo.getScale();
        return (int) (dpValue * scale + 0.5f);
    }
}
