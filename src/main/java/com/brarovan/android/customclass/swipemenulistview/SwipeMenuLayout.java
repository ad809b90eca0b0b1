/*
 * Builds a row from a content view and a menu: one button per menu item in a horizontal strip,
 * with the strip's width summed as the buttons are added, then the content and the strip stacked
 * in the frame. setOffset is the one place that moves both views, and open and close are its two
 * end points; the list drives it while swiping and when snapping.
 */
package com.brarovan.android.customclass.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's row view over a strip of menu buttons. Sliding the
 * row sideways by an offset uncovers that much of the strip (on the right when the direction is 1,
 * on the left when it is -1).
 */
class SwipeMenuLayout extends FrameLayout {
    private final View contentView;
    private final LinearLayout menuView;
    private final int direction;
    private int menuWidth = 0;
    private int offset = 0;

    SwipeMenuLayout(View contentView, final SwipeMenu menu, int direction, final SwipeMenuListView listView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.direction = direction;

        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleTypeface() != null) {
                button.setTypeface(item.getTitleTypeface());
            }
            button.setBackground(item.getBackground());
            button.setGravity(Gravity.CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClicked(SwipeMenuLayout.this, menu, index);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(item.getMarginLeft(), item.getMarginTop(), item.getMarginRight(), item.getMarginBottom());
            menuView.addView(button, params);
            // Margins count toward the width, e.g. two 100 px items with a 10 px left margin each
            // give 220.
            menuWidth += item.getWidth() + item.getMarginLeft() + item.getMarginRight();
        }

        ViewGroup.LayoutParams rowParams = contentView.getLayoutParams();
        // A positive fixed height from the content's own params is kept; match_parent,
        // wrap_content or no params fall back to wrapping the content.
        int height = rowParams != null && rowParams.height > 0 ? rowParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                direction > 0 ? Gravity.END : Gravity.START));
        // Starts closed, with the strip moved fully out and hidden.
        setOffset(0);
    }

    View getContentView() {
        return contentView;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getOffset() {
        return offset;
    }

    boolean isOpen() {
        // A row with no menu width is never open, even though its offset equals that width of 0.
        return menuWidth > 0 && offset == menuWidth;
    }

    /** Slides the row so that offset pixels of the menu show (0 closed, the menu width open). */
    void setOffset(int offset) {
        // Clamped to 0..menuWidth. E.g. width 200, direction 1, offset 50: the content moves 50 px
        // left and the strip, at the end edge, moves 150 px right, so its first 50 px show in the
        // gap.
        this.offset = Math.max(0, Math.min(menuWidth, offset));
        contentView.setTranslationX(-direction * this.offset);
        menuView.setTranslationX(direction * (menuWidth - this.offset));
        menuView.setVisibility(this.offset > 0 ? VISIBLE : INVISIBLE);
    }

    void open() {
        setOffset(menuWidth);
    }

    void close() {
        setOffset(0);
    }
}
