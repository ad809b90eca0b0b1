/*
 * Shows the direct debit a bill envelope is paid by and unbinds it from the envelope, then
 * returns to the Bills list.
 */
package com.brarovan.android.envelope;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction2;
import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import org.json.JSONException;

/**
 * The fragment is itself the click listener for its one unbind button; setEnvelope must be called
 * before setupView runs, since the company name is read from the envelope there.
 */
public class EnvelopeExistingDirectDebitFragment extends BaseAccountFragment implements View.OnClickListener {
    Envelope envelope = null;

    public void setEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_envelope_existing_dd, container, false);
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.txt_help_top)).setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DIRECT_DEBIT_BOUND));
        ((TextView) view.findViewById(R.id.env_txtCompanyName)).setText(envelope.getServiceUserName());
        Button unbindButton = (Button) view.findViewById(R.id.env_btnUnbind);
        unbindButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_UNBIND));
        // This is the only view given this listener, so onClick does not check which view was
        // tapped.
        unbindButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here: the bound company's name comes from the envelope already held.
        getApp().setScreenTitle(ResourceHelper.getString(getResources(), R.string.MENU_MANAGE_EXPENSES));
    }

    @Override
    public void onClick(View view) {
        try {
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                DirectDebitInstruction2 binding = new DirectDebitInstruction2();
                binding.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());
                // The instruction id comes from the envelope itself, so the request names the
                // direct debit bound now rather than one chosen from a list.
                binding.setDirectDebitInstructionId(envelope.getDirectDebitInstructionId());
                binding.setCustomerAccountNumber(selectedAccount.getAccountNumberText(false));
                binding.setCustomerSortCode(selectedAccount.getSortCode());
                // The binding is the single execute argument and is read back as params[0].
                new UnbindTask(api).execute(binding);
            }
        } catch (ServiceException se) {
            AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /** Opens the envelopes list on its Bills tab for the screen's account. */
    static void showBills(BaseAccountFragment from, AccountInfo account) {
        EnvelopesFragment fragment = new EnvelopesFragment();
        fragment.setSelectedAccount(account);
        // Arguments start from the calling fragment's buildArguments, so whatever it carries
        // passes on, with SELECTED_ENV added on top.
        Bundle args = from.buildArguments();
        args.putInt("SELECTED_ENV", 1);
        fragment.setArguments(args);
        // The account is set on the new fragment directly rather than through its arguments; this
        // screen and EnvelopeDirectDebitFragment both reach the Bills list through this
        // package-visible static method.
        from.getApp().showFragment(fragment);
    }

    private class UnbindTask extends AsyncTask<DirectDebitInstruction2, Void, ApiResult> {
        BankingRequests api = null;

        UnbindTask(BankingRequests api) {
            // Progress shows as the task is built and is hidden first thing in onPostExecute,
            // whatever the result.
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(DirectDebitInstruction2... params) {
            try {
                return api.unbindDirectDebit(params[0]);
            } catch (JSONException e) {
                // A JSON failure goes to the app's handler and becomes a fresh ApiResult, so
                // onPostExecute still runs and hides the progress.
                getApp().handleException(e);
                return new ApiResult();
            }
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            getApp().hideProgress();
            // Checked in order: session ended, then an error code to show, then success; only
            // success navigates, and any other result leaves this screen open.
            if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            } else if (result.getCode() != null && !result.getCode().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
            } else if (result.isSuccess()) {
                showBills(EnvelopeExistingDirectDebitFragment.this, selectedAccount);
            }
        }
    }
}
