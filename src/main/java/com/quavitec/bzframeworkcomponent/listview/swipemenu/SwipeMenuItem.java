/*
 * Describes one swipe-menu button. It holds an icon, a title with its size and colour, a
 * background, and a width. Setters return the item, so one button can be built in a single chain.
 */
package com.quavitec.bzframeworkcomponent.listview.swipemenu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One swipe-menu button: icon and/or title on a background, its width in dp.
 */
public class SwipeMenuItem {

    private Drawable icon;
    private String title;
    /**
     * The default title size is 16.
     */
    private int titleSize = 16;
    /**
     * The title is white unless set otherwise.
     */
    private int titleColor = Color.WHITE;
    private Drawable background;
    /**
     * The default width is 80 dp.
     */
    private int width = 80;

    public Drawable getIcon() {
        return icon;
    }

    public SwipeMenuItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SwipeMenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public SwipeMenuItem setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public SwipeMenuItem setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public SwipeMenuItem setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }
}
