/*
 * Feeds an expandable list of announcements in which each group is a numbered header string and
 * its children are HTML snippets stored under that header in a map. A group position indexes the
 * headers list, and a child position then indexes the list the map holds for that header. Both row
 * kinds inflate their layout only when no recycled view is passed, then restyle and refill the
 * shared title text view on every call.
 */
package com.brarovan.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.commons.LinkMovementHelper;
import com.brarovan.smartcash.R;

import java.util.HashMap;
import java.util.List;

public class AnnouncementExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Keyed by the exact strings in headers; a header with no key makes get return null, so
	 * getChild and getChildrenCount throw for that group.
	 */
	private HashMap<String, List<String>> childrenByHeader;
	private List<String> headers;
	private ContisMobileApp context;

	public AnnouncementExpandableAdapter(ContisMobileApp context, List<String> headers, HashMap<String, List<String>> childrenByHeader) {
		this.context = context;
		this.headers = headers;
		this.childrenByHeader = childrenByHeader;
	}

	public Object getChild(int groupPosition, int childPosititon) {
		return childrenByHeader.get(headers.get(groupPosition)).get(childPosititon);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final String childText = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.announcement_item_detail, null);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.ann_item_title);
		// Child text is parsed as HTML, so markup such as bold or anchor tags renders as spans;
		// the SPANNABLE buffer keeps those spans available to the link handling set next.
		txtListChild.setText(Html.fromHtml(childText), TextView.BufferType.SPANNABLE);

		txtListChild.setAutoLinkMask(Linkify.ALL);
		// The movement method from LinkMovementHelper is what lets taps on link spans reach their
		// targets.
		txtListChild.setMovementMethod(LinkMovementHelper.getMovementMethod(context));
		txtListChild.setLinksClickable(true);

		txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		txtListChild.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return childrenByHeader.get(headers.get(groupPosition)).size();
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Object getGroup(final int groupPosition) {
		return headers.get(groupPosition);
	}

	public int getGroupCount() {
		return headers.size();
	}

	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
		// to match rows across data changes.
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.announcement_item_header, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.ann_item_title);
		lblListHeader.setTypeface(AppUtils.getFont(context.getAssets(), true));

		lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		lblListHeader.setTextColor(context.getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
		// Numbering is 1-based: group 0 titled Fees shows as "1. Fees".
		lblListHeader.setText((groupPosition + 1) + ". " + headerTitle);
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

}
