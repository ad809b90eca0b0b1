/*
 * Lists announcements in an expandable list where each title is a group with its description as
 * the only child, and at most one group is open at a time. setupView builds the title list and the
 * title-to-description map from the app's filtered items. It then wires the adapter and the click
 * handlers and opens the first group. The expandedGroup field keeps the open position between
 * group clicks.
 */
package com.brarovan.android.announcements;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.brarovan.android.MobileHelpers.DataInfo.Announcement;
import com.brarovan.android.adapters.ExpandableListAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnnouncementsFragment extends BaseAccountFragment {
    Context context = null;
    View rootView = null;
    ExpandableListView listView = null;

    private HashMap<String, List<String>> childrenByGroup = null;
    List<String> groups = null;
    ExpandableListAdapter adapter = null;
    /**
     * Position of the currently open group; it starts at 0 to match the group that setupView
     * expands at its end.
     */
    int expandedGroup = 0;

    @Override
    protected void setupView(View v, Bundle savedInstanceState) {
        listView = (ExpandableListView) v.findViewById(R.id.ann_listview);
        // The indicator bounds need the measured width, which exists only after layout, so this
        // listener runs once and removes itself. It places the expand indicator in a strip at the
        // right end of the list, as wide as the _30sdp dimension.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove listener after the first layout
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Calculate width and set bounds
                listView.setIndicatorBounds(listView.getRight() - (int) getResources().getDimension(R.dimen._30sdp), listView.getWidth());
            }
        });

        groups = new ArrayList<String>();
        childrenByGroup = new HashMap<>();

        // Each item is cast to Announcement, so the filtered list must hold only announcements.
        // Titles are used as map keys, so when two items share a title both appear as groups but
        // the map keeps only the later description.
        for(int i=0; i< getApp().getAnnouncements().size();i++) {
            Announcement ann = (Announcement) getApp().getAnnouncements().get(i);
            groups.add(ann.getTitle());
            List<String> descList = new ArrayList<String>();
            descList.add(ann.getAnnouncementDescription());
            childrenByGroup.put(ann.getTitle(), descList);
        }

        adapter = new ExpandableListAdapter(getActivity(), groups, (HashMap<String, List<String>>) childrenByGroup);

        listView.setAdapter(adapter);
        // The expand and collapse listeners are empty; group clicks are handled below.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Returns true so the list's default toggle never runs and this handler decides
        // everything. For example, with group 0 open, a click on 2 collapses 0, expands 2 and
        // stores 2. A second click on 2 finds it already open and leaves it, so tapping an open
        // group never closes it.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                if(groupPosition != expandedGroup) {
                    parent.collapseGroup(expandedGroup);
                }

                if(!parent.isGroupExpanded(groupPosition)) {
                    parent.expandGroup(groupPosition);
                    expandedGroup = groupPosition;

                }

                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Returning false leaves child clicks to the default handling.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                return false;
            }
        });

        // Opens the group at expandedGroup, which is the first group at this point, after the
        // adapter is set.
        listView.expandGroup(expandedGroup);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_announcement, container, false);
        return rootView;
    }
}
