package com.brarovan.android.customclass.GridView;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

// Base adapter for the menu grids: keeps the item list; subclasses only supply getView.
public abstract class GridBaseAdapter extends BaseAdapter {

    protected Context baseContext;
    private List<?> data = new ArrayList<Object>();

    public GridBaseAdapter(Context context) {
        this.baseContext = context;
    }

    public void setData(List<?> data) {
        this.data = data != null ? data : new ArrayList<Object>();
    }

    public List<?> getData() {
        return data;
    }

    // Replaces the items and refreshes the grid.
    public void setItems(List<?> items) {
        setData(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
