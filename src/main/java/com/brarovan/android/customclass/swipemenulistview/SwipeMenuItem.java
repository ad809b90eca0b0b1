/*
 * Holds the settings of one swipe-menu button, which SwipeMenuLayout reads to build a TextView and
 * to add up the row's menu width. Every setting has a default, so an item only needs the setters
 * for what differs.
 */
package com.brarovan.android.customclass.swipemenulistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: its title, look and width in pixels. */
public class SwipeMenuItem {
    private final Context context;
    private String title = "";
    private int titleSize = 14;
    /**
     * Opaque white in ARGB.
     */
    private int titleColor = 0xFFFFFFFF;
    /**
     * Null leaves the button on the TextView's default typeface; only a non-null one is applied.
     */
    private Typeface titleTypeface = null;
    private Drawable background = null;
    /**
     * Pixels; left at 0 the button takes no width, and a row whose items and margins add up to 0
     * cannot be swiped.
     */
    private int width = 0;
    private int marginLeft, marginTop, marginRight, marginBottom;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleTypeface(Typeface typeface) {
        this.titleTypeface = typeface;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Pixels; left and right margins count toward the row's menu width, while top and bottom only
     * inset the button.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    int getMarginLeft() {
        return marginLeft;
    }

    int getMarginTop() {
        return marginTop;
    }

    int getMarginRight() {
        return marginRight;
    }

    int getMarginBottom() {
        return marginBottom;
    }
}
