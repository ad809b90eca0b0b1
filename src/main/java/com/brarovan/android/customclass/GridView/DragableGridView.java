package com.brarovan.android.customclass.GridView;

import android.content.Context;
import android.util.AttributeSet;

import com.brarovan.android.customclass.ExpandableHeightGridView;


// Grid of the favourite menu items: a full-height grid (setExpanded); items are moved by tapping, not dragging.
public class DragableGridView extends ExpandableHeightGridView {

    public DragableGridView(Context context) {
        super(context);
    }

    public DragableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
