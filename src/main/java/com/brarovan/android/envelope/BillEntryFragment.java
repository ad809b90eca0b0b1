/*
 * Edits one bill envelope for the selected account and sends the changes to the banking service.
 * setEnvelope must be called before the view is set up, because setupView reads the envelope
 * without a null check to prefill the name, amount, priority, day of month and the yes/no terms
 * choice. All clicks go through onClick. Save checks the amount, then the priority, then the day.
 * applyMenuTarget then builds a new Envelope that copies the fields not being edited and runs
 * SaveEnvelopeTask off the UI thread. Its result either shows a server message or opens
 * EnvelopeSuccessFragment with the returned envelope.
 */
package com.brarovan.android.envelope;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.List;

import org.json.JSONException;

/**
 * One onClick serves every button, edit field and checkbox, and tells them apart by comparing the
 * clicked view with the stored widget fields.
 */
public class BillEntryFragment extends BaseAccountFragment implements View.OnClickListener  {

    Context context = null;
    View rootView = null;
    Button backButton = null;
    Button saveButton = null;
    TextInputLayout nameInput = null;
    TextInputLayout amountInput = null;
    TextView priorityLabel = null;
    TextView dateLabel = null;

    EditText priorityEdit = null;
    EditText dateEdit = null;
    ImageButton priorityButton = null;
    ImageButton dateButton = null;
    ImageButton helpButton = null;

    TextView headerLabel;
    /**
     * The envelope being edited, supplied through setEnvelope. It is the source for every field
     * the screen does not let the user change, and the returned envelope never replaces it.
     */
    com.brarovan.android.MobileHelpers.DataInfo.Envelope envelope = null;
    TextView noteLabel;
    /**
     * These two boxes act as an exclusive pair, kept that way by hand in onClick rather than by a
     * radio group.
     */
    CheckBox yesCheckBox, noCheckBox;
    /**
     * Number of entries in the priority picker, passed to AppUtils.getDayNumbers. setPriorityCount
     * keeps it at 15 or more.
     */
    private int priorityCount = 15;

    public BillEntryFragment() {
    }

    /**
     * Save is enabled only once yes or no is ticked. For example, a new envelope with amount 0
     * starts with both unticked, so save stays disabled until the user picks one. This runs at the
     * end of setupView and after every checkbox click.
     */
    private void onSelectionStarted() {
        if (noCheckBox.isChecked() || yesCheckBox.isChecked()) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    /**
     * Only reached from onClick after the amount, priority and day have been checked. The two
     * parseInt calls rely on those fields being non-empty, and empty text would throw
     * NumberFormatException here.
     */
    private void applyMenuTarget() {
        try {
            // When no service is returned, nothing is sent and no message is shown.
            BankingRequests service = getApp().getBankingRequests(true);
            if (service != null) {
                com.brarovan.android.MobileHelpers.DataInfo.Envelope mgList = new com.brarovan.android.MobileHelpers.DataInfo.Envelope();
                mgList.setCardHolderId(getApp().getCardHolderId());
                mgList.setAccountNumber(selectedAccount.getAccountNumberText(false));
                // The amount goes out in cents, the same unit envelope.getAmount is read back in.
                // For example, "12.50" becomes 1250.0.
                mgList.setEnvelopeLimit(Double.parseDouble(amountInput.getEditText().getText().toString()) * 100);
                // Identity, balance, status and dates are copied from the original envelope so the
                // request carries them unchanged alongside the edited amount, priority and day.
                mgList.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());
                mgList.setEnvelopeName(nameInput.getEditText().getText().toString());
                mgList.setExpenseEnvelope(true);
                mgList.setEnvelopeNameFixed(envelope.isEnvelopeNameFixed());
                mgList.setAmountReserved(envelope.getAmountReserved());
                mgList.setFundAllocationPriority(Integer.parseInt(priorityEdit.getText().toString()));
                mgList.setFundAllocationDay(Integer.parseInt(dateEdit.getText().toString()));
                mgList.setSortCode(selectedAccount.getSortCode());
                // Terms are accepted only when yes is ticked. No gives false, and the neither case
                // cannot reach here because save stays disabled.
                if (yesCheckBox.isChecked()) {
                    mgList.setAllowFundFromAccount(true);
                } else {
                    mgList.setAllowFundFromAccount(false);
                }

                (new SaveEnvelopeTask(service)).execute(mgList);
            }
        } catch (ServiceException e) {
            // Service errors are shown to the user. An expired session hands control to the app's
            // session-expiry handling instead.
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Returns true only for a non-empty amount that is positive and whose value in cents fits an
     * int. On success it rewrites the field in the format AppUtils.formatAmount produces. Every
     * failure shows a message and moves focus to the field, and the overflow and non-positive
     * cases also clear it.
     */
    private boolean validateAmount() {
        if (!amountInput.getEditText().getText().toString().isEmpty()) {

            // the amount in cents has to fit into an int
            if (AppUtils.parseAmount(amountInput.getEditText().getText().toString()) * 100 > Integer.MAX_VALUE) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                amountInput.getEditText().setText("");
                amountInput.requestFocus();
                return false;
            }

            if (AppUtils.parseAmount(amountInput.getEditText().getText().toString()) <= 0) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                amountInput.getEditText().setText("");
                amountInput.getEditText().requestFocus();
                return false;
            } else {
                // Rewriting the text fires the AmountTextWatcher again with the normalised value.
                amountInput.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getEditText().getText().toString())));
            }
        } else {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
            amountInput.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from the container, so this assumes the fragment is inflated into a
        // parent view group.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_envelope_expense, container, false);
        return rootView;
    }

    /**
     * Counts of 15 or more get two extra entries, so 20 gives 22. Anything smaller falls back to
     * 15. It must be called before the priority picker is opened to have any effect.
     */
    public void setPriorityCount(int count) {
        if(count >= 15 ) {
            priorityCount = count + 2;
        } else {
            priorityCount = 15;
        }

    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        backButton = (Button) view.findViewById(R.id.env_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        saveButton = (Button) view.findViewById(R.id.env_btnSave);
        saveButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        saveButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_SAVE));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        headerLabel = (TextView) view.findViewById(R.id.txt_help_top);
        headerLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        headerLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_HEADER));

        nameInput = (TextInputLayout) view.findViewById(R.id.env_txtEnvelopeName);
        nameInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        nameInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        nameInput.setHint(ResourceHelper.getString(getResources(), R.string.ENV_HNT_ENVELOPE_NAME));
        nameInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        // A default envelope's name cannot be edited or focused. applyMenuTarget always sends the
        // original name in any case.
        nameInput.getEditText().setEnabled(!envelope.isEnvelopeNameFixed());
        nameInput.getEditText().setFocusable(!envelope.isEnvelopeNameFixed());
        nameInput.getEditText().setFocusableInTouchMode(!envelope.isEnvelopeNameFixed());
        nameInput.getEditText().setText(envelope.getEnvelopeName());


        amountInput = (TextInputLayout) view.findViewById(R.id.env_txtEnvelopeAmount);
        amountInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountInput.setHint(ResourceHelper.getFormattedString(getResources(), R.string.ENV_HNT_AMOUNT, CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())));
        amountInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        // The watcher is attached before the prefill below, so it also sees the stored amount when
        // that is written.
        amountInput.getEditText().addTextChangedListener(new AmountTextWatcher(amountInput.getEditText()));

        // On focus loss this repeats only the overflow check from validateAmount and reformats the
        // text. Zero or negative amounts are left for the save path to reject.
        amountInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!amountInput.getEditText().getText().toString().isEmpty()) {
                        if (AppUtils.parseAmount(amountInput.getEditText().getText().toString()) * 100 > Integer.MAX_VALUE) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                            amountInput.getEditText().setText("");
                        } else {
                            amountInput.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getEditText().getText().toString())));
                        }
                    }
                }
            }
        });

        // Stored amounts are in cents, so 1250 is shown as the formatted value of 12.5. A zero
        // amount leaves the field empty.
        if (envelope.getEnvelopeLimit() > 0.0) {
            amountInput.getEditText().setText(AppUtils.formatAmount(envelope.getEnvelopeLimit() / 100.00));
        }

        priorityLabel = (TextView) view.findViewById(R.id.env_lblPriority);
        priorityLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        priorityLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        priorityLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_PRIORITY));
        priorityLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        dateLabel = (TextView) view.findViewById(R.id.env_lblDateEveryMonth);
        dateLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        dateLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH));
        dateLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        priorityEdit = (EditText) view.findViewById(R.id.env_txtPriority);
        priorityEdit.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        priorityEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        priorityEdit.setTextColor(getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
        priorityEdit.setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_PRIORITY));
        priorityEdit.setText("");
        // Not focusable, so a tap acts as a click that opens the picker dialog instead of the
        // keyboard. The same applies to the day field.
        priorityEdit.setFocusable(false);
        priorityEdit.setOnClickListener(this);

        priorityButton = (ImageButton) view.findViewById(R.id.env_btnPriority);
        priorityButton.setOnClickListener(this);

        dateEdit = (EditText) view.findViewById(R.id.env_txtDateEveryMonth);
        dateEdit.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        dateEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        dateEdit.setTextColor(getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
        dateEdit.setText("");
        dateEdit.setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH));
        dateEdit.setFocusable(false);
        dateEdit.setOnClickListener(this);

        dateButton = (ImageButton) view.findViewById(R.id.env_btnDateEveryMonth);
        dateButton.setOnClickListener(this);

        // A priority or day of zero or less leaves its field empty, which forces a selection when
        // save is pressed.
        if (envelope.getFundAllocationPriority() > 0) {
            priorityEdit.setText(envelope.getFundAllocationPriority().toString());
        }

        if (envelope.getFundAllocationDay() > 0) {
            dateEdit.setText(envelope.getFundAllocationDay().toString());
        }

        helpButton = (ImageButton) view.findViewById(R.id.env_btnHelp);
        helpButton.setImageResource(R.drawable.ica_menu_help);
        helpButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        helpButton.setBackgroundColor(Color.TRANSPARENT);
        helpButton.setOnClickListener(this);

        amountInput.requestFocus();

        noteLabel = (TextView) view.findViewById(R.id.env_lblNote);
        noteLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_TERMS_CONDITION));
        noteLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        noteLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        yesCheckBox = (CheckBox) view.findViewById(R.id.env_chkYes);
        yesCheckBox.setText(ResourceHelper.getString(getResources(), R.string.DD_BTN_YES));
        yesCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        yesCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        yesCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        yesCheckBox.setOnClickListener(this);

        noCheckBox = (CheckBox) view.findViewById(R.id.env_chkNo);
        noCheckBox.setText(ResourceHelper.getString(getResources(), R.string.DD_BTN_NO));
        noCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        noCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        noCheckBox.setOnClickListener(this);

        // An amount above zero marks an envelope that has already been saved, so its stored terms
        // flag ticks yes or no. A zero amount leaves both unticked.
        if (envelope.getEnvelopeLimit() > 0.0 && !envelope.isAllowFundFromAccount()) {
            yesCheckBox.setChecked(false);
            noCheckBox.setChecked(true);
        } else if (envelope.getEnvelopeLimit() > 0.0 && envelope.isAllowFundFromAccount()) {
            yesCheckBox.setChecked(true);
            noCheckBox.setChecked(false);
        } else {
            yesCheckBox.setChecked(false);
            noCheckBox.setChecked(false);
        }

        // Applies the save-button rule to the prefilled checkboxes so the initial enabled state
        // matches them.
        onSelectionStarted();
    }

    /**
     * Must be called before the fragment's view is set up, since setupView dereferences this
     * envelope without a null check.
     */
    public void setEnvelope(com.brarovan.android.MobileHelpers.DataInfo.Envelope envelope) {
        this.envelope = envelope;
    }
    @Override
    protected void loadData() {
        getApp().setScreenTitle(ResourceHelper.getString(getResources(), R.string.MENU_MANAGE_EXPENSES));

    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden for every click, including the checkboxes and the help button.
        hideKeyboard();

        // Back discards the edits and reopens the envelope list for the same account, adding
        // SELECTED_ENV = 1 to the shared arguments.
        if (view.equals(backButton)) {
            EnvelopesFragment fragment = new EnvelopesFragment();
            fragment.setSelectedAccount(selectedAccount);
            Bundle args = buildArguments();
            args.putInt("SELECTED_ENV", 1);
            fragment.setArguments(args);
            getApp().showFragment(fragment);
        } else if (view.equals(saveButton)) {

            // An empty amount is handled here with a touch-mode focus request. Non-empty text goes
            // through validateAmount, which may reformat the field before the remaining checks.
            if (amountInput.getEditText().getText().toString() == null || amountInput.getEditText().getText().toString().isEmpty()) {
                amountInput.getEditText().requestFocusFromTouch();
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
                return;
            } else {
                if (!validateAmount()) {
                    return;
                }
            }

            // A missing priority opens its picker, which chains on to the day picker. Saving then
            // stops, so the user has to press save again after choosing.
            if (priorityEdit.getText().toString() == null || priorityEdit.getText().toString().isEmpty()) {
                priorityEdit.performClick();
                return;
            }
            // A missing day opens the day picker and likewise ends this save attempt.
            if (dateEdit.getText().toString() == null || dateEdit.getText().toString().isEmpty()) {
                dateEdit.performClick();
                return;
            }

            applyMenuTarget();
        } else if (view.equals(helpButton)) {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.ENV_HLP_DAY) + "\n\n" +
                    ResourceHelper.getString(getResources(), R.string.ENV_HLP_PRIORITY));
        } else if (view.equals(priorityEdit) || view.equals(priorityButton)) {
            // The list is captured as final so the dialog callback indexes the same entries that
            // were displayed.
            final List<String> priorities = AppUtils.getDayNumbers(priorityCount);
            AppUtils.showListDialog(getApp().getHomeActivity(),
                    ResourceHelper.getString(getResources(), R.string.ENV_HNT_SELECT_PRIORITY),
                    priorities,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            String selectedPriority = priorities.get(which).toString();
                            priorityEdit.setText(selectedPriority);
                            // continue with the day selection
                            dateButton.performClick();
                        }
                    }
            );
        } else if (view.equals(dateEdit) || view.equals(dateButton)) {
            AppUtils.showListDialog(getApp().getHomeActivity(),
                    ResourceHelper.getString(getResources(), R.string.ENV_HNT_SELECT_DATE),
                    AppUtils.getDayOfMonths(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The list is fetched again here, so this relies on
                            // AppUtils.getDayOfMonths returning the same order each time it is
                            // called.
                            String selectedDate = AppUtils.getDayOfMonths().get(which).toString();
                            dateEdit.setText(selectedDate);
                        }
                    }
            );
        } else if (view.equals(yesCheckBox)) {
            // The box has already toggled itself before this listener runs. Setting it back to
            // checked means tapping a ticked box leaves it ticked, so exactly one stays selected.
            noCheckBox.setChecked(false);
            yesCheckBox.setChecked(true);

            onSelectionStarted();

        } else if (view.equals(noCheckBox)) {
            yesCheckBox.setChecked(false);
            noCheckBox.setChecked(true);

            onSelectionStarted();

        }
    }

    /**
     * Takes the envelope to save and yields the service's ApiResult. The constructor shows the
     * progress indicator, so the task must be created on the UI thread, as applyMenuTarget does.
     */
    private class SaveEnvelopeTask extends AsyncTask<Envelope, ApiResult, ApiResult> {
        BankingRequests service = null;

        public SaveEnvelopeTask(BankingRequests service) {
            getApp().showProgress(getApp().getHomeActivity());
            this.service = service;
        }

        /**
         * Progress updates are ignored, and nothing in this class publishes progress.
         */
        protected void handleProgress(ApiResult... values) {

        }

        /**
         * Runs on the background thread and sends only the first envelope passed in. A
         * JSONException is passed to the app's handler and a null result is returned.
         */
        protected ApiResult saveInBackground(com.brarovan.android.MobileHelpers.DataInfo.Envelope... data) {
            ApiResult result = null;

            try {
                result = service.manageEnvelope(data[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return result;
        }
        /**
         * Runs on the UI thread once the request finishes. On success, a non-empty top-level
         * message is shown and the user stays on this screen. Otherwise the returned envelope
         * opens the success screen, preceded by a dialog when that envelope carries a message of
         * its own.
         */
        protected void handleResult(ApiResult res) {
            if (res == null) {
                getApp().hideProgress();
                return;
            }
            if (res.isSuccess()) {
                com.brarovan.android.MobileHelpers.DataInfo.Envelope envelope;
                if (res.getCode() != null && !res.getCode().isEmpty()) {
                    if (res.getCode() != null && !res.getCode().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(),  res.getCode());
                    }
                } else {
                    if (res.getResponse() != null) {

                        // This local envelope, returned by the service, is the one handed to the
                        // success screen. It shadows the fragment's envelope field.
                        envelope = (com.brarovan.android.MobileHelpers.DataInfo.Envelope) res.getResponse();

                        if (envelope.getUserMessage() != null && envelope.getUserMessage().length() > 0) {

                            // The success screen opens only after the user dismisses this dialog.
                            AppUtils.showConfirmDialog(getApp().getHomeActivity(),
                                    "",
                                    envelope.getUserMessage(),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            EnvelopeSuccessFragment fragment = new EnvelopeSuccessFragment();
                                            fragment.setDataInfo(envelope);
                                            fragment.setSelectedAccount(selectedAccount);
                                            fragment.setArguments(buildArguments());
                                            getApp().showFragment(fragment);
                                        }
                                    });
                        } else {
                            EnvelopeSuccessFragment fragment = new EnvelopeSuccessFragment();
                            fragment.setDataInfo(envelope);
                            fragment.setSelectedAccount(selectedAccount);
                            fragment.setArguments(buildArguments());
                            getApp().showFragment(fragment);
                        }


                    }
                }
            } else {
                // Only the service's pending code triggers session expiry. The code is compared as
                // text because res.getCode() is a string. Any other failure code shows nothing
                // here.
                if (("" + BankingRequests.sessionEndedCode).equals(res.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            // Every path through handleResult that does not throw ends by hiding the progress
            // shown in the constructor.
            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(Envelope[] data) {
            return this.saveInBackground(data);
        }
        @Override
        protected void onProgressUpdate(ApiResult[] values) {
            this.handleProgress(values);
        }
        @Override
        protected void onPostExecute(ApiResult result) {
            this.handleResult(result);
        }
    }
}
