package com.brarovan.android.customclass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The contact picker's list: a ListView whose fast-scroll index is taken from the adapter's
 * sections (ContactSectionAdapter is a SectionIndexer over the letters "#A-Z").
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
