/*
 * Lists the direct debit instructions of the selected account and lets the user tap a row for
 * details or swipe it to reach payment history and, for live instructions, cancellation. setupView
 * wires the views and falls back to the app's selected account. It then starts a load through
 * onSelectionStarted, and afterwards installs the tap and swipe handlers. onSelectionStarted sends
 * the account number and sort code to LoadInstructionsTask, which calls the service off the main
 * thread and, on completion, either fills the list or shows a message in emptyView. The
 * instructions list is shared by the task and every handler, and each handler bounds-checks
 * positions against it. onAccountChanged runs the same load again.
 */
package com.brarovan.android.directdebit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitUpdateRequest;
import com.brarovan.android.MobileHelpers.enums.AppConstants.AccountStatus;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.DdInstructionsAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenu;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuCreator;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuItem;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuListView;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class DirectDebitListFragment extends BaseAccountFragment {

    @SuppressWarnings("unused")
	private class LoadInstructionsTask extends AsyncTask<DirectDebitUpdateRequest, ApiResult, ApiResult> {

        BankingRequests service = null;

        public LoadInstructionsTask(BankingRequests service) {
            this.service = service;
            // Runs on the thread that constructs the task, which is the UI thread when the task is
            // created from onSelectionStarted.
            getApp().showProgress(getApp().getHomeActivity());
        }

        @Override
        protected ApiResult doInBackground(DirectDebitUpdateRequest... params) {

            return fetchInstructions(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            showResult(result);
        }

        /**
         * A JSONException is passed to the app's handler and null is returned, which showResult
         * treats like a failed call.
         */
        protected ApiResult fetchInstructions(DirectDebitUpdateRequest... params) {

            ApiResult result = null;
            try {

                result = service.getDirectDebitInstructions(params[0]);
            } catch (JSONException e) {

            	getApp().handleException(e);
            }

            return result;
        }

        /**
         * Left empty, and nothing in this task publishes progress.
         */
        protected void reportProgress(ApiResult... values) {

        }

        /**
         * Handles three outcomes. A success with a non-empty code shows that code as text in place
         * of the list. A success without a code shows the items, or a "none available" message
         * when there are none. Any other result only reacts to the session-ended code.
         */
        protected void showResult(ApiResult result) {
            // the request failed before a result was built, or the screen was left while it loaded
            if (result == null || !isFragmentReady()) {
                getApp().hideProgress();
                return;
            }

            if (result.isSuccess()) {

                // A success that still carries a non-empty code shows the code text in emptyView
                // instead of the list.
                if (result.getCode() != null && result.getCode().isEmpty() == false) {

                    if (result.getCode() != null && result.getCode().isEmpty() == false) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(result.getCode());
                    }

                } else {

                    // When the result has no items, the list that onSelectionStarted emptied is
                    // kept, so the "none available" message appears.
                    if (result.getItems() != null)
                        instructions = result.getItems();

                    if (instructions != null && instructions.size() > 0) {

                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        // A new adapter is built on every load, bound to the current list and
                        // account.
                        DdInstructionsAdapter dataAdapter = new DdInstructionsAdapter(getActivity(), instructions, selectedAccount);
                        listView.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();

                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                        // The message is formatted with the current menu item's title.
                        String template = ResourceHelper.getFormattedString(getResources(), R.string.DD_ERR_NO_DD_AVAILABLE, getCurrentMenuItem().getTitle());
                        emptyView.setText(template);
                    }

                }

            } else {
                // Only a message equal to the session-ended code, compared as text, ends the
                // session. Other failures leave the views as they were.
                if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            getApp().hideProgress();
        }

    }

    Context context = null;
    View rootView = null;

    TextView helpTitle = null;

    SwipeMenuListView listView = null;
    TextView emptyView = null;
    /**
     * Shared by the task, the tap handler and the swipe handlers. It is replaced on each load, not
     * changed in place.
     */
    ArrayList<DirectDebitInstruction3> instructions = null;

    public DirectDebitListFragment() {
        super();

        // Starts empty rather than null, so the size checks in the handlers work before the first
        // load finishes.
        instructions = new ArrayList<DirectDebitInstruction3>();
    }

    private void openCancelFragment(DirectDebitInstruction3 ddInstruction) {

        CancelInstructionFragment fragment = new CancelInstructionFragment();
        fragment.setArguments(buildArguments());
        fragment.setSelectedAccount(selectedAccount);
        fragment.setCancelInfo(ddInstruction);
        getApp().showFragment(fragment);
    }

    private void openDetailFragment(DirectDebitInstruction3 ddInstruction) {

        DirectDebitDetailFragment fragment = new DirectDebitDetailFragment();
        fragment.setArguments(buildArguments());
        fragment.setSelectedAccount(selectedAccount);
        fragment.setInstruction(ddInstruction);
        getApp().showFragment(fragment);
    }

    private void openHistoryFragment(DirectDebitInstruction3 ddInstruction) {

        DirectDebitPaymentsFragment fragment = new DirectDebitPaymentsFragment();
        fragment.setArguments(buildArguments());
        fragment.setSelectedAccount(selectedAccount);
        fragment.setDirectDebitInfo(ddInstruction);
        getApp().showFragment(fragment);
    }

    public void onSelectionStarted() {

        try {

            // Emptied before the request, so taps and swipes on rows still shown from the old
            // adapter fail the size checks and are ignored until new data arrives.
            instructions = new ArrayList<DirectDebitInstruction3>();
            // This call can throw ServiceException or SessionException, which are handled below. A
            // null service means no task runs and no progress is shown.
            BankingRequests service = getApp().getBankingRequests(true);
            if (service != null) {

                DirectDebitUpdateRequest request = new DirectDebitUpdateRequest();

                request.setAccountNumber(selectedAccount.getAccountNumberText(false));
                request.setSortCode(selectedAccount.getSortCode());

                // The task shows progress in its constructor and delivers its result later on the
                // UI thread.
                LoadInstructionsTask task = new LoadInstructionsTask(service);
                task.execute(request);
            }

        } catch (ServiceException ex) {

            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException e) {

            getApp().onSessionExpired();
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        listView = (SwipeMenuListView) view.findViewById(R.id.dd_lstInstructions);
        emptyView = (TextView) view.findViewById(R.id.dd_lblNoDDInstructions);
        emptyView.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        emptyView.setVisibility(View.GONE);

        // Falls back to the app-wide selected account when none was handed to this fragment.
        if (selectedAccount == null)
            selectedAccount = getApp().getSelectedAccount();

        helpTitle = (TextView) rootView.findViewById(R.id.txt_help_top);
        helpTitle.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        helpTitle.setText(ResourceHelper.getFormattedString(getResources(), R.string.DD_LBL_HEADER_TEXT, getCurrentMenuItem().getTitle()));

        // The load starts before the listeners are set, but its result arrives through
        // onPostExecute only after setupView has returned, so the listeners are in place by then.
        onSelectionStarted();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long viewId) {

                // Guards against rows that are still on screen after instructions has been emptied
                // for a reload.
                if (instructions.size() > position) {
                    DirectDebitInstruction3 instruction = instructions.get(position);
                    openDetailFragment(instruction);
                }

            }

        });

        this.listView.setBackgroundColor(Color.WHITE);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Builds the menu for each row. History is always added first, at index 0. Cancel
                // is added second, at index 1, and only for statuses other than cancelled, expired
                // and rejected.
                if (instructions.size() > menu.getPosition()) {

                    DirectDebitInstruction3 instruction = instructions.get(menu.getPosition());

                    int margin = (int) getResources().getDimension(R.dimen._5sdp);

                    // create "history" item
                    SwipeMenuItem historyItem = new SwipeMenuItem(getApp());
                    // set item background
                    historyItem.setBackground(new ColorDrawable(getResources().getColor(R.color.APP_THEME_COLOR_2_1)));
                    // set item width
                    historyItem.setWidth(AppUtils.dpToPx(getResources(), 90));
                    // set item title
                    historyItem.setTitle(ResourceHelper.getString(getResources(), R.string.DD_BTN_PAYMENT_HISTORY));
                    // set item title font size
                    historyItem.setTitleSize(getResources().getInteger(R.integer.normal_text_size));
                    // set item title font color
                    historyItem.setTitleColor(Color.WHITE);
                    // set item title typeface
                    historyItem.setTitleTypeface(AppUtils.getRegularFont(getResources().getAssets()));
                    //set item margins
                    historyItem.setMargins(-margin, margin, margin, margin);

                    // add to menu
                    menu.addMenuItem(historyItem);

                    // Integer.parseInt throws NumberFormatException if the status code is not
                    // numeric.
                    int status = Integer.parseInt(instruction.getStatusCode());
                    if (status != AccountStatus.Cancel.getCode() && status != AccountStatus.Expired.getCode() && status != AccountStatus.Rejected.getCode()) {

                        // create "cancel" item
                        SwipeMenuItem deleteItem = new SwipeMenuItem(getApp());
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.RED));
                        // set item width
                        deleteItem.setWidth(AppUtils.dpToPx(getResources(), 90));
                        // set item title
                        deleteItem.setTitle(ResourceHelper.getString(getResources(), R.string.DD_BTN_CANCEL));
                        // set item title font size
                        deleteItem.setTitleSize(getResources().getInteger(R.integer.normal_text_size));
                        // set item title font color
                        deleteItem.setTitleColor(Color.WHITE);
                        // set item title typeface
                        deleteItem.setTitleTypeface(AppUtils.getRegularFont(getResources().getAssets()));
                        //set item margins
                        deleteItem.setMargins(-margin, margin, margin, margin);

                        menu.addMenuItem(deleteItem);
                    }
                }
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // set swipe direction
        listView.setSwipeDirection(-1);
        // The later call overrides the one above, leaving a swipe direction of 1 in effect.
        listView.setSwipeDirection(1);

        // set MenuItemClickListener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Positions beyond the current list, for example during a reload, do nothing.
                if (instructions.size() <= position) {
                    return false;
                }
                // The index follows the order in which the creator added the items: 0 is history
                // and 1 is cancel, which exists only for rows that can be cancelled.
                switch (index) {
                    case 0:

                        DirectDebitInstruction3 item = instructions.get(position);

                        // history
                        openHistoryFragment(item);

                        break;

                    case 1:

                        // Cancel
                        DirectDebitInstruction3 instruction = instructions.get(position);
                        openCancelFragment(instruction);

                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onAccountChanged() {
        // Switching accounts reloads the list for the newly selected account.
        this.onSelectionStarted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();
        // Kept in rootView because setupView looks the help title up through it.
        rootView = inflater.inflate(R.layout.fragment_dd_instructions_list, container, false);
        return rootView;
    }

}
