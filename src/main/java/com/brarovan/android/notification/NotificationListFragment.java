/*
 * Shows the user's sent-money and requested-money transfers as one sorted list. setupView starts a
 * chain of two background calls: SentNotificationTask stores the sent list on the app object and
 * then starts RequestNotificationTask. That task stores the requested list, hides the progress
 * indicator and calls onSelectionStarted. onSelectionStarted rebuilds the list only from the app's
 * cached lists, so whatever each call left in the cache is what appears. Tapping a row opens
 * NotificationDetailsFragment for that transfer.
 */
package com.brarovan.android.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.RequestIdInfo;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.NotificationAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class NotificationListFragment extends BaseAccountFragment {

    /**
     * Taken from the container in onCreateView; nothing else in this fragment reads it.
     */
    Context context = null;
    View rootView = null;

    ListView notificationList = null;
    TextView emptyLabel = null;
    TextView titleLabel = null;
    /**
     * Replaced on every onSelectionStarted call and handed to the adapter, so a row position is
     * also an index into this list.
     */
    ArrayList<MoneyTransfer> notifications = new ArrayList<MoneyTransfer>();

    // Newest first within sent or requested items; sent items come before requested ones.
    public class NotificationDateComparator implements
            Comparator<Object> {
        /**
         * Later dates sort first because result2 is compared to result1. For example, if A was
         * sent before B, B.compareTo(A) is positive and B comes first. When one item is sent and
         * the other requested, the sent one gets -1 and comes first. Sent items are ordered by
         * getSendOn and requested items by getRequestedOn.
         */
        public int compare(Object object1, Object object2) {

            MoneyTransfer result1 = (MoneyTransfer) object1;
            MoneyTransfer result2 = (MoneyTransfer) object2;

            if (result1.isSendMoney() && result2.isSendMoney()) {
                return result2.getSendOn().compareTo(result1.getSendOn());
            } else if (!result1.isSendMoney() && !result2.isSendMoney()) {
                return result2.getRequestedOn().compareTo(result1.getRequestedOn());
            }
            return result1.isSendMoney() ? -1 : 1;
        }
    }

    /**
     * Runs after both fetches finish. Cached lists that are null or empty are skipped, so the
     * result has zero, one or two sources. If the merged list is empty, the empty label replaces
     * the list view.
     */
    public void onSelectionStarted() {
        notifications = new ArrayList<MoneyTransfer>();
        if (getApp().getSendMoneyList() != null && getApp().getSendMoneyList().size() > 0) {
            notifications.addAll(getApp().getSendMoneyList());
        }
        if (getApp().getRequestMoneyList() != null && getApp().getRequestMoneyList().size() > 0) {
            notifications.addAll(getApp().getRequestMoneyList());
        }
        if (notifications.size() > 0) {
            // The list is sorted before it goes to the adapter, so the click listener's position
            // lookup matches the order shown on screen.
            Collections.sort(notifications, new NotificationDateComparator());
            NotificationAdapter adapter = new NotificationAdapter(getActivity(), notifications);
            notificationList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // The listener reads the field when the tap happens, which is the same list
                    // object that was given to the adapter.
                    MoneyTransfer ntfInfo = notifications.get(position);
                    openNotificationDetail(ntfInfo);
                }

            });

            notificationList.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
        }
        else {
            notificationList.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        notificationList = (ListView) view.findViewById(R.id.ntf_lstNotification);
        emptyLabel = (TextView) view.findViewById(R.id.ntf_lblNoNotification);
        // The empty label starts hidden. It only becomes visible once onSelectionStarted finds no
        // transfers.
        emptyLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        emptyLabel.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_NO_NOTIFICATIONS));
        emptyLabel.setVisibility(View.GONE);

        titleLabel = (TextView) view.findViewById(R.id.txt_help_top);
        titleLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        titleLabel.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_SENT_REQUEST_TITLE));

        // Only the sent-money fetch starts here. The requested-money fetch is chained from
        // SentNotificationTask.handleResponse.
        fetchNotifications(ServiceOperation.GetSendMoney);
    }

    public void openNotificationDetail(MoneyTransfer transInfo) {
        NotificationDetailsFragment fragment = new NotificationDetailsFragment();
        fragment.setMoneyRequest(transInfo);
        // The detail fragment gets the transfer directly and reuses this fragment's arguments from
        // buildArguments.
        fragment.setArguments(buildArguments());
        getApp().showFragment(fragment);
    }

    /**
     * Any operation other than GetSendMoney runs the requested-money task. If the client is null,
     * nothing starts, so no progress is shown and the list is not refreshed. Both requests carry
     * the card holder id as the recipient id.
     */
    public void fetchNotifications(ServiceOperation op) {
        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {
                RequestIdInfo reqIdInfo = new RequestIdInfo();
                reqIdInfo.setRecipientCardHolderId(getApp().getCardHolderId());
                if (op == ServiceOperation.GetSendMoney) {
                    new SentNotificationTask(apiClient).execute(reqIdInfo);
                }
                else {
                    new RequestNotificationTask(apiClient).execute(reqIdInfo);
                }
            }
        }
        catch (ServiceException exception) {
            // A ServiceException from getting the client is shown as a message, and no task runs.
            AppUtils.showMessage(getApp().getHomeActivity(), exception.getMessage());
        }
        catch (SessionException sessionException) {
            getApp().onSessionExpired();
        }
    }

    private class SentNotificationTask
            extends AsyncTask<RequestIdInfo, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public SentNotificationTask(BankingRequests apiClient) {
            // The progress indicator is shown when the task is constructed, before execute is
            // called. It is hidden only at the end of RequestNotificationTask.
            getApp().showProgress(getApp().getHomeActivity());
            this.apiClient = apiClient;
        }

        protected ApiResult fetchSentNotifications(RequestIdInfo... params) {
            ApiResult result = null;
            try {
                // Runs on the background thread. A JSONException is passed to the app's handler
                // and leaves the result null.
                result = apiClient.getSendMoney(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(RequestIdInfo... params) {
            return fetchSentNotifications(params);
        }

        protected void handleResponse(ApiResult response) {
            // The cached sent list is replaced only when a successful response has items. Any
            // other response leaves the previous cache in place for onSelectionStarted.
            if (response != null && response.isSuccess()) {
                if (response.getItems() != null) {
                    ArrayList<MoneyTransfer> items = response.getItems();
                    getApp().setSendMoneyList(items);
                } else if (response.getCode() != null) {
                    if (!response.getCode().isEmpty()) {
                    }
                }
            } else if (response != null && ("" + BankingRequests.sessionEndedCode).equals(response.getMessage())) {
                getApp().onSessionExpired();
            }

            // Sent items are loaded first, then the requested ones.
            fetchNotifications(ServiceOperation.GetRequestMoney);
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleResponse(response);
        }

        protected void onProgress(ApiResult... result) {

        }

        @Override
        protected void onProgressUpdate(ApiResult... result) {
            onProgress(result);
        }
    }

    /**
     * Mirrors SentNotificationTask but fetches requested transfers, and it ends the chain.
     */
    private class RequestNotificationTask
            extends AsyncTask<RequestIdInfo, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public RequestNotificationTask(BankingRequests apiClient) {
            getApp().showProgress(getApp().getHomeActivity());
            this.apiClient = apiClient;
        }

        protected ApiResult fetchRequestedNotifications(RequestIdInfo... params) {
            ApiResult result = null;
            try {
                result = apiClient.getRequestMoney(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(RequestIdInfo... params) {
            return fetchRequestedNotifications(params);
        }

        protected void handleResponse(ApiResult response) {
            if (response != null && response.isSuccess()) {
                if (response.getItems() != null) {
                    ArrayList<MoneyTransfer> items = response.getItems();
                    // Stores the items on the app object; onSelectionStarted reads them back from
                    // there rather than from this response.
                    getApp().setRequestMoneyList(items);
                } else if (response.getCode() != null) {
                    if (!response.getCode().isEmpty()) {
                    }
                }
            } else if (response != null && ("" + BankingRequests.sessionEndedCode).equals(response.getMessage())) {
                getApp().onSessionExpired();
            }

            getApp().hideProgress();

            // The list is rebuilt even when this call failed, using whatever sent and requested
            // lists are cached.
            onSelectionStarted();
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleResponse(response);
        }

        protected void onProgress(ApiResult... result) {

        }

        @Override
        protected void onProgressUpdate(ApiResult... result) {
            onProgress(result);
        }
    }

    /**
     * Nothing to do here: data loading starts in setupView.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_notification_list, container, false);
        return rootView;
    }

}
