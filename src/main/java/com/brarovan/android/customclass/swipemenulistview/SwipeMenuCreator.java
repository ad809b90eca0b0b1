package com.brarovan.android.customclass.swipemenulistview;

/** Builds the menu of one row of a SwipeMenuListView: adds the items the row offers. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
