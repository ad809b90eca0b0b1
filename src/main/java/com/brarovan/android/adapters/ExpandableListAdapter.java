/*
 * Feeds an expandable list of numbered headers, each of which opens to HTML-formatted text items.
 * Group positions index the headers list, and each header string is the key that fetches its child
 * list from the map, so every header needs an entry there. Both row kinds reuse convertView when
 * one is given and restyle the title view on every bind.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private List<String> headers; // header titles
    /**
     * Keyed by header text, so two equal headers share one child list; a header with no entry
     * yields null, and getChild or getChildrenCount then throws a NullPointerException.
     */
    private HashMap<String, List<String>> children; // child data in format of header title, child title

    public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children)
    {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon)
    {
        return this.children.get(this.headers.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are just positions within the group, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the item root's layout params are not resolved against
            // the list.
            convertView = infalInflater.inflate(R.layout.announcement_item_detail, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.ann_item_title);

        // Child text is parsed as HTML, so tags in it are rendered as formatting rather than shown
        // literally.
        txtListChild.setText(Html.fromHtml(childText));

        txtListChild.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        txtListChild.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return this.children.get(this.headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this.headers.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return this.headers.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.announcement_item_header, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.ann_item_title);
        lblListHeader.setTypeface(AppUtils.getFont(context.getAssets(), true));
        lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        lblListHeader.setTextColor(context.getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        // Headers are numbered from one: position 0 with the title "Fees" shows as "1. Fees".
        lblListHeader.setText((groupPosition + 1) + ". " + headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // False tells the list that ids may change when the data changes, which matches the
        // position-based ids from getGroupId and getChildId.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child row can be selected; no item is excluded.
        return true;
    }
}
