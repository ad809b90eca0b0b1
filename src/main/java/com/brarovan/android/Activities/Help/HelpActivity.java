/*
 * Shows FAQ question and answer pairs in an expandable list, one group per question with its
 * answer as the single child. A signed-out user gets FAQs read from the local database, and
 * populateList runs at once. A signed-in user triggers a scheme-code request on FaqLoadTask, whose
 * result replaces faqItems before populateList rebuilds the adapter. faqItems is the state shared
 * between the loading paths and populateList.
 */
package com.brarovan.android.Activities.Help;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.SecurityQuestionEntry;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.AnnouncementExpandableAdapter;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class HelpActivity extends FingerprintActivity {

    /** Views */
    ExpandableListView faqListView = null;

    /** FAQs */
    List<String> groupTitles = null;
    /**
     * Keyed by question text. If two FAQs share a question, the second answer replaces the first
     * in the map while groupTitles keeps both entries.
     */
    private HashMap<String, List<String>> faqGroups = null;
    /**
     * A raw list; populateList casts every element to SecurityQuestionEntry.
     */
    ArrayList faqItems = null;
    AnnouncementExpandableAdapter adapter = null;

    /**
     * Load Faqs from the local database or from the service
     */
    public void loadFaqs() {
        // if user not logged in, load from database
        try {
            if(!getApp().isLoggedIn()) {
                // This signed-out path is synchronous, so the list is filled before onCreate
                // returns.
                faqItems = AppDatabase.getInstance(getApp()).loadFaqs();
                populateList();
            }else {
                BankingRequests service = getApp().getBankingRequests(false);
                // With no service, nothing is sent and no adapter is set, so the list stays empty.
                if (service != null) {
                    AccessChangeRequest serviceReq = new AccessChangeRequest();
                    serviceReq.setSchemeCode(ApiConfig.getSchemeCode());

                    new FaqLoadTask(service).execute(serviceReq);
                }
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }
    /**
     * Fills the expandable list view with the faqs
     */
    public void populateList() {
        // Places the group indicator at the right edge, from the right side minus 30sdp to the
        // width. For example, a list spanning 0 to 1080 with 30sdp at 90px gets bounds 990 and
        // 1080. A new listener is added on each populateList call.
        faqListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                faqListView.setIndicatorBounds(faqListView.getRight()-(int) getResources().getDimension(R.dimen._30sdp), faqListView.getWidth());
            }
        });
        // Fresh collections on each call, so repopulating does not add duplicate groups to the
        // earlier lists.
        groupTitles = new ArrayList<>();
        faqGroups = new HashMap<>();

        // A null faqItems leaves both collections empty, giving an empty adapter instead of an
        // exception.
        for(int i=0; faqItems != null && i<faqItems.size(); i++) {
            SecurityQuestionEntry item = (SecurityQuestionEntry)faqItems.get(i);
            groupTitles.add(item.getQuestionText());

            // add child to list
            List<String> childList = new ArrayList<>();
            childList.add(item.getAnswerText());
            // add child to group
            faqGroups.put(item.getQuestionText(), childList);
        }

        adapter = new AnnouncementExpandableAdapter(getApp(), groupTitles, faqGroups);
        faqListView.setAdapter(adapter);

        faqListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        faqListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        faqListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        // set header
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceHelper.getString(getResources(), R.string.MENU_HELP));

        // Must be looked up before loadFaqs, because the signed-out path calls populateList
        // straight away.
        faqListView = (ExpandableListView)findViewById(R.id.faqs_listview);

        loadFaqs();
    }

    //==========================================================
    //  REQUEST SUBMIT TASKS
    //==========================================================

    // fetch faqs
    private class FaqLoadTask extends AsyncTask<AccessChangeRequest, ApiResult, ApiResult> {
        BankingRequests service = null;
        public FaqLoadTask(BankingRequests svc) {
            // Progress is shown when the task is constructed on the UI thread, just before
            // execute, and is hidden in handleResponse.
            getApp().showProgress(HelpActivity.this);
            this.service = svc;
        }
        @Override
        protected ApiResult doInBackground(AccessChangeRequest... param) {
            return sendRequest(param);
        }
        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }
        @Override
        protected void onProgressUpdate(ApiResult... result) {
            handleProgress(result);
        }

        protected ApiResult sendRequest(AccessChangeRequest... param)
        {
            ApiResult response = null;
            try {
                // Runs on the background thread. A JSONException goes to the app's handler, and
                // the null result leaves faqItems unchanged.
                response = this.service.getSchemeFaq(param[0], getApp());
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return response;
        }
        protected void handleProgress(ApiResult... result)
        {

        }
        protected void handleResponse(ApiResult result)
        {
            // Only a successful result with items replaces faqItems. Any other outcome keeps the
            // previous value, which may still be null.
            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    faqItems = result.getItems();
                } else if (result.getCode() != null && !result.getCode().isEmpty()) {
                    AppUtils.showMessage(HelpActivity.this, result.getCode());
                }
            }
            else if (result != null) {
                String errorMsg = result.getMessage();
                String errorCode = "" + BankingRequests.sessionEndedCode;
            }
            getApp().hideProgress();

            // Runs after hiding progress whatever the outcome, so a failed load shows an empty
            // list or the items already held.
            populateList();
        }
    }
}
