package com.brarovan.android.customclass.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The menu items one row of a SwipeMenuListView shows when it is swiped open. */
public class SwipeMenu {
    private final Context context;
    private final int position;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    public Context getContext() {
        return context;
    }

    /** The adapter position of the row this menu belongs to. */
    public int getPosition() {
        return position;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
