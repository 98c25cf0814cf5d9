/*
 * Builds view styling objects in code: rounded GradientDrawables with an optional border, text
 * ColorStateLists and background StateListDrawables. The two public setters build the matching
 * selector and apply it to the given view. In both selectors Android uses the first entry whose
 * state set matches the view's current states. The order of entries therefore decides the result:
 * specific entries go first, and an empty state set goes last as the fallback.
 */
package com.quavitec.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DrawableUtils {

    @NonNull
    public static GradientDrawable createRoundedDrawable(int fillColor, float radius) {
        // The stroke color 0 is fully transparent, so the drawable shows no border.
        return createRoundedDrawable(fillColor, radius, 0, 0);
    }

    @NonNull
    public static GradientDrawable createRoundedDrawable(int fillColor, float radius, @ColorInt int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static void setTextColorStates(TextView textView, @ColorInt int normal, @ColorInt int pressed, @ColorInt int focused, @ColorInt int disabled) {
        textView.setTextColor(createColorStateList(normal, pressed, focused, disabled));
    }

    private static ColorStateList createColorStateList(@ColorInt int normal, @ColorInt int pressed, @ColorInt int focused, @ColorInt int disabled) {
        List<Integer> colors = new ArrayList<>();
        List<int[]> stateSet = new ArrayList<>();
        // possibleColors[i] is the color that switch case i adds. The index pairs each color with
        // its state set, so the array and the cases must be reordered together.
        int[] possibleColors = new int[]{pressed, focused, normal, focused, disabled, normal};//按stateSet生成的int[]依次排列&&顺序不可随意改变
        for (int i = 0, m = possibleColors.length; i < m; i++) {
            // A fully transparent value, such as 0 or 1, stands for no color and is skipped;
            // translucent colors are kept.
            if (Color.alpha(possibleColors[i]) == 0)
                continue;
            // Example: pressed is transparent, and normal, focused and disabled are opaque black,
            // blue and gray. Entries 1 to 5 are kept, giving enabled and focused blue, enabled
            // black, focused blue, not enabled gray, and black for any other state.
            switch (i) {
                case 0:
                    colors.add(pressed);
                    stateSet.add(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                    break;
                case 1:
                    colors.add(focused);
                    stateSet.add(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled});
                    break;
                case 2:
                    colors.add(normal);
                    stateSet.add(new int[]{android.R.attr.state_enabled});
                    break;
                case 3:
                    colors.add(focused);
                    stateSet.add(new int[]{android.R.attr.state_focused});
                    break;
                case 4:
                    colors.add(disabled);
                    // A negated attribute means that state must be absent, so this entry matches
                    // disabled views.
                    stateSet.add(new int[]{-android.R.attr.state_enabled});
                    break;
                case 5:
                    colors.add(normal);
                    // An empty state set matches every view. It must stay last, and it is left out
                    // when normal is transparent.
                    stateSet.add(new int[0]);
                    break;
            }
        }

        // When every color is transparent, both arrays end up empty.
        int[][] mStateSet = new int[stateSet.size()][];//a colorstate can have many statesets
        stateSet.toArray(mStateSet);

        Integer[] mColors = new Integer[colors.size()];
        colors.toArray(mColors);

        // The ColorStateList constructor takes an int[], so the boxed colors are passed through
        // ArrayUtils.toIntArray.
        return new ColorStateList(mStateSet, ArrayUtils.toIntArray(mColors));
    }

    public static void setBackgroundStates(View view, Drawable defaultDrawable, Drawable pressedDrawable, Drawable focusedDrawable, Drawable windowFocusDrawable) {
        ViewCompat.setBackground(view, createStateListDrawable(defaultDrawable, pressedDrawable, focusedDrawable, windowFocusDrawable));
    }

    /**
     * 创建StateListDrawable
     *
     * @param defaultDrawable
     * @param pressedDrawable
     * @param focusedDrawable
     * @param windowFocusDrawable
     */
    private static StateListDrawable createStateListDrawable(Drawable defaultDrawable, Drawable pressedDrawable, Drawable focusedDrawable, Drawable windowFocusDrawable) {
        StateListDrawable mSldBgUnsend = new StateListDrawable();
        // Entries below read this array by index, so its order and those indices must change
        // together.
        int[] states = new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled,
                android.R.attr.state_enabled,
                android.R.attr.state_focused,
                android.R.attr.state_window_focused,
                android.R.attr.state_enabled,
                android.R.attr.state_focused,
        };
        mSldBgUnsend.addState(new int[]{states[0], states[1]}, pressedDrawable);
        mSldBgUnsend.addState(new int[]{states[2], states[3]}, focusedDrawable);
        // This enabled-only entry sits third, so an enabled view that is neither pressed nor
        // focused always shows defaultDrawable. windowFocusDrawable is reached only by a view that
        // is not enabled and not focused, in a focused window.
        mSldBgUnsend.addState(new int[]{states[5]}, defaultDrawable);
        mSldBgUnsend.addState(new int[]{states[6]}, focusedDrawable);
        mSldBgUnsend.addState(new int[]{states[4]}, windowFocusDrawable);
        mSldBgUnsend.addState(new int[]{}, defaultDrawable);
        return mSldBgUnsend;
    }
}
