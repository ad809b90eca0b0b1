/*
 * Drives the first step of creating or editing a standing order: a form for name, payment
 * reference, optional envelope, transfer method, amount or full-balance transfer, first payment
 * date, frequency and payment days. bindViews styles the controls and starts two or three loads:
 * schedule frequencies, envelopes when the app enables them, and withdraw method charges. Each
 * load finishes on the main thread and bumps a shared counter, and when the counter meets the
 * expected count, applyMenuTarget copies any preset standing order or envelope into the fields.
 * Picker fields are not focusable and open list or date dialogs from onClick, and the chosen
 * frequency decides which day controls updateDayFields shows. The Next button checks the fields in
 * a fixed order, writes them into the StandingOrder and hands it to StandingOrderStep2Fragment.
 */
package com.brarovan.android.standingorder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountDetails;
import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopeBinding;
import com.brarovan.android.MobileHelpers.DataInfo.ScheduleFrequency;
import com.brarovan.android.MobileHelpers.DataInfo.SchemeCodeData;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.AppConstants.PaymentFrequency;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class StandingOrderCreateFragment extends BaseAccountFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TextView.OnEditorActionListener {

    /**
     * Taken from the container in onCreateView; the rest of the class reaches the activity through
     * getApp() and getActivity() instead.
     */
    Context context = null;
    View rootView = null;
    TextView helpText = null;
    ScrollView detailsScroll = null;
    LinearLayout detailsLayout = null;
    LinearLayout bottomLayout = null;
    Button backButton = null;
    Button nextButton = null;

    /**
     * Null when creating a new order; when set before display, applyMenuTarget copies it into the
     * form, and the Next button mutates and forwards this same object to step two.
     */
    private StandingOrder standingOrder = null;
    /**
     * Never read here except to pass it on to the step-two fragment as its payment details.
     */
    private TransferAccount accountFilter = null;
    /**
     * ScheduleFrequency items, either taken from the app-wide cache or fetched by SoListTask;
     * findFrequencyId, getFrequencyName and getFrequencyNames all walk it in list order.
     */
    ArrayList soItems = null;
    /**
     * Five weekday names built in onCreateView, Monday first; list position plus one is the day
     * number stored for four-weekly orders, and the four-weekly day dialog shows this list.
     */
    ArrayList dayNames = null;
    /**
     * Envelopes with a positive limit, replaced by EnvelopeLoadTask; it stays an empty list until
     * that task succeeds, and stays null when envelopes are disabled, which the null checks around
     * it allow for.
     */
    ArrayList envelopes = null;
    /**
     * WithdrawMethod items fetched by FrequencyLoadTask; reset to an empty list at the start of
     * each load, so the transfer type dialog shows nothing until the request returns.
     */
    ArrayList transferTypes = null;
    /**
     * Weekday check boxes indexed by their tag (0 for Monday to 4 for Friday), so array index, tag
     * and stored day number minus one all line up.
     */
    CheckBox[] dayCheckBoxes = null;
    /**
     * Set by onAccountChanged; once true, finishing loads no longer call applyMenuTarget, so a
     * preset order is not copied back over the user's edits after switching account.
     */
    private boolean resumed = false;

    private TextView soNameLabel = null;
    private TextInputLayout soNameInput = null;
    private TextView paymentRefLabel = null;
    private TextInputLayout paymentRefInput = null;
    private TextView paymentRefNote = null;

    private LinearLayout envGroupLayout = null;
    private LinearLayout envelopeLayout = null;
    private LinearLayout transferTypeLayout = null;
    private TextView envelopeLabel = null;
    private TextInputLayout envelopeInput = null;
    private TextView transferTypeLabel = null;
    private TextInputLayout transferTypeInput = null;
    private TextView amountLabel = null;
    private TextInputLayout amountInput = null;
    private CheckBox fullBalanceCheck = null;
    private TextView firstPaymentLabel = null;
    private TextInputLayout firstPaymentInput = null;
    private LinearLayout frequencyGroupLayout = null;
    private LinearLayout frequencyLayout = null;
    private LinearLayout daySelectionLayout = null;
    private TextView frequencyLabel = null;
    private TextInputLayout frequencyInput = null;
    private TextView daySelectionLabel = null;
    private TextInputLayout daySelectionInput = null;
    private LinearLayout weekSelectionLayout = null;
    private TextView weekSelectionLabel = null;
    private CheckBox mondayCheck = null;
    private CheckBox tuesdayCheck = null;
    private CheckBox wednesdayCheck = null;
    private CheckBox thursdayCheck = null;
    private CheckBox fridayCheck = null;
    /**
     * Envelope reference id of the current choice, or -1 for none; it decides the full-balance
     * label and whether an envelope id is written into the order.
     */
    private int selectedEnvelopeId = -1;
    /**
     * Withdraw method id of the chosen transfer type, or -1 until one is picked or preset.
     */
    private int selectedTransferTypeId = -1;
    /**
     * Envelope passed in by the caller; read by applyMenuTarget to preselect it and, when
     * envelopeLocked, to fill an empty amount from its limit, so it must be set whenever
     * envelopeLocked is true.
     */
    private Envelope selectedEnvelope = null;
    /**
     * Starts at AppUtils.getMinDate() and is replaced only by a preset order's start date or by
     * onDateSet; the Next button refuses to continue while the date text is empty.
     */
    private Date firstPaymentDate = AppUtils.getMinDate();
    /**
     * Forwarded unchanged to step two via setPayee.
     */
    private AccountDetails navigationCallback = null;
    /**
     * When true, applyMenuTarget disables the account selector and envelope field, and step two is
     * opened with edit mode on.
     */
    private boolean envelopeLocked = false;
    /**
     * Bank account type id of the chosen withdraw method, written to the order as its transfer
     * type.
     */
    private int selectedTransferTypeCode = -1;
    // The form is filled in once completedRequests reaches expectedRequests
    private int completedRequests = 0;
    /**
     * Three when envelopes are enabled (frequencies, envelopes, transfer types) and two otherwise;
     * bindViews sets it before starting any load because a cached frequency list counts as done at
     * once.
     */
    private int expectedRequests = 0;

    /**
     * Binding comes first because bindViews also starts the loads whose completion handlers write
     * into the bound views.
     */
    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        bindViews(rootView);
        setClickListeners();
    }

    /**
     * Stored only to be passed to step two as the payee; call before the Next button is pressed.
     */
    public void setNavigationCallback(AccountDetails callBack) {
        navigationCallback = callBack;
    }

    /**
     * Must be called before the view is set up, since applyMenuTarget reads it once the initial
     * loads finish.
     */
    public void setStandingOrder(StandingOrder standingOrderDetails) {
        standingOrder = standingOrderDetails;
    }

    public void setAccountFilter(TransferAccount filter) {
        accountFilter = filter;
    }

    /**
     * Call before setup so applyMenuTarget can preselect this envelope once the envelope list has
     * loaded.
     */
    public void setSelectedEnvelope(Envelope envelope) {
        this.selectedEnvelope = envelope;
    }

    /**
     * Read in applyMenuTarget and at the Next button, so set it before the fragment is shown.
     */
    public void setEnvelopeLocked(boolean isLocked) {
        envelopeLocked = isLocked;
    }

    /**
     * Left empty because all loading is started from bindViews during setupView.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Marks the form as already filled so the reloads below only refresh the envelopes and
     * transfer methods for the new account; the envelope choice is cleared and the other entered
     * fields are left alone.
     */
    @Override
    protected void onAccountChanged() {
        resumed = true;
        if (getApp().isEnvelopeEnabled()) {
            selectedEnvelopeId = -1;
            envelopeInput.getEditText().setText("");
            fullBalanceCheck.setText(ResourceHelper.getString(getResources(), R.string.SO_CHK_FULL_BALANCE));
            loadEnvelopes();
        }
        loadTransferTypes();
    }

    /**
     * Only the two buttons are wired here; the picker fields and the full-balance box get their
     * listener inside bindViews.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Styles every label and input from resources and fonts, tags the weekday boxes, then kicks
     * off the data loads. selectedAccount must already be set, since the amount label and hint
     * read its currency code.
     */
    private void bindViews(View view) {
        detailsScroll = view.findViewById(R.id.so_scrDetails);
        detailsLayout = view.findViewById(R.id.so_lnrDetails);
        bottomLayout = view.findViewById(R.id.so_lnrBottomView);

        helpText = view.findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));
        helpText.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_SELECT_AC_FOR_SO));

        backButton = view.findViewById(R.id.so_btnBack);
        backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.SO_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        nextButton = view.findViewById(R.id.so_btnNext);
        nextButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        nextButton.setText(ResourceHelper.getString(getResources(), R.string.SO_BTN_NEXT));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        soNameLabel = view.findViewById(R.id.so_lblSOName);
        soNameLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        soNameLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_SO_NAME));
        soNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        soNameLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        soNameInput = view.findViewById(R.id.so_txtSOName);
        soNameInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        soNameInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        soNameInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_NAME));
        soNameInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_NAME));
        soNameInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        paymentRefLabel = view.findViewById(R.id.so_lblPaymentRef);
        paymentRefLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        paymentRefLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAYMENT_REFERENCE));
        paymentRefLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        paymentRefLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        paymentRefInput = view.findViewById(R.id.so_txtPaymentRef);
        paymentRefInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        paymentRefInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        paymentRefInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_PAYMENT_REFERENCE));
        paymentRefInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_PAYMENT_REFERENCE));
        paymentRefInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        paymentRefNote = view.findViewById(R.id.so_lblPaymentRefNote);
        paymentRefNote.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        paymentRefNote.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_REF_WILL_APPEAR));
        paymentRefNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bottom_note_text_size));
        paymentRefNote.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        envGroupLayout = view.findViewById(R.id.so_lnrEnvGroup);
        envelopeLayout = view.findViewById(R.id.so_lnrEnvelope);
        transferTypeLayout = view.findViewById(R.id.so_lnrTransferType);

        envelopeLabel = view.findViewById(R.id.so_lblSelectEnvelope);
        envelopeLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        envelopeLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_SELECT_ENVELOPE));
        envelopeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        envelopeLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        envelopeInput = view.findViewById(R.id.so_txtSelectEnvelope);
        envelopeInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        envelopeInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        envelopeInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_ENVELOPE));
        envelopeInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_ENVELOPE));
        envelopeInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        // Enabled but not focusable and clickable: tapping opens the envelope list dialog through
        // onClick instead of the keyboard.
        envelopeInput.getEditText().setEnabled(true);
        envelopeInput.getEditText().setFocusable(false);
        envelopeInput.getEditText().setClickable(true);
        envelopeInput.getEditText().setOnClickListener(this);

        transferTypeLabel = view.findViewById(R.id.so_lblSelectTransType);
        transferTypeLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        transferTypeLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_HNT_SELECT_TRANSFER_TYPE));
        transferTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        transferTypeLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        transferTypeInput = view.findViewById(R.id.so_txtSelectTransType);
        transferTypeInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        transferTypeInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        transferTypeInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_SELECT_TRANSFER_TYPE));
        transferTypeInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_SELECT_TRANSFER_TYPE));
        transferTypeInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        transferTypeInput.getEditText().setEnabled(true);
        transferTypeInput.getEditText().setFocusable(false);
        transferTypeInput.getEditText().setClickable(true);
        transferTypeInput.getEditText().setOnClickListener(this);

        amountLabel = view.findViewById(R.id.so_lblAmount);
        amountLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        // The label carries the currency symbol of the selected account, found through
        // CurrencyFormatter from its currency code.
        amountLabel.setText(ResourceHelper.getFormattedString(getResources(), R.string.SO_LBL_AMOUNT_VALUE, CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())));
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        amountLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        amountInput = view.findViewById(R.id.so_txtAmount);
        amountInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        // The hint text is formatted with the currency code string that LookupTables maps from the
        // account's currency code.
        amountInput.setHint(ResourceHelper.getFormattedString(getResources(), R.string.SO_HNT_AMOUNT_IN_GBP, (String) LookupTables.getCurrencyCodes().get(selectedAccount.getCurrencyCode())));
        amountInput.getEditText().setHint(ResourceHelper.getFormattedString(getResources(), R.string.SO_HNT_AMOUNT_IN_GBP, (String) LookupTables.getCurrencyCodes().get(selectedAccount.getCurrencyCode())));
        amountInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        amountInput.getEditText().addTextChangedListener(new AmountTextWatcher(amountInput.getEditText()));
        // When the amount field loses focus with text in it, the value is either rejected or
        // rewritten in the standard amount format.
        amountInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !amountInput.getEditText().getText().toString().isEmpty()) {
                    // Amounts are later stored in hundredths, so anything whose value times 100
                    // exceeds Integer.MAX_VALUE is rejected; for example 21474836.48 gives
                    // 2147483648, one above the limit, and the field is cleared.
                    if (AppUtils.parseAmount(amountInput.getEditText().getText().toString()) * 100f > Integer.MAX_VALUE) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                        amountInput.getEditText().setText("");
                    } else {
                        amountInput.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getEditText().getText().toString())));
                    }
                }
            }
        });

        fullBalanceCheck = view.findViewById(R.id.so_chkFullBalance);
        fullBalanceCheck.setText(ResourceHelper.getString(getResources(), R.string.SO_CHK_FULL_BALANCE));
        fullBalanceCheck.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        fullBalanceCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        fullBalanceCheck.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The box reports clicks to onClick, which fills the amount from the envelope limit and
        // disables the amount field while it is checked.
        fullBalanceCheck.setOnClickListener(this);

        firstPaymentLabel = view.findViewById(R.id.so_lblFirstPaymentDate);
        firstPaymentLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        firstPaymentLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_FIRST_PAYMENT_DATE));
        firstPaymentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        firstPaymentLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        firstPaymentInput = view.findViewById(R.id.so_txtFirstPaymentDate);
        firstPaymentInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        firstPaymentInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        firstPaymentInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_FIRST_PAYMENT_DATE));
        firstPaymentInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_FIRST_PAYMENT_DATE));
        firstPaymentInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        firstPaymentInput.getEditText().setEnabled(true);
        firstPaymentInput.getEditText().setFocusable(false);
        firstPaymentInput.getEditText().setClickable(true);
        // The date field is a click target only; onClick routes taps to
        // showFirstPaymentDatePicker.
        firstPaymentInput.getEditText().setOnClickListener(this);

        frequencyGroupLayout = view.findViewById(R.id.so_lnrFrequencyGroup);
        frequencyLayout = view.findViewById(R.id.so_lnrFrequency);
        daySelectionLayout = view.findViewById(R.id.so_lnrDaySelection);

        frequencyLabel = view.findViewById(R.id.so_lblFrequency);
        frequencyLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        frequencyLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_FREQUENCY));
        frequencyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        frequencyLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        frequencyInput = view.findViewById(R.id.so_txtFrequency);
        frequencyInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        frequencyInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        frequencyInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_FREQUENCY));
        frequencyInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_FREQUENCY));
        frequencyInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        frequencyInput.getEditText().setEnabled(true);
        frequencyInput.getEditText().setFocusable(false);
        frequencyInput.getEditText().setClickable(true);
        frequencyInput.getEditText().setOnClickListener(this);

        daySelectionLabel = view.findViewById(R.id.so_lblDaySelection);
        daySelectionLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        daySelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        daySelectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        daySelectionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        daySelectionInput = view.findViewById(R.id.so_txtDaySelection);
        daySelectionInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        daySelectionInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        daySelectionInput.setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        daySelectionInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        daySelectionInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        daySelectionInput.getEditText().setEnabled(true);
        daySelectionInput.getEditText().setFocusable(false);
        daySelectionInput.getEditText().setClickable(true);
        daySelectionInput.getEditText().setOnClickListener(this);

        weekSelectionLayout = view.findViewById(R.id.so_lnrWeekSelection);
        weekSelectionLabel = view.findViewById(R.id.so_lblWeekSelection);
        weekSelectionLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        weekSelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        weekSelectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        weekSelectionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        mondayCheck = view.findViewById(R.id.so_chkMonday);
        mondayCheck.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_MONDAY));
        mondayCheck.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        mondayCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        mondayCheck.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        tuesdayCheck = view.findViewById(R.id.so_chkTuesday);
        tuesdayCheck.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_TUESDAY));
        tuesdayCheck.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        tuesdayCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        tuesdayCheck.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        wednesdayCheck = view.findViewById(R.id.so_chkWednesday);
        wednesdayCheck.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_WEDNESDAY));
        wednesdayCheck.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        wednesdayCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        wednesdayCheck.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        thursdayCheck = view.findViewById(R.id.so_chkThursday);
        thursdayCheck.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_THURSEDAY));
        thursdayCheck.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        thursdayCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        thursdayCheck.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        fridayCheck = view.findViewById(R.id.so_chkFriday);
        fridayCheck.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_FRIDAY));
        fridayCheck.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        fridayCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        fridayCheck.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // The tags 0 to 4 are turned into day numbers 1 to 5 by getSelectedDaysCsv, and the preset
        // parsing in updateDayFields reverses this.
        mondayCheck.setTag(0);
        tuesdayCheck.setTag(1);
        wednesdayCheck.setTag(2);
        thursdayCheck.setTag(3);
        fridayCheck.setTag(4);
        dayCheckBoxes = new CheckBox[5];
        dayCheckBoxes[0] = mondayCheck;
        dayCheckBoxes[1] = tuesdayCheck;
        dayCheckBoxes[2] = wednesdayCheck;
        dayCheckBoxes[3] = thursdayCheck;
        dayCheckBoxes[4] = fridayCheck;

        // Only these two fields take part in the keyboard Next chain handled by onEditorAction.
        paymentRefInput.getEditText().setOnEditorActionListener(this);
        amountInput.getEditText().setOnEditorActionListener(this);

        // Runs while the frequency text is still empty, so findFrequencyId returns -1 without
        // touching soItems, which is still null at this point.
        updateDayFields();

        // Counter and target are reset before any load starts, because loadScheduleFrequencies may
        // count itself done synchronously from the cache.
        if (getApp().isEnvelopeEnabled()) {
            completedRequests = 0;
            expectedRequests = 3;
            loadScheduleFrequencies();
            loadEnvelopes();
        } else {
            // With envelopes off, the envelope row is removed and the group's weight sum reduced
            // so the remaining transfer type row fills the group.
            envGroupLayout.setWeightSum(1.0f);
            envelopeLayout.setVisibility(View.GONE);
            completedRequests = 0;
            expectedRequests = 2;
            loadScheduleFrequencies();
        }
        // Always the last of the initial loads and counted in both targets above.
        loadTransferTypes();
    }

    /**
     * Maps a frequency label shown in the field back to its ScheduleFrequency id by exact text
     * match, first match wins; null or empty text, or text not in the list, gives -1.
     */
    private int findFrequencyId(String frequencyDetail) {
        int id = -1;
        if (frequencyDetail != null && !frequencyDetail.isEmpty()) {
            for (int i = 0; i < soItems.size(); i++) {
                ScheduleFrequency item = (ScheduleFrequency) soItems.get(i);
                if (item.getScheduleFrequencyDetail().equals(frequencyDetail)) {
                    id = item.getScheduleFrequencyId();
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Looks up the envelope by reference id in the loaded list and, if found, shows its name and
     * records both id and object; ids of zero or less, or an unloaded list, leave the selection
     * unchanged.
     */
    private void selectEnvelope(int queryEnvId) {
        if (queryEnvId > 0 && envelopes != null && envelopes.size() > 0) {
            for (int i = 0; i < envelopes.size(); i++) {
                Envelope env = (Envelope) envelopes.get(i);
                if (((Integer) env.getEnvelopeReferenceId()).intValue() == queryEnvId) {
                    envelopeInput.getEditText().setText(env.getEnvelopeName());
                    selectedEnvelopeId = queryEnvId;
                    selectedEnvelope = env;
                    return;
                }
            }
        }
    }

    /**
     * Same idea for transfer methods: on a match it shows the method text with its charge and
     * records both its id and the bank account type id used as the order's transfer type.
     */
    private void selectTransferType(int queryTypeId) {
        if (queryTypeId > 0 && transferTypes != null && transferTypes.size() > 0) {
            for (int i = 0; i < transferTypes.size(); i++) {
                WithdrawMethod type = (WithdrawMethod) transferTypes.get(i);
                if (((Integer) type.getWithdrawMethodId()).intValue() == queryTypeId) {
                    transferTypeInput.getEditText().setText(type.getWithdrawalTypeWithCharge());
                    selectedTransferTypeId = queryTypeId;
                    selectedTransferTypeCode = ((Integer) type.getBankAccountTypeId()).intValue();
                    return;
                }
            }
        }
    }

    /**
     * Called once, when all initial loads have completed and the fragment was not resumed, so
     * every list it reads is already filled. With a preset standing order it rebuilds the whole
     * form; otherwise it may just preselect a passed envelope.
     */
    private void applyMenuTarget() {
        int i;
        if (standingOrder != null) {
            // Switches the selected account to the one whose plain account number equals the
            // order's; if none matches, the current account is kept and shown.
            for (i = 0; i < getApp().getAccounts().size(); i++) {
                AccountInfo acc = (AccountInfo) getApp().getAccounts().get(i);
                if (acc.getAccountNumberText(false).equals(standingOrder.getAccountNumber())) {
                    selectedAccount = acc;
                    break;
                }
            }
            setAccountNumber(selectedAccount.getDisplayAccountNumber());
            soNameInput.getEditText().setText(standingOrder.getDescription());
            paymentRefInput.getEditText().setText(standingOrder.getBuildingSocietyReference());
            selectEnvelope(((Integer) standingOrder.getEnvelopeReferenceId()).intValue());
            selectTransferType(((Integer) standingOrder.getTransferMethodId()).intValue());
            // For a full-balance order the amount shows the chosen envelope's limit, stored in
            // hundredths, for example 5000 shown as 50.00, and the field is locked; otherwise the
            // stored amount is shown the same way and stays editable.
            if (standingOrder.isFullBalanceTransfer()) {
                if (envelopes != null && envelopes.size() > 0) {
                    for (i = 0; i < envelopes.size(); i++) {
                        Envelope item = (Envelope) envelopes.get(i);
                        if (((Integer) item.getEnvelopeReferenceId()).intValue() == selectedEnvelopeId) {
                            amountInput.getEditText().setText(AppUtils.formatAmount(((double) item.getEnvelopeLimit()) / 100.0d));
                            break;
                        }
                    }
                }
                fullBalanceCheck.setChecked(true);
                amountInput.getEditText().setEnabled(false);
            } else {
                amountInput.getEditText().setEnabled(true);
                amountInput.getEditText().setText(AppUtils.formatAmount(((double) standingOrder.getAmount()) / 100.0d));
            }
            // An order with a positive reference id already exists, so its transfer type and
            // envelope cannot be changed here and, further down, the account selector is locked
            // too.
            if (standingOrder.getStandingOrderReferenceId().intValue() > 0) {
                transferTypeInput.getEditText().setEnabled(false);
                envelopeInput.getEditText().setEnabled(false);
            } else {
                transferTypeInput.getEditText().setEnabled(true);
                envelopeInput.getEditText().setEnabled(true);
            }
            // The date is kept both as the Date sent on and as dd-MM-yyyy text that the date
            // picker later parses back.
            firstPaymentDate = standingOrder.getStartDate();
            firstPaymentInput.getEditText().setText(AppUtils.formatDate(standingOrder.getStartDate(), "dd-MM-yyyy"));
            // The raw stored day is shown first; updateDayFields below may replace it with a
            // weekday name for four-weekly orders or tick boxes for weekly ones.
            daySelectionInput.getEditText().setText(standingOrder.getFrequencyDay());
            // Must be set before updateDayFields, which picks the day controls from this text.
            frequencyInput.getEditText().setText(getFrequencyName());
            updateDayFields();
            if (standingOrder.getStandingOrderReferenceId().intValue() > 0) {
                setAccountSelectorEnabled(false);
            }
        } else if (selectedEnvelope != null) {
            selectEnvelope(selectedEnvelope.getEnvelopeReferenceId().intValue());
        }
        // In locked mode the account and envelope cannot change; an empty amount is filled from
        // selectedEnvelope's limit, so that field must be non-null here.
        if (envelopeLocked) {
            setAccountSelectorEnabled(false);
            envelopeInput.getEditText().setEnabled(false);
            if (amountInput.getEditText().getText().toString() == null || amountInput.getEditText().getText().toString().isEmpty()) {
                amountInput.getEditText().setText(AppUtils.formatAmount(((double) selectedEnvelope.getEnvelopeLimit()) / 100.0d));
            }
        }
        // The full-balance wording depends on whether an envelope is selected at the end of all
        // the steps above.
        if (selectedEnvelopeId > 0) {
            fullBalanceCheck.setText(ResourceHelper.getString(getResources(), R.string.SO_CHK_FULL_ENV_BALANCE));
        } else {
            fullBalanceCheck.setText(ResourceHelper.getString(getResources(), R.string.SO_CHK_FULL_BALANCE));
        }
    }

    /**
     * Opens a date picker starting at the date already typed, or today, and forbids dates before
     * tomorrow.
     */
    private void showFirstPaymentDatePicker() {
        Calendar calendar = Calendar.getInstance();
        if (!(firstPaymentInput.getEditText().getText().toString().isEmpty() || firstPaymentInput.getEditText().getText().toString().isEmpty())) {
            calendar.setTime(AppUtils.parseDate(firstPaymentInput.getEditText().getText().toString(), "dd-MM-yyyy"));
        }
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the month is zero-based, as
        // DatePickerDialog expects.
        DatePickerDialog pickerDialog = new DatePickerDialog(getApp().getHomeActivity(), R.style.datePickerTheme, this, calendar.get(1), calendar.get(2), calendar.get(5));
        Calendar minDateCalendar = Calendar.getInstance();
        // Field 5 is DAY_OF_MONTH, so the minimum is this moment tomorrow.
        minDateCalendar.add(5, 1);
        // Below API level 21 the calendar view is hidden and the minimum is set one second earlier
        // than on newer levels.
        if (Build.VERSION.SDK_INT < 21) {
            pickerDialog.getDatePicker().setCalendarViewShown(false);
            pickerDialog.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis() - 1000);
        } else {
            pickerDialog.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
        }
        pickerDialog.show();
    }

    /**
     * Returns the label of the frequency whose id equals the order's frequency; the loop does not
     * stop early, so the last match wins, and no match gives an empty string.
     */
    private String getFrequencyName() {
        String name = "";
        for (int i = 0; i < soItems.size(); i++) {
            ScheduleFrequency item = (ScheduleFrequency) soItems.get(i);
            if (item.getScheduleFrequencyId() == standingOrder.getFrequency()) {
                name = item.getScheduleFrequencyDetail();
            }
        }
        return name;
    }

    /**
     * Labels in soItems order, so a dialog index maps straight back to soItems and to
     * findFrequencyId.
     */
    private ArrayList<String> getFrequencyNames() {
        ArrayList<String> list = new ArrayList();
        for (int i = 0; i < soItems.size(); i++) {
            list.add(((ScheduleFrequency) soItems.get(i)).getScheduleFrequencyDetail());
        }
        return list;
    }

    /**
     * Shows the day controls that suit the frequency in the field: a day picker for monthly,
     * quarterly and four-weekly, weekday boxes for weekly and fortnightly, and nothing for daily
     * or unknown values. Visibility 0 is VISIBLE and 8 is GONE.
     */
    private void updateDayFields() {
        TextView textView;
        if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Monthly.getCode()) {
            daySelectionInput.setVisibility(View.VISIBLE);
            daySelectionLabel.setVisibility(View.VISIBLE);
            weekSelectionLayout.setVisibility(View.GONE);
            textView = daySelectionLabel;
            textView.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH));
            daySelectionInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH));
            daySelectionInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH));
        } else if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Quarterly.getCode()) {
            daySelectionInput.setVisibility(View.VISIBLE);
            daySelectionLabel.setVisibility(View.VISIBLE);
            weekSelectionLayout.setVisibility(View.GONE);
            textView = daySelectionLabel;
            textView.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_QUARTER));
            daySelectionInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_QUARTER));
            daySelectionInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_QUARTER));
        } else if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.FourWeekly.getCode()) {
            daySelectionInput.setVisibility(View.VISIBLE);
            daySelectionLabel.setVisibility(View.VISIBLE);
            weekSelectionLayout.setVisibility(View.GONE);
            // For a four-weekly preset whose stored day is numeric, that number is turned into a
            // weekday name through showDayName.
            if (standingOrder != null && AppUtils.isNumeric(standingOrder.getFrequencyDay())) {
                showDayName(Integer.parseInt(standingOrder.getFrequencyDay()));
            }
            daySelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
            daySelectionInput.setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
            daySelectionInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        } else if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Daily.getCode()) {
            daySelectionInput.setVisibility(View.GONE);
            daySelectionLabel.setVisibility(View.GONE);
            weekSelectionLayout.setVisibility(View.GONE);
            daySelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
            daySelectionInput.getEditText().setText("");
        } else if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Weekly.getCode() || findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Fortnightly.getCode()) {
            daySelectionInput.setVisibility(View.GONE);
            daySelectionLabel.setVisibility(View.GONE);
            weekSelectionLayout.setVisibility(View.VISIBLE);
            daySelectionInput.getEditText().setText("");
            if (!(standingOrder == null || standingOrder.getFrequencyDay() == null || standingOrder.getFrequencyDay().isEmpty())) {
                for (String day : standingOrder.getFrequencyDay().split(",")) {
                    // Day numbers start at 1 while the array starts at 0; numbers outside 1 to 5
                    // are skipped instead of indexing past the array.
                    int pos = Integer.parseInt(day) - 1;
                    if (pos >= 0 && pos < dayCheckBoxes.length) {
                        dayCheckBoxes[pos].setChecked(true);
                    }
                }
            }
        } else {
            daySelectionLabel.setVisibility(View.GONE);
            daySelectionInput.setVisibility(View.GONE);
            daySelectionInput.getEditText().setText("");
            weekSelectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a comma list of the ticked day numbers, tag plus one, in Monday-to-Friday order; for
     * example Tuesday and Friday give "2,5", and no ticks give an empty string.
     */
    private String getSelectedDaysCsv() {
        String days = "";
        for (CheckBox box : dayCheckBoxes) {
            if (box.isChecked()) {
                days = days + (Integer.parseInt(box.getTag().toString()) + 1) + ",";
            }
        }
        // The trailing comma is trimmed only when at least one day was added.
        if (days.isEmpty()) {
            return days;
        }
        return days.substring(0, days.length() - 1);
    }

    /**
     * Uses the app-wide cached frequencies when present and counts that as one finished request at
     * once; otherwise clears soItems and starts SoListTask, whose handler does the counting.
     */
    private void loadScheduleFrequencies() {
        if (getApp().getScheduleFrequencies() != null) {
            soItems = getApp().getScheduleFrequencies();
            // If this synchronous count completes the set, the form is filled and the progress
            // hidden right here, since no task handler will do it.
            completedRequests++;
            if (expectedRequests != completedRequests) {
                return;
            }
            if (!resumed) {
                applyMenuTarget();
            }
        } else {
            // A null BankingRequests starts no task, so this request is never counted and the form
            // is not filled.
            try {
                soItems = new ArrayList();
                BankingRequests api = getApp().getBankingRequests(true);
                if (api != null) {
                    SchemeCodeData params = new SchemeCodeData();
                    new SoListTask(api).execute(new SchemeCodeData[]{params});
                }
                return;
            } catch (ServiceException e) {
                AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
            } catch (SessionException e2) {
                getApp().onSessionExpired();
                return;
            }
        }
        getApp().hideProgress();
    }

    /**
     * Requests expense envelopes bound to standing orders for the selected account's card holder,
     * number and sort code; only EnvelopeLoadTask fills the list, which is emptied first.
     */
    private void loadEnvelopes() {
        try {
            envelopes = new ArrayList();
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                EnvelopeBinding params = new EnvelopeBinding();
                params.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
                params.setAccountNumber(selectedAccount.getAccountNumberText(false));
                params.setExpense(true);
                params.setEnvelopeBindToSo(true);
                params.setSortCode(selectedAccount.getSortCode());
                new EnvelopeLoadTask(api).execute(new EnvelopeBinding[]{params});
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e2) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Fetches the withdraw method charges for the selected account into transferTypes through
     * FrequencyLoadTask; called at setup and again on every account change.
     */
    private void loadTransferTypes() {
        try {
            transferTypes = new ArrayList();
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                BankAccountSummary params = new BankAccountSummary();
                params.setUserId(Integer.valueOf(getApp().getCardHolderId()));
                params.setAccountNumber(selectedAccount.getAccountNumberText(false));
                // The user id carries the card holder id while the card holder id field is sent as
                // 0.
                params.setCardHolderId(Integer.valueOf(0));
                params.setSortCode(selectedAccount.getSortCode());
                new FrequencyLoadTask(api).execute(new BankAccountSummary[]{params});
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
            getApp().hideProgress();
        } catch (SessionException e2) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Returns true only for a non-empty amount that is above zero and whose value in hundredths
     * fits in an int, rewriting it in the standard format; every failure shows a message and moves
     * focus back to the amount.
     */
    private boolean validateAmount() {
        if (!amountInput.getEditText().getText().toString().isEmpty()) {
            // Same overflow rule as the focus listener: value times 100 must not exceed
            // Integer.MAX_VALUE.
            if (AppUtils.parseAmount(amountInput.getEditText().getText().toString()) * 100.0f > Integer.MAX_VALUE) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                amountInput.getEditText().setText("");
                amountInput.requestFocus();
                return false;
            } else if (!(AppUtils.parseAmount(amountInput.getEditText().getText().toString()) <= 0.0f)) {
                amountInput.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getEditText().getText().toString())));
                return true;
            } else {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                amountInput.getEditText().setText("");
                amountInput.requestFocus();
                return false;
            }
        }
        // Reached only when the field is empty.
        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
        amountInput.requestFocus();
        return false;
    }

    /**
     * Shows the name for a weekday code from AppConstants.DayOfWeek; the None code clears the
     * field and a code matching nothing leaves the text as it was.
     */
    private void showDayName(int index) {
        if (index == AppConstants.DayOfWeek.None.getCode()) {
            daySelectionInput.getEditText().setText("");
        } else if (index == AppConstants.DayOfWeek.Monday.getCode()) {
            daySelectionInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_MONDAY));
        } else if (index == AppConstants.DayOfWeek.Tuesday.getCode()) {
            daySelectionInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_TUESDAY));
        } else if (index == AppConstants.DayOfWeek.Wednesday.getCode()) {
            daySelectionInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_WEDNESDAY));
        } else if (index == AppConstants.DayOfWeek.Thursday.getCode()) {
            daySelectionInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_THURSEDAY));
        } else if (index == AppConstants.DayOfWeek.Friday.getCode()) {
            daySelectionInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_FRIDAY));
        } else if (index == AppConstants.DayOfWeek.Saturday.getCode()) {
            daySelectionInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_SATURDAY));
        } else if (index == AppConstants.DayOfWeek.Sunday.getCode()) {
            daySelectionInput.getEditText().setText("Sunday");
        }
    }

    /**
     * Builds the weekday name list before inflating the layout, in the same order as the check
     * boxes, so a list index means the same day everywhere.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the container's context, so the fragment must be inflated into a non-null
        // container.
        context = container.getContext();
        dayNames = new ArrayList();
        dayNames.add(ResourceHelper.getString(getResources(), R.string.ENV_CHK_MONDAY));
        dayNames.add(ResourceHelper.getString(getResources(), R.string.ENV_CHK_TUESDAY));
        dayNames.add(ResourceHelper.getString(getResources(), R.string.ENV_CHK_WEDNESDAY));
        dayNames.add(ResourceHelper.getString(getResources(), R.string.ENV_CHK_THURSEDAY));
        dayNames.add(ResourceHelper.getString(getResources(), R.string.ENV_CHK_FRIDAY));
        rootView = inflater.inflate(R.layout.fragment_standing_step1, container, false);
        return rootView;
    }

    /**
     * Handles every click: Back, Next, the picker fields and the full-balance box, told apart by
     * view identity.
     */
    public void onClick(View view) {
        // Back goes to the standing order list with the same arguments and account and saves
        // nothing.
        if (view.equals(backButton)) {
            StandingOrderListFragment fragment = new StandingOrderListFragment();
            fragment.setArguments(buildArguments());
            fragment.setSelectedAccount(selectedAccount);
            getApp().showFragment(fragment);
        } else if (view.equals(nextButton)) {
            TextInputLayout control = null;
            if (soNameInput.getEditText().getText().toString() == null || soNameInput.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_SO));
                soNameInput.getEditText().requestFocus();
            } else if ((transferTypeInput.getEditText().getText().toString() == null || transferTypeInput.getEditText().getText().toString().isEmpty()) && (standingOrder == null || standingOrder.getStandingOrderReferenceId().intValue() <= 0)) {
                control = transferTypeInput;
                control.getEditText().performClick();
            } else if (!fullBalanceCheck.isChecked() && !validateAmount()) {
                amountInput.getEditText().requestFocus();
            } else if (fullBalanceCheck.isChecked() || !(Double.parseDouble(amountInput.getEditText().getText().toString()) <= 0.0d)) {
                if (firstPaymentInput.getEditText().getText().toString() == null || firstPaymentInput.getEditText().getText().toString().isEmpty()) {
                    control = firstPaymentInput;
                    control.getEditText().performClick();
                } else if (frequencyInput.getEditText().getText().toString() == null || frequencyInput.getEditText().getText().toString().isEmpty()) {
                    control = frequencyInput;
                    control.getEditText().performClick();
                } else if ((findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Monthly.getCode() || findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Quarterly.getCode() || findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.FourWeekly.getCode()) && daySelectionInput.getEditText().getText().toString().isEmpty()) {
                    control = daySelectionInput;
                    control.getEditText().performClick();
                } else if ((findFrequencyId(frequencyInput.getEditText().getText().toString()) != PaymentFrequency.Weekly.getCode() && findFrequencyId(frequencyInput.getEditText().getText().toString()) != PaymentFrequency.Fortnightly.getCode()) || !getSelectedDaysCsv().isEmpty()) {
                    String dayNo;
                    // A new order object is created only when none was preset, so edits update the
                    // preset object in place.
                    if (standingOrder == null) {
                        standingOrder = new StandingOrder();
                    }
                    standingOrder.setDescription(soNameInput.getEditText().getText().toString());
                    standingOrder.setAccountNumber(selectedAccount.getAccountNumberText(false));
                    standingOrder.setFromSortCode(selectedAccount.getSortCode());
                    standingOrder.setFullBalanceTransfer(fullBalanceCheck.isChecked());
                    // The amount is stored in hundredths, so "25.50" becomes 2550.0; with full
                    // balance the earlier amount on the object is left untouched.
                    if (!fullBalanceCheck.isChecked()) {
                        standingOrder.setAmount(Double.parseDouble(amountInput.getEditText().getText().toString()) * 100.0d);
                    }
                    standingOrder.setBuildingSocietyReference(paymentRefInput.getEditText().getText().toString());
                    standingOrder.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
                    // The envelope id is written only when one is selected; clearing the envelope
                    // does not remove an id already on a preset order.
                    if (selectedEnvelopeId > 0) {
                        standingOrder.setEnvelopeReferenceId(Integer.valueOf(selectedEnvelopeId));
                    }
                    standingOrder.setTransferType(Integer.valueOf(selectedTransferTypeCode));
                    standingOrder.setTransferMethodId(Integer.valueOf(selectedTransferTypeId));
                    standingOrder.setTransferMethodName(transferTypeInput.getEditText().getText().toString());
                    standingOrder.setStartDate(firstPaymentDate);
                    standingOrder.setFrequency(Integer.valueOf(findFrequencyId(frequencyInput.getEditText().getText().toString())));
                    // Monthly and quarterly keep the day text as entered, taken from
                    // AppUtils.getDayOfMonths.
                    if (standingOrder.getFrequency().intValue() == PaymentFrequency.Monthly.getCode() || standingOrder.getFrequency().intValue() == PaymentFrequency.Quarterly.getCode()) {
                        dayNo = daySelectionInput.getEditText().getText().toString();
                        standingOrder.setFrequencyDay(dayNo);
                    } else if (standingOrder.getFrequency().intValue() == PaymentFrequency.FourWeekly.getCode()) {
                        // Four-weekly stores the weekday's position in dayNames plus one, so
                        // "Wednesday" gives "3"; text not found in the list gives "0".
                        dayNo = String.format("%d", new Object[]{Integer.valueOf(dayNames.indexOf(daySelectionInput.getEditText().getText().toString()) + 1)});
                        standingOrder.setFrequencyDay(dayNo);
                    } else if (standingOrder.getFrequency().intValue() == PaymentFrequency.Weekly.getCode() || standingOrder.getFrequency().intValue() == PaymentFrequency.Fortnightly.getCode()) {
                        // Weekly and fortnightly store the comma list from the check boxes, for
                        // example "1,3,5".
                        dayNo = getSelectedDaysCsv();
                        standingOrder.setFrequencyDay(dayNo);
                    }
                    // Step two gets the same StandingOrder instance, the account, arguments,
                    // account filter and payee; edit mode follows envelopeLocked.
                    StandingOrderStep2Fragment fragment2 = new StandingOrderStep2Fragment();
                    fragment2.setStandingOrder(standingOrder);
                    fragment2.setSelectedAccount(selectedAccount);
                    fragment2.setArguments(buildArguments());
                    fragment2.setPaymentDetails(accountFilter);
                    fragment2.setEditMode(envelopeLocked);
                    fragment2.setPayee(navigationCallback);
                    getApp().showFragment(fragment2);
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_SELECT_DAYS));
                }
            } else {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_AMOUNT_GREATER_0));
                amountInput.getEditText().setText("");
                amountInput.getEditText().requestFocus();
            }
        } else {
            ArrayList<String> list;
            // Lists envelope names in list order so the dialog index maps straight back into
            // envelopes.
            if (view.equals(envelopeInput.getEditText())) {
                list = new ArrayList();
                for (int i = 0; i < envelopes.size(); i++) {
                    list.add(((Envelope) envelopes.get(i)).getEnvelopeName());
                }
                // Picking an envelope shows its name, fills the amount with its limit in
                // hundredths, for example 12000 as 120.00, and chains into the transfer type
                // picker. Only selectedEnvelopeId changes here; selectedEnvelope keeps its earlier
                // value.
                AppUtils.showListDialogWithCancel(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_LBL_SELECT_ENVELOPE), list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Envelope item = (Envelope) envelopes.get(which);
                        envelopeInput.getEditText().setText(item.getEnvelopeName());
                        amountInput.getEditText().setText(AppUtils.formatAmount(((double) item.getEnvelopeLimit()) / 100.0d));
                        fullBalanceCheck.setText(ResourceHelper.getString(getResources(), R.string.SO_CHK_FULL_ENV_BALANCE));
                        selectedEnvelopeId = item.getEnvelopeReferenceId();
                        transferTypeInput.getEditText().performClick();
                    }
                }, new DialogInterface.OnCancelListener() {
                    // Cancelling clears the envelope choice entirely, returning the id to -1 and
                    // the label to the plain full-balance wording.
                    public void onCancel(DialogInterface dialog) {
                        envelopeInput.getEditText().setText("");
                        fullBalanceCheck.setText(ResourceHelper.getString(getResources(), R.string.SO_CHK_FULL_BALANCE));
                        selectedEnvelopeId = -1;
                    }
                });
            } else if (view.equals(transferTypeInput.getEditText())) {
                list = new ArrayList();
                for (int i2 = 0; i2 < transferTypes.size(); i2++) {
                    list.add(((WithdrawMethod) transferTypes.get(i2)).getWithdrawalTypeWithCharge());
                }
                AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_HNT_SELECT_TRANSFER_TYPE), list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WithdrawMethod item = (WithdrawMethod) transferTypes.get(which);
                        transferTypeInput.getEditText().setText(item.getWithdrawalTypeWithCharge());
                        selectedTransferTypeId = item.getWithdrawMethodId();
                        selectedTransferTypeCode = item.getBankAccountTypeId();
                        amountInput.requestFocusFromTouch();
                    }
                });
            } else if (view.equals(firstPaymentInput.getEditText())) {
                showFirstPaymentDatePicker();
            } else if (view.equals(frequencyInput.getEditText())) {
                // Options come from getFrequencyNames, so their text matches what findFrequencyId
                // looks up.
                final ArrayList<String> frequencyOptions = getFrequencyNames();
                AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_HNT_FREQUENCY), frequencyOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        frequencyInput.getEditText().setText((CharSequence) frequencyOptions.get(which));
                        daySelectionInput.getEditText().setText("");
                        updateDayFields();
                        // Changing frequency clears the old day and, for frequencies that need
                        // one, opens the day picker straight away.
                        if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Monthly.getCode() || findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Quarterly.getCode() || findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.FourWeekly.getCode()) {
                            daySelectionInput.getEditText().performClick();
                        }
                    }
                });
            } else if (view.equals(daySelectionInput.getEditText())) {
                String title = "";
                ArrayList<String> dayOptions = new ArrayList();
                if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Monthly.getCode()) {
                    title = ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH);
                    dayOptions = (ArrayList<String>) AppUtils.getDayOfMonths();
                } else if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Quarterly.getCode()) {
                    title = ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_QUARTER);
                    dayOptions = (ArrayList<String>) AppUtils.getDayOfMonths();
                } else if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.FourWeekly.getCode()) {
                    title = ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON);
                    dayOptions = dayNames;
                }
                // The pick is read back from the same source the options came from, so the index
                // lines up with the list shown.
                AppUtils.showListDialog(getApp().getHomeActivity(), title, dayOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> list;
                        if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Monthly.getCode() || findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.Quarterly.getCode()) {
                            list = AppUtils.getDayOfMonths();
                            daySelectionInput.getEditText().setText(list.get(which).toString());
                        } else if (findFrequencyId(frequencyInput.getEditText().getText().toString()) == PaymentFrequency.FourWeekly.getCode()) {
                            daySelectionInput.getEditText().setText(dayNames.get(which).toString());
                        }
                    }
                });
            } else if (view.equals(fullBalanceCheck)) {
                if (fullBalanceCheck.isChecked()) {
                    if (envelopes != null && envelopes.size() > 0) {
                        for (int i3 = 0; i3 < envelopes.size(); i3++) {
                            Envelope item2 = (Envelope) envelopes.get(i3);
                            if (((Integer) item2.getEnvelopeReferenceId()).intValue() == selectedEnvelopeId) {
                                amountInput.getEditText().setText(AppUtils.formatAmount(((double) item2.getEnvelopeLimit()) / 100.0d));
                                break;
                            }
                        }
                    }
                    amountInput.getEditText().setEnabled(false);
                } else {
                    amountInput.getEditText().setEnabled(true);
                }
            }
        }
    }

    /**
     * Stores the picked day with the current time of day, since the calendar starts from now and
     * only year, month and day are replaced.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(year, monthOfYear, dayOfMonth);
        calendar.setTimeZone(TimeZone.getDefault());
        firstPaymentDate = calendar.getTime();
        firstPaymentInput.getEditText().setText(AppUtils.formatDate(calendar.getTime(), "dd-MM-yyyy"));
    }

    /**
     * Handles only the keyboard Next action (5 is IME_ACTION_NEXT); every other action is left to
     * the default handling by returning false.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != 5) {
            return false;
        }
        TextInputLayout next = null;
        if (v.equals(paymentRefInput.getEditText())) {
            // From the payment reference, a visible and enabled envelope field opens its picker; a
            // visible but disabled one sends focus to the amount.
            if (envelopeLayout.getVisibility() == View.VISIBLE) {
                if (!envelopeInput.getEditText().isEnabled()) {
                    amountInput.requestFocus();
                    return true;
                }
                next = envelopeInput;
            } else if (transferTypeInput.getEditText().isEnabled()) {
                next = transferTypeInput;
            } else {
                // With the envelope row hidden and the transfer type locked, focus goes to the
                // amount, searching upward (33 is FOCUS_UP).
                amountInput.requestFocus(33);
                return true;
            }
        } else if (v.equals(amountInput.getEditText())) {
            hideKeyboard();
            next = firstPaymentInput;
        }
        // Other fields consume the action without moving on.
        if (next == null) {
            return true;
        }
        next.getEditText().performClick();
        return true;
    }

    /**
     * Fetches the schedule frequencies off the main thread; the result is handled on the main
     * thread, where it is cached app-wide and counted toward the initial loads.
     */
    private class SoListTask extends AsyncTask<SchemeCodeData, ApiResult, ApiResult> {
        BankingRequests api = null;

        /**
         * Runs on the calling thread, so the progress indicator appears before the request starts.
         */
        public SoListTask(BankingRequests serviceProcessor) {
            getApp().showProgress(getApp().getHomeActivity());
            api = serviceProcessor;
        }

        protected void publishSoListProgress(ApiResult... progress) {
        }

        /**
         * A JSON parse failure is reported to the app and yields a null result.
         */
        protected ApiResult fetchSoList(SchemeCodeData... params) {
            ApiResult result = null;
            try {
                return api.getScheduleFrequency(params[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
                return result;
            }
        }

        /**
         * Success with an empty code replaces soItems and the app cache; a non-empty code is shown
         * as a message, and a failure carrying the pending code text ends the session.
         */
        protected void handleSoListResult(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getItems() != null) {
                        soItems = result.getItems();
                        getApp().setScheduleFrequencies(soItems);
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }
            // Counted whatever the outcome, so a failed request still lets the form finish loading
            // with whatever lists it has.
            completedRequests++;
            if (expectedRequests == completedRequests) {
                if (!resumed) {
                    applyMenuTarget();
                }
                getApp().hideProgress();
            }
        }

        protected ApiResult doInBackground(SchemeCodeData... params) {
            return fetchSoList(params);
        }

        protected void onProgressUpdate(ApiResult... progress) {
            publishSoListProgress(progress);
        }

        protected void onPostExecute(ApiResult result) {
            handleSoListResult(result);
        }
    }

    /**
     * Fetches the account's envelopes off the main thread and keeps only those with a positive
     * limit.
     */
    private class EnvelopeLoadTask extends AsyncTask<EnvelopeBinding, ApiResult, ApiResult> {
        BankingRequests api = null;

        public EnvelopeLoadTask(BankingRequests serviceProcessor) {
            getApp().showProgress(getApp().getHomeActivity());
            api = serviceProcessor;
        }

        protected void publishEnvelopeProgress(ApiResult... progress) {
        }

        protected ApiResult fetchEnvelopes(EnvelopeBinding... params) {
            ApiResult result = null;
            try {
                return api.getEnvelopes(params[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
                return result;
            }
        }

        /**
         * Same result rules as the frequency task; on success the envelope list is rebuilt from
         * the returned items.
         */
        protected void handleEnvelopeResult(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getItems() != null) {
                        envelopes = new ArrayList();
                        ArrayList<Envelope> items = result.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            Envelope item = (Envelope) items.get(i);
                            // Envelopes with a limit of zero or less are dropped and never appear
                            // in the picker.
                            if (item.getEnvelopeLimit() > 0.0d) {
                                envelopes.add(item);
                            }
                        }
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }
            // Counted whatever the outcome; the last finishing load fills the form unless resumed
            // and hides the progress.
            completedRequests++;
            if (completedRequests >= expectedRequests) {
                if (!resumed) {
                    applyMenuTarget();
                }
                getApp().hideProgress();
            }
        }

        protected ApiResult doInBackground(EnvelopeBinding... params) {
            return fetchEnvelopes(params);
        }

        protected void onProgressUpdate(ApiResult... progress) {
            publishEnvelopeProgress(progress);
        }

        protected void onPostExecute(ApiResult result) {
            handleEnvelopeResult(result);
        }
    }

    /**
     * Fetches the withdraw method charges (the transfer types) for the account off the main thread
     * and stores them in transferTypes.
     */
    private class FrequencyLoadTask extends AsyncTask<BankAccountSummary, ApiResult, ApiResult> {
        BankingRequests api = null;

        public FrequencyLoadTask(BankingRequests serviceProcessor) {
            getApp().showProgress(getApp().getHomeActivity());
            api = serviceProcessor;
        }

        protected void publishFrequencyProgress(ApiResult... progress) {
        }

        protected ApiResult fetchFrequencies(BankAccountSummary... params) {
            ApiResult result = null;
            try {
                // Called on the background thread; a JSON parse failure yields a null result.
                return api.getWithdrawMethodCharges(params[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
                return result;
            }
        }

        /**
         * On success with an empty code the returned items replace transferTypes as they are;
         * other outcomes follow the same rules as the other two tasks.
         */
        protected void handleFrequencyResult(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getItems() != null) {
                        transferTypes = result.getItems();
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }
            // After an account change the counter has already reached its target, so this count
            // goes past it; the form is not filled again, but the progress is hidden.
            completedRequests++;
            if (completedRequests >= expectedRequests) {
                if (!resumed) {
                    applyMenuTarget();
                }
                getApp().hideProgress();
            }
        }

        protected ApiResult doInBackground(BankAccountSummary... params) {
            return fetchFrequencies(params);
        }

        protected void onProgressUpdate(ApiResult... progress) {
            publishFrequencyProgress(progress);
        }

        protected void onPostExecute(ApiResult result) {
            handleFrequencyResult(result);
        }
    }
}
