/*
 * Loads loyalty retailers from the banking service and shows them in a grid, or shows a no-rewards
 * label when none come back. loadData calls onSelectionStarted, which resets the rewards list,
 * builds a SchemeCodeInfo from the configured scheme code and starts RewardsLoadTask. The task's
 * constructor shows a progress indicator on the calling thread, and doInBackground calls
 * getLoyaltyRetailers off the main thread. onPostExecute then picks which view to show and hides
 * the progress. onCreateView must have run first, because the task writes to lblNoRewards and
 * rewardsGrid, which onCreateView sets up.
 */
package com.brarovan.android.rewards;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.SchemeCodeInfo;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.RewardAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ExpandableHeightGridView;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class RewardsFragment extends BaseAccountFragment {
    Context context = null;
    View view = null;
    TextView lblNoRewards;

    ExpandableHeightGridView rewardsGrid = null;
    /**
     * Raw list shared between onSelectionStarted, which resets it to empty before each load, and
     * the task, which replaces it with the service's items on success; it is handed straight to
     * RewardAdapter.
     */
    ArrayList rewards = null;


    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // Every load goes through onSelectionStarted, so each reload starts from an empty rewards
        // list.
        onSelectionStarted();
    }

    public void onSelectionStarted() {
        try{
            rewards = new ArrayList();
            // When getBankingRequests returns null, nothing is started, so neither the progress
            // indicator nor the grid changes.
            BankingRequests request = getApp().getBankingRequests(false);
            if(request != null){
                SchemeCodeInfo info = new SchemeCodeInfo();
                info.setSchemeCode(ApiConfig.getSchemeCode());
                // Constructing the task shows the progress indicator here, on the caller's thread,
                // before execute hands the info to doInBackground.
                new RewardsFragment.RewardsLoadTask(request).execute(info);
                hideKeyboard();
            }
        }
        catch (ServiceException svcEx){
            // ServiceException text is shown as it stands, while a SessionException goes to the
            // app's session-expired handling instead of a message.
            AppUtils.showMessage(getApp().getHomeActivity(),svcEx.getMessage());
        }
        catch (SessionException exp) {
            getApp().onSessionExpired();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on a non-null container to take the context from.
        context = container.getContext();
        view = inflater.inflate(R.layout.fragment_rewards, container, false);

        lblNoRewards = (TextView) view.findViewById(R.id.reword_lblNoRewards);
        lblNoRewards.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        lblNoRewards.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
        lblNoRewards.setText(ResourceHelper.getString(getResources(), R.string.REWARDS_ERR_NO_REWARDS));
        // Stays hidden until showRewards finds nothing to show.
        lblNoRewards.setVisibility(View.GONE);

        rewardsGrid = (ExpandableHeightGridView) view.findViewById(R.id.reword_lstRewords);
        rewardsGrid.setExpanded(false);

        return view;
    }

    /**
     * Takes SchemeCodeInfo in and gives an ApiResult back; nothing here calls publishProgress, so
     * onProgress is not reached from this class.
     */
    private class RewardsLoadTask extends AsyncTask<SchemeCodeInfo, ApiResult, ApiResult> {
        BankingRequests request = null;
        public RewardsLoadTask(BankingRequests request){
            getApp().showProgress(getApp().getHomeActivity());
            this.request = request;
        }
        
        @Override
        protected ApiResult doInBackground(SchemeCodeInfo... params) {
            return fetchRewards(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            showRewards(result);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            onProgress(values);

        }

        /**
         * Uses only the first SchemeCodeInfo. A JSONException is passed to the app's handler and
         * yields null, which showRewards treats like a failed call.
         */
        protected ApiResult fetchRewards(SchemeCodeInfo... params){
            ApiResult refRes = null;
            try{
                refRes = this.request.getLoyaltyRetailers(params[0]);
            }
            catch(JSONException ex){
                getApp().handleException(ex);
            }
            return refRes;
        }

        protected void onProgress(ApiResult... values){
        }
        protected void showRewards(ApiResult params){

            // Only a successful result with non-null items replaces the list; in every other case
            // the empty list set before the load remains.
            if (params != null && params.isSuccess()) {
                if (params.getItems() != null) {
                    rewards = params.getItems();
                }
                else if(params.getCode() != null){
                    if(!params.getCode().isEmpty()){
                    }

                }
            }
            else if (params != null && (BankingRequests.sessionEndedCode + "").equals(params.getMessage())) {
                // The numeric session-ended code is turned into a string and compared with the
                // failure message; on a match the app's session-expired handling runs.
                getApp().onSessionExpired();
            }

            // The view is chosen by list size: one or more items shows the grid and hides the
            // label, while zero items or a null list shows only the label.
            if (rewards != null && rewards.size() > 0) {
                RewardAdapter adapter = new RewardAdapter(getApp(), rewards);
                rewardsGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                rewardsGrid.setVisibility(View.VISIBLE);
                lblNoRewards.setVisibility(View.GONE);
            }
            else{
                rewardsGrid.setVisibility(View.GONE);
                lblNoRewards.setVisibility(View.VISIBLE);
            }

            // Runs on every path, including the session-expired one, pairing with the show in the
            // task's constructor.
            getApp().hideProgress();
        }
    }
}
