/*
 * Shows a count on a rounded red background and places itself inside a FrameLayout over another
 * view. The constructor gives it FrameLayout params anchored to the top end corner. The gravity,
 * margin and size setters edit those params through badgeParams, and setTargetView moves the badge
 * into a FrameLayout it shares with the target.
 */
package com.brarovan.android.customclass.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// Small round counter laid over a target view (e.g. the number of unread announcements on a toolbar button).
public class BadgeView extends TextView {

    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int padding = dpToPx(3);
        setPadding(padding, 0, padding, 0);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dpToPx(20));
        background.setColor(Color.RED);
        setBackground(background);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Current params are reused when they are FrameLayout params, so earlier gravity, margin and
     * size changes add up. Any other kind is replaced with fresh top-end wrap-content params,
     * which drops earlier values.
     */
    private FrameLayout.LayoutParams badgeParams() {
        ViewGroup.LayoutParams current = getLayoutParams();
        if (current instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) current;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        setLayoutParams(params);
        return params;
    }

    public void setBadgeCount(int count) {
        // Any int is written as given, including 0 and negative numbers, and the badge stays
        // visible.
        setText(String.valueOf(count));
    }

    public void setBadgeColor(int color) {
        background.setColor(color);
        setBackground(background);
    }

    public void setBadgeTextColor(int color) {
        setTextColor(color);
    }

    // Text size in sp.
    public void setBadgeTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    // A Gravity value (e.g. Gravity.TOP | Gravity.RIGHT) placing the badge over the target.
    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = badgeParams();
        params.gravity = gravity;
        // Setting the params again applies the change in the next layout pass.
        setLayoutParams(params);
    }

    // Margins in dp.
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = badgeParams();
        // Values are in dp and converted here; 4dp is 8px at a density of 2.
        params.setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
        setLayoutParams(params);
    }

    // Width and height in dp.
    public void setBadgeSize(int width, int height) {
        FrameLayout.LayoutParams params = badgeParams();
        params.width = dpToPx(width);
        params.height = dpToPx(height);
        setLayoutParams(params);
    }

    // Lays the badge over the target: the target is wrapped in a FrameLayout that takes its place, unless its parent already is one.
    public void setTargetView(View target) {
        // Leaving any previous parent first lets the same badge move to another target, since a
        // view still attached to one parent cannot be added to another.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A target without a ViewGroup parent leaves the badge detached.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            // Added as the last child, the badge draws above the target and its siblings.
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target must leave its parent before the container can take it. The container gets
        // the target's index and layout params, so the surrounding layout is kept, and the target
        // then fills the container.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }
}
