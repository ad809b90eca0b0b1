/*
 * Shows frequently asked questions as an expandable list, with each question as a group and its
 * answer as the single child. setupView finds the list and calls onSelectionStarted. A logged-out
 * user gets entries from the local AppDatabase straight away, while a logged-in user gets them
 * from FaqLoadTask, which fetches on a background thread and handles the result on the UI thread.
 * Both paths end in applyMenuTarget, which turns the shared items field into titles and a
 * title-to-answer map, binds AnnouncementExpandableAdapter, and installs click handling that opens
 * one group at a time, tracked in expandedGroup.
 */
package com.brarovan.android.faqs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.SecurityQuestionEntry;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.adapters.AnnouncementExpandableAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FaqsFragment extends BaseAccountFragment {

    Context context = null;
    View rootView = null;
    ExpandableListView listView = null;//expandable list view declaration
    List<String> groupTitles = null;
    /**
     * An untyped list, because applyMenuTarget casts each element to SecurityQuestionEntry.
     */
    ArrayList items = null;//bind the list
    AnnouncementExpandableAdapter adapter =  null;//declare adapter
    /**
     * Keyed by question text, so two entries with the same question keep only the later answer,
     * while the title list still holds both.
     */
    private HashMap<String, List<String>> answers;
    /**
     * Index of the group the click handler last opened; it starts at 0, so the first question
     * opens when the list is first filled.
     */
    int expandedGroup = 0;

    public FaqsFragment() {
        // Required empty public constructor
    }

    public void onSelectionStarted() {
        try {

            // Without a login the cached FAQs are loaded and shown in the same call, with no
            // background task.
            if (!getApp().isLoggedIn()) {
                this.items = AppDatabase.getInstance(getApp()).loadFaqs();
                applyMenuTarget();
            }
            else {
                // When no service is returned, no task starts and the list gets no adapter from
                // this call.
                BankingRequests service = getApp().getBankingRequests(true);
                if (service != null) {
                    AccessChangeRequest req = new AccessChangeRequest();
                    // The request carries only the scheme code.
                    req.setSchemeCode(ApiConfig.getSchemeCode());
                    new FaqLoadTask(service).execute(req);
                }
            }
        }
        catch (ServiceException ce) {
            // A service failure is reported to the user, and a session failure hands control to
            // the app's session-expiry handling.
            AppUtils.showMessage(getApp().getHomeActivity(), ce.getMessage());
        }
        catch (SessionException se) {
            getApp().onSessionExpired();
        }
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        listView = (ExpandableListView)view.findViewById(R.id.faqs_listview);// instantiation of expandable list view
        // Called after listView is assigned, because applyMenuTarget uses it on both load paths.
        onSelectionStarted();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_faqs, container, false);
        return rootView;
    }

    private class FaqLoadTask extends AsyncTask<AccessChangeRequest, ApiResult, ApiResult> {

        BankingRequests service = null;

        public FaqLoadTask(BankingRequests service) {

            // Progress appears when the task is constructed, before execute, and handleResult
            // hides it whatever the outcome.
            getApp().showProgress((Context)getApp().getHomeActivity());
            this.service = service;
        }

        protected ApiResult doInBackground(AccessChangeRequest... params) {

            return fetchFaqs(params);//Background thread task
        }

        protected ApiResult fetchFaqs(AccessChangeRequest params[]) {

            ApiResult result = null;
            try {
                AccessChangeRequest request = params[0];
                // On a JSONException the app handles the error and null is returned, which
                // handleResult treats as a failure.
                result = this.service.getSchemeFaq(request, getApp());
            }
            catch (JSONException jsonError) {
                getApp().handleException(jsonError);
            }

            return result;
        }

        protected void onPostExecute(ApiResult result) {

            handleResult(result);
        }

        protected void handleResult(ApiResult result) {

            // On success with items the list is replaced. On success without items, a non-empty
            // code is shown as a message and the earlier items are kept. On failure, a message
            // equal to the session-ended code, converted to text by the "" + concatenation,
            // triggers session expiry.
            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    items = result.getItems();
                }
                else if (result.getCode()!= null && !result.getCode().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            }
            else {
                if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            // The list is rebuilt after every outcome, so a failed fetch still shows the earlier
            // or an empty list.
            getApp().hideProgress();
            applyMenuTarget();
        }

        protected void onProgressUpdate(ApiResult[] results) {

            publishResult(results);
        }

        /**
         * Does nothing, since progress values are only received through publishProgress.
         */
        protected void publishResult(ApiResult results[]) {

        }
    }

    public void applyMenuTarget() {

        // A null list becomes empty, so the loop and the adapter below still work and the list
        // shows no groups.
        if (items == null) {
            items = new ArrayList<>();
        }
        // The indicator waits for layout because the list's position and width are zero before
        // then, and the listener removes itself so it runs once. For example, with a right edge of
        // 1080 and an indicator dimension of 90, the bounds become 990 to the list width.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = listView.getRight();
                int indicatorWidth = (int) getResources().getDimension(R.dimen._30sdp);
                listView.setIndicatorBounds(width - indicatorWidth, listView.getWidth());
            }
        });

        groupTitles = new ArrayList<>();
        answers = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            SecurityQuestionEntry item = (SecurityQuestionEntry) items.get(i);
            groupTitles.add(item.getQuestionText());
            List<String> ans = new ArrayList<>();
            // replace the scheme placeholders in the answer text
            String answer = item.getAnswerText().replace("#scheme#", ApiConfig.getProductCode()).replace("#SCHEME#", ApiConfig.getProductCode()).replace("#Scheme#", ApiConfig.getProductCode());
            ans.add(answer);
            answers.put(item.getQuestionText(), ans);
        }
        adapter = new AnnouncementExpandableAdapter(getApp(), groupTitles, answers);
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                Log.e("onGroupExpand", "" + groupPosition);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

                Log.e("onGroupCollapse", "" + groupPosition);
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Example: with group 0 open, a tap on group 2 collapses 0, expands 2 and records
                // 2. A second tap on group 2 changes nothing, because returning true stops the
                // default toggle, so an open group cannot be closed by tapping it.
                if (groupPosition != expandedGroup)
                    parent.collapseGroup(expandedGroup);
                if (!parent.isGroupExpanded(groupPosition)) {
                    parent.expandGroup(groupPosition);
                    expandedGroup = groupPosition;
                }
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });

        // Reopens the remembered group (0 on first load, otherwise the last one tapped) only when
        // there is data to show.
        if (groupTitles.size()>0 &&answers.size()>0) {
            listView.expandGroup(expandedGroup);
        }
    }
}
