/*
 * Pays a bill envelope by direct debit: lists the account's direct-debit companies and binds the
 * one the user picks to the envelope, then returns to the Bills list.
 */
package com.brarovan.android.envelope;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction2;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitUpdateRequest;
import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.EnvelopeDropdownAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * setEnvelope must be called before a company is picked, because bindDirectDebit reads the
 * envelope's reference id; both the list request and the binding use the inherited
 * selectedAccount.
 */
public class EnvelopeDirectDebitFragment extends BaseAccountFragment {
    Envelope envelope = null;
    ListView companyListView = null;
    TextView emptyTextView = null;
    /**
     * Raw list that backs the adapter: onPostExecute replaces it with the service's items, and the
     * click listener indexes it by row position, so the two stay in step only because the adapter
     * is built from this same instance.
     */
    ArrayList companies = new ArrayList();

    public void setEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_envelope_direct_debit, container, false);
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.txt_help_top)).setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DIRECT_DEBIT_COMPANY));
        emptyTextView = (TextView) view.findViewById(R.id.env_lblNoDD);
        emptyTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_NO_DIRECT_DEBIT));
        // Hidden until a load finishes, so the "no direct debit" text does not show while the list
        // is still being fetched.
        emptyTextView.setVisibility(View.GONE);
        companyListView = (ListView) view.findViewById(R.id.env_lstDirectDebits);
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The cast expects every item that the instructions request returns to be a
                // DirectDebitInstruction3.
                bindDirectDebit((DirectDebitInstruction3) companies.get(position));
            }
        });
    }

    @Override
    protected void loadData() {
        getApp().setScreenTitle(ResourceHelper.getString(getResources(), R.string.MENU_MANAGE_EXPENSES));
        try {
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                DirectDebitUpdateRequest request = new DirectDebitUpdateRequest();
                request.setAccountNumber(selectedAccount.getAccountNumberText(false));
                request.setSortCode(selectedAccount.getSortCode());
                // A null binding puts the task in list mode, where the request travels as
                // params[0]; when api is null nothing is sent and no progress shows, because the
                // task is never built.
                new DirectDebitTask(api, null).execute(request);
            }
        } catch (ServiceException se) {
            // A ServiceException's message is shown as is, while a SessionException hands over to
            // the app's session-expired handling.
            AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    private void bindDirectDebit(DirectDebitInstruction3 company) {
        try {
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                DirectDebitInstruction2 binding = new DirectDebitInstruction2();
                // The binding ties the envelope's reference id to the chosen company's instruction
                // id, for the same account the list was loaded for.
                binding.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());
                binding.setDirectDebitInstructionId(company.getInstructionId());
                binding.setCustomerAccountNumber(selectedAccount.getAccountNumberText(false));
                binding.setCustomerSortCode(selectedAccount.getSortCode());
                // execute() gets no arguments: with a binding set, doInBackground never reads
                // params.
                new DirectDebitTask(api, binding).execute();
            }
        } catch (ServiceException se) {
            AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /** Loads the companies, or binds one when a binding is given; a bound one returns to the Bills list. */
    private class DirectDebitTask extends AsyncTask<DirectDebitUpdateRequest, Void, ApiResult> {
        BankingRequests api = null;
        /**
         * onPostExecute checks this same field to decide whether a result fills the list or leaves
         * the screen.
         */
        DirectDebitInstruction2 binding = null;

        DirectDebitTask(BankingRequests api, DirectDebitInstruction2 binding) {
            // Progress is shown in the constructor, on the thread that builds the task, and
            // onPostExecute hides it first on every branch.
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
            this.binding = binding;
        }

        @Override
        protected ApiResult doInBackground(DirectDebitUpdateRequest... params) {
            try {
                return binding == null ? api.getEnvelopeDirectDebitInstructions(params[0]) : api.payByDirectDebit(binding);
            } catch (JSONException e) {
                // A JSON failure is passed to the app's handler and replaced by a fresh ApiResult,
                // so onPostExecute still runs and hides the progress.
                getApp().handleException(e);
                return new ApiResult();
            }
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            getApp().hideProgress();
            // The session check comes first; sessionEndedCode + "" turns the code into text to
            // match the message, and calling equals on that side keeps a null message from
            // throwing.
            if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            } else if (result.getCode() != null && !result.getCode().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
            } else if (binding != null && result.isSuccess()) {
                EnvelopeExistingDirectDebitFragment.showBills(EnvelopeDirectDebitFragment.this, selectedAccount);
            } else if (binding == null) {
                companies = result.getItems() != null ? result.getItems() : new ArrayList();
                companyListView.setAdapter(new EnvelopeDropdownAdapter(getActivity(), companies, selectedAccount));
                emptyTextView.setVisibility(companies.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
