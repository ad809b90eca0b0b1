/*
 * Drives the second step of a standing order: choosing when payments stop and whom they go to,
 * either an existing destination or a newly typed domestic, UK or international recipient. Set-up
 * binds the views and starts an AsyncTask. That task loads own accounts for internal transfers or
 * saved recipients otherwise, may chain a country-list load for international orders, and normally
 * ends in refreshForm, which restores the form from the order and payee passed in through the
 * setters. Read-only fields open list or date dialogs that update shared selection state. Next
 * validates the visible branch and opens StandingOrderDetailFragment; Back reopens
 * StandingOrderCreateFragment.
 */
package com.brarovan.android.standingorder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountDetails;
import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BankDetails;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.CountryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.DataInfo.StatusCode;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.enums.AccountIdentifierType;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AlphanumericInputFilter;
import com.brarovan.android.customclass.DigitsInputFilter;
import com.brarovan.android.customclass.IbanFilter;
import com.brarovan.android.customclass.NccCodeFilter;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.SortCodeFilter;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Implements OnDateSetListener for the end-date picker and OnClickListener for both buttons and
 * every read-only field. All taps therefore arrive in one onClick, which tells them apart by
 * comparing the tapped view with the bound fields.
 */
public class StandingOrderStep2Fragment extends BaseAccountFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener
{
	Context context = null;
	View rootView = null;
	ScrollView detailsScroll = null;
	LinearLayout detailsContainer = null;
	LinearLayout bottomContainer = null;
	Button backButton = null;
	Button nextButton = null;

	TextView paymentTypeLabel;
	TextInputLayout paymentTypeLayout;

	TextInputLayout lastDateLayout;

	TextView payToLabel;
	TextInputLayout payToLayout;

	TextView notesLabel;

	LinearLayout selectAccountContainer;

	TextView selectAccountLabel;
	TextInputLayout selectAccountLayout;

	LinearLayout bankEntryContainer;

	TextView payeeNameLabel;
	TextInputLayout payeeNameLayout;
    TextView sortCodeLabel;
    TextInputLayout sortCodeLayout;
	TextView accountNumberLabel;
	TextInputLayout accountNumberLayout;

    TextView recipientEmailLabel;
    TextInputLayout recipientEmailLayout;

	LinearLayout internationalBankContainer;

    LinearLayout internationalSubContainer;
    TextView bankNameLabel;
	TextInputLayout bankNameLayout;
	TextView bankCountryLabel;
	AppCompatEditText countryEdit;
	TextView bankAddressLabel;
	TextInputLayout bankAddressLayout;
	TextView recipientNameLabel;
	TextInputLayout recipientNameLayout;
	TextView intlRecipientEmailLabel;
	TextInputLayout intlRecipientEmailLayout;
	TextView optionLabel;
	AppCompatEditText optionEdit;
	TextView item1Label;
	TextInputLayout item1Layout;
	TextView item2Label;
	TextInputLayout item2Layout;
	TextView item3Label;
	TextInputLayout item3Layout;
	TextView addressLabel;
	TextInputLayout addressLayout;

	/**
	 * Identifier choices offered for selectedCountry, rebuilt by buildPaymentOptions. Each
	 * StatusCode's code is an AccountIdentifierType flag value and its message is the label shown
	 * in the option picker.
	 */
	ArrayList<StatusCode> paymentOptions;
    /**
     * Countries listed by the country picker, taken from the app-wide cache or filled by
     * CountryLoadTask. The picker's dialog position indexes straight into this list, so it has to
     * be loaded before countryEdit is tapped.
     */
    ArrayList<CountryInfo> countries;

    /**
     * Country chosen for an international recipient, or the payee's stored country when one is
     * restored. buildPaymentOptions and the IBAN lookup both read it, and Next copies its country
     * code into the transfer.
     */
    CountryInfo selectedCountry;
	/**
	 * Identifier pair in use for an international recipient. It decides which hints and filters
	 * item1 and item2 get, how they are validated and into which fields they are copied, and it is
	 * dereferenced without a null check in all of those places.
	 */
	StatusCode selectedOption;

	/**
	 * Order being built or edited, supplied through setStandingOrder before set-up. This screen
	 * writes the destination, payee ids and end date into it and passes the same object on to the
	 * next or previous step.
	 */
	private StandingOrder standingOrder = null;
    /**
     * Only passed back unchanged to StandingOrderCreateFragment as its account filter when the
     * user presses Back.
     */
    private TransferAccount paymentDetails = null;
    /**
     * Recipient typed in earlier, if any. refreshForm uses a non-null payee to switch non-internal
     * orders into new-recipient mode and prefill the fields, and Back hands it on again.
     */
    private AccountDetails payee = null;

	/**
	 * Choices for the pay-to dialog. onCreateView offers existing payee and new person; internal
	 * transfers and already saved orders (order id above zero) cut the list down to existing payee
	 * only.
	 */
	private ArrayList payToOptions = null;
	/**
	 * Holds the two end choices built in onCreateView, until further notice and last payment date,
	 * which are listed when the payment type field is tapped.
	 */
	private ArrayList selectAccountOptions = null;
	/**
	 * Candidate destinations: AccountInfo entries for internal transfers, TransferAccount entries
	 * otherwise. The selected source account is filtered out by every loader. selectedAccountIndex
	 * indexes into this list.
	 */
	private ArrayList accountList = null;
	/**
	 * Display strings for the account picker. The loaders append to it and the account field
	 * rebuilds it on every tap. A dialog position is stored as selectedAccountIndex and then used
	 * against accountList, so the two lists are expected to line up index for index.
	 */
	private ArrayList accountLabels = new ArrayList();


	/**
	 * The value from AppUtils.getMinDate() serves as the no-end-date marker. openConfirmation
	 * writes an end date into the order only when this field holds something else.
	 */
	private Date lastPaymentDate = AppUtils.getMinDate();
	/**
	 * Position in accountList of the chosen existing destination. The value -1 means nothing is
	 * chosen, which the Next handler reports as an error.
	 */
	private int selectedAccountIndex = -1;
	/**
	 * Whether an existing order is being edited. It is forwarded to the detail step and, on Back,
	 * becomes the create step's envelope lock.
	 */
	private boolean editMode = false;

	/**
	 * Wires the two navigation buttons to onClick. setupView calls it after bindViews, because the
	 * buttons are only looked up there.
	 */
	private void onSelectionStarted()
	{
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Looks up and styles every view, sets the initial visibility from the order's region and
	 * transfer type, and starts the destination load. It dereferences standingOrder straight away,
	 * so setStandingOrder must already have been called. The async load it starts later calls
	 * refreshForm, which in turn relies on every view bound here.
	 */
	private void bindViews(View view)
	{
		detailsScroll = (ScrollView)view.findViewById(R.id.so_scrDetails);
		detailsContainer = (LinearLayout)view.findViewById(R.id.so_lnrDetails);
		bottomContainer = (LinearLayout)view.findViewById(R.id.so_lnrBottomView);
		backButton = (Button)view.findViewById(R.id.so_btnBack);
		backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
		backButton.setText(ResourceHelper.getString(getResources(), R.string.SO_BTN_BACK));
		// Button text size comes from an integer resource and is applied in sp units, so it scales
		// with the user's font size setting.
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));
		nextButton = (Button)view.findViewById(R.id.so_btnNext);
		nextButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
		nextButton.setText(ResourceHelper.getString(getResources(), R.string.SO_BTN_NEXT));
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

		paymentTypeLabel = (TextView)view.findViewById(R.id.so_lblPaymentType);
		// Labels and inputs use the app's regular font loaded from the assets, with sizes and
		// colours taken from resources; the same styling recurs for every field below.
		paymentTypeLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        paymentTypeLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_WHEN_PAYMENT_FINISH));
		paymentTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		paymentTypeLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		paymentTypeLayout = (TextInputLayout) view.findViewById(R.id.so_txtPaymentType);
		paymentTypeLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		paymentTypeLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		paymentTypeLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
		paymentTypeLayout.getEditText().setEnabled(true);
		// The payment type field behaves like a button. It stays enabled and clickable but never
		// takes focus, so no keyboard opens and a tap reaches onClick, which shows the list
		// dialog.
		paymentTypeLayout.getEditText().setFocusable(false);
		paymentTypeLayout.getEditText().setClickable(true);
		paymentTypeLayout.getEditText().setOnClickListener(this);

		lastDateLayout = (TextInputLayout) view.findViewById(R.id.so_txtLastDate);
		lastDateLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		lastDateLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		lastDateLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
		// The hint is set on both the layout and its inner edit text; the same pairing is repeated
		// for the other inputs.
		lastDateLayout.setHint(ResourceHelper.getString(getResources(), R.string.SO_RD_LAST_PAYMENT_DATE));
		lastDateLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_RD_LAST_PAYMENT_DATE));
		lastDateLayout.getEditText().setEnabled(true);
		// Same button-like pattern for the end date. Its text is only ever set from onDateSet,
		// refreshForm or the reset in the payment type callback.
		lastDateLayout.getEditText().setFocusable(false);
		lastDateLayout.getEditText().setClickable(true);
		lastDateLayout.getEditText().setOnClickListener(this);

		payToLabel = (TextView)view.findViewById(R.id.so_lblPayto);
		payToLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        payToLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAY_TO));
		payToLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		payToLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		payToLayout = (TextInputLayout) view.findViewById(R.id.so_txtPayto);
        payToLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        payToLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        payToLayout.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAY_TO));
        payToLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAY_TO));
		payToLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
		payToLayout.getEditText().setEnabled(true);
		// Pay-to is also picked from a list rather than typed.
		payToLayout.getEditText().setFocusable(false);
		payToLayout.getEditText().setClickable(true);
		payToLayout.getEditText().setOnClickListener(this);


		notesLabel = (TextView)view.findViewById(R.id.so_lblNotes);
		notesLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        notesLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_NOTE_TIME));
		notesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bottom_note_text_size));
		notesLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        selectAccountContainer = (LinearLayout)view.findViewById(R.id.so_lnrSelectAccount);
		selectAccountLabel = (TextView)view.findViewById(R.id.so_lblSelectAccount);
		selectAccountLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        selectAccountLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_SELECT_ACCOUNT));
		selectAccountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		selectAccountLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		selectAccountLayout = (TextInputLayout) view.findViewById(R.id.so_txtSelectAccount);
        selectAccountLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        selectAccountLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        selectAccountLayout.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_SELECT_ACCOUNT));
        selectAccountLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_SELECT_ACCOUNT));
		selectAccountLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
		selectAccountLayout.getEditText().setEnabled(true);
		// The account selector can be disabled later, in new-recipient mode or for saved orders.
		// The Next handler only insists on a value while the selector is enabled.
		selectAccountLayout.getEditText().setFocusable(false);
        selectAccountLayout.getEditText().setClickable(true);
		selectAccountLayout.getEditText().setOnClickListener(this);

        // Domestic entry fields: payee name, sort code, account number and, for UK orders, an
        // optional e-mail.
        bankEntryContainer = (LinearLayout)view.findViewById(R.id.so_lnrBankEntry);

		payeeNameLabel = (TextView)view.findViewById(R.id.so_lblPayeeName);
		payeeNameLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        payeeNameLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAYEE_NAME));
		payeeNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		payeeNameLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		payeeNameLayout = (TextInputLayout) view.findViewById(R.id.so_txtPayeeName);
        payeeNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        payeeNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        payeeNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_PAYEE_NAME));
        payeeNameLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_PAYEE_NAME));
		payeeNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        sortCodeLabel = (TextView)view.findViewById(R.id.so_lblTheirSortCode);
		sortCodeLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		sortCodeLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_SORT_CODE));
		sortCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		sortCodeLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		sortCodeLayout = (TextInputLayout) view.findViewById(R.id.so_txtTheirSortCode);
        sortCodeLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        sortCodeLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        sortCodeLayout.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_SORT_CODE));
        sortCodeLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_SORT_CODE));
		sortCodeLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        accountNumberLabel = (TextView)view.findViewById(R.id.so_lblTheirAccNo);
		accountNumberLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		accountNumberLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_ACCOUNT_NUMBER));
		accountNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		accountNumberLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		accountNumberLayout = (TextInputLayout) view.findViewById(R.id.so_txtTheirAccNo);
        accountNumberLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        accountNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        accountNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_THEIR_ACCOUNT_NUMBER));
        accountNumberLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_THEIR_ACCOUNT_NUMBER));
		accountNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        recipientEmailLabel = (TextView)view.findViewById(R.id.so_lblRecipientEmail);
        recipientEmailLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        recipientEmailLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_EMAIL));
        recipientEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        recipientEmailLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        recipientEmailLayout = (TextInputLayout) view.findViewById(R.id.so_txtRecipientEmail);
        recipientEmailLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientEmailLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientEmailLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_EMAIL));
        recipientEmailLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_EMAIL));
        recipientEmailLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

		// International entry fields. The section holding the identifier option and the generic
		// item slots sits in internationalSubContainer, which is looked up further down.
		internationalBankContainer = (LinearLayout)view.findViewById(R.id.so_lnrInternationalBankEntry);

		bankNameLabel = (TextView)view.findViewById(R.id.so_in_lblBankName);
		bankNameLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        bankNameLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_BANK_NAME));
		bankNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		bankNameLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		bankNameLayout = (TextInputLayout) view.findViewById(R.id.so_in_txtBankName);
        bankNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_BANK_NAME));
        bankNameLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_HNT_BANK_NAME));
		bankNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

		bankCountryLabel = (TextView)view.findViewById(R.id.so_in_lblCountry);
		bankCountryLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		bankCountryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		bankCountryLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		bankCountryLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REP_COUNTRY));
		countryEdit = (AppCompatEditText) view.findViewById(R.id.so_in_txtCountry);
        countryEdit.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        countryEdit.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_REP_COUNTRY));
		countryEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
		// Country and option are plain edit texts that never take focus. A tap opens the country
		// list or the identifier-option list instead.
		countryEdit.setFocusable(false);
		countryEdit.setOnClickListener(this);

		bankAddressLabel = (TextView)view.findViewById(R.id.so_in_lblBankAddress);
		bankAddressLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        bankAddressLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_ADDRESS));
		bankAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		bankAddressLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		bankAddressLayout = (TextInputLayout) view.findViewById(R.id.so_in_txtBankAddress);
        bankAddressLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankAddressLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankAddressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_ADDRESS));
        bankAddressLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_ADDRESS));
		bankAddressLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

		recipientNameLabel = (TextView)view.findViewById(R.id.so_in_lblRecipientName);
		recipientNameLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        recipientNameLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME));
		recipientNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		recipientNameLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		recipientNameLayout = (TextInputLayout) view.findViewById(R.id.so_in_txtRecipientName);
        recipientNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        recipientNameLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME));
		recipientNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

		intlRecipientEmailLabel = (TextView)view.findViewById(R.id.so_in_lblRecipientEmail);
		intlRecipientEmailLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        intlRecipientEmailLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_EMAIL));
		intlRecipientEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		intlRecipientEmailLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		intlRecipientEmailLayout = (TextInputLayout) view.findViewById(R.id.so_in_txtRecipientEmail);
        intlRecipientEmailLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlRecipientEmailLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlRecipientEmailLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_EMAIL));
        intlRecipientEmailLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_EMAIL));
		intlRecipientEmailLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

		optionLabel = (TextView)view.findViewById(R.id.so_in_lblOption);
		optionLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		optionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		optionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		optionLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SELECT_REP_DETAIL));
		optionEdit = (AppCompatEditText) view.findViewById(R.id.so_in_txtOption);
        optionEdit.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		optionEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
		optionEdit.setFocusable(false);
		optionEdit.setOnClickListener(this);

        item1Label = (TextView)view.findViewById(R.id.so_in_lblItem1);
		item1Label.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		item1Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		item1Label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // item1, item2 and item3 are generic identifier slots. Their hints, labels, filters and
        // input types are reassigned by updateIdentifierFields and setupInputField to match the
        // chosen identifier pair, so the hints set here are only starting values.
        item1Layout = (TextInputLayout) view.findViewById(R.id.so_in_txtItem1);
        item1Layout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item1Layout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
        item1Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
		item1Layout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        item2Label = (TextView)view.findViewById(R.id.so_in_lblItem2);
		item2Label.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		item2Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		item2Label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		item2Layout = (TextInputLayout) view.findViewById(R.id.so_in_txtItem2);
        item2Layout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item2Layout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
        item2Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
		item2Layout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        item3Label = (TextView)view.findViewById(R.id.so_in_lblItem3);
		item3Label.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		item3Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		item3Label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        item3Layout = (TextInputLayout) view.findViewById(R.id.so_in_txtItem3);
        item3Layout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item3Layout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item3Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
        item3Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
		item3Layout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

		addressLabel = (TextView)view.findViewById(R.id.so_in_lblAddress);
		addressLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        addressLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_ADDRESS));
		addressLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
		addressLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		addressLayout = (TextInputLayout) view.findViewById(R.id.so_in_txtAddress);
        addressLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        addressLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        addressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ADDRESS));
        addressLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ADDRESS));
		addressLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));



        // hidden fields
        bankEntryContainer.setVisibility(View.GONE);
        // Both entry containers start hidden, so the form is in existing-destination mode until
        // refreshForm or a pay-to choice shows one of them. The Next handler chooses its
        // validation branch by exactly this visibility test.
        internationalBankContainer.setVisibility(View.GONE);
        lastDateLayout.setVisibility(View.GONE);

        internationalSubContainer = (LinearLayout)view.findViewById(R.id.payment_lnr_InternationalBankSub);
        // Shown by default, then hidden again below for every order that shows the sort code
        // field. refreshForm and the country picker make it visible once an international country
        // is known.
        internationalSubContainer.setVisibility(View.VISIBLE);

        // Sort code and the UK e-mail are hidden only when the order has no region and the app
        // does not require sort codes; the sort code is then cleared so Next copies an empty
        // value. In every other case the sort code is shown, and the e-mail only for the UK
        // region.
        if (this.standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode() && !getApp().isSortCodeRequired())
        {
            sortCodeLabel.setVisibility(View.GONE);
            sortCodeLayout.setVisibility(View.GONE);
            recipientEmailLabel.setVisibility(View.GONE);
            recipientEmailLayout.setVisibility(View.GONE);
            sortCodeLayout.getEditText().setText("");
        } else
        {
            sortCodeLabel.setVisibility(View.VISIBLE);
            sortCodeLayout.setVisibility(View.VISIBLE);
            internationalSubContainer.setVisibility(View.GONE);
            if (this.standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode())
            {
                recipientEmailLabel.setVisibility(View.VISIBLE);
                recipientEmailLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                recipientEmailLabel.setVisibility(View.GONE);
                recipientEmailLayout.setVisibility(View.GONE);
            }
        }

        // Internal transfers offer only existing payee and load their destinations through
        // getCardHolderDetails. Every other transfer type loads saved recipients through
        // loadAccounts.
        if (this.standingOrder.getTransferType() == AppConstants.TransferType.Internal_Transfer.getCode())
        {
            payToOptions = new ArrayList();
            payToOptions.add(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_EXISTING_PAYEE));
            loadBanks();
        }
        else
            loadAccounts();

        // The international e-mail can be changed only while the order is new (id zero or below);
        // saved orders keep the stored address.
        if (this.standingOrder.getStandingOrderReferenceId() <= 0)
        {
            intlRecipientEmailLayout.setEnabled(true);
        }
        else
        {
            intlRecipientEmailLayout.setEnabled(false);
        }

        // The domestic e-mail stays editable in both cases.
        recipientEmailLayout.setEnabled(true);
	}

	/**
	 * Required override with no work. Loading on this screen is started from bindViews instead.
	 */
	@Override
	protected void loadData()
	{

	}

	/**
	 * Required override with no work; a change of source account is not acted on here.
	 */
	@Override
	protected void onAccountChanged()
	{

	}

	/**
	 * Single entry point for every tap, told apart by identity with the bound views. Each branch
	 * navigates, validates, or opens a dialog whose callback updates the shared selection fields.
	 */
	@Override
	public void onClick(View view)
	{
		// Back rebuilds the previous step from the same order, source account, payment details,
		// edit flag and payee, along with buildArguments from the base class, so the create step
		// reopens with the state held here.
		if (view.equals(backButton))
		{
            StandingOrderCreateFragment previousFragment = new StandingOrderCreateFragment();
            previousFragment.setStandingOrder(this.standingOrder);
            previousFragment.setSelectedAccount(this.selectedAccount);
		    previousFragment.setArguments(buildArguments());
		    previousFragment.setAccountFilter(this.paymentDetails);
            previousFragment.setEnvelopeLocked(this.editMode);
			previousFragment.setNavigationCallback(this.payee);
			getApp().showFragment(previousFragment);
		}
		else if (view.equals(nextButton))
		{
			boolean hasError = false;
			// Created before validation so each branch can hand it its transfer details; it is
			// only shown when no check failed. It is final because the fraud-alert callback
			// captures it.
			final StandingOrderDetailFragment nextFragment = new StandingOrderDetailFragment();


			// Neither entry container visible means an existing destination is being used. The
			// checks run in order and stop at the first failure.
			if (bankEntryContainer.getVisibility() != View.VISIBLE && internationalBankContainer.getVisibility() != View.VISIBLE)
			{
				// The end date is required only when last payment date was chosen, which is
				// exactly when the date field is enabled. performClick reopens the picker for the
				// user.
				if (lastDateLayout.getEditText().isEnabled() && lastDateLayout.getEditText().getText().toString().isEmpty())
				{
					AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_SELECT_LAST_PAYMENT_DATE));
					lastDateLayout.getEditText().performClick();
					hasError = true;
				}
				else if (selectAccountLayout.getEditText().isEnabled() && selectAccountLayout.getEditText().getText().toString().isEmpty())
				{
					// An empty but enabled selector simply reopens the account list, without a
					// message.
					selectAccountLayout.getEditText().performClick();
					hasError = true;
				}
				else if (selectedAccountIndex < 0)
				{
					// Catches a disabled selector, as on saved orders, whose preselection found no
					// match in accountList.
					AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_SELECT_ACCOUNT));
					hasError = true;
				}

				if (!hasError)
				{
					// For internal transfers the chosen AccountInfo is copied into this fresh
					// TransferAccount together with the source sort code. For other types the
					// saved TransferAccount from accountList replaces it.
					TransferAccount details = new TransferAccount();
					if (standingOrder.getTransferType() == AppConstants.TransferType.Internal_Transfer.getCode())
					{
						// selectedAccountIndex is known to be non-negative here, because the check
						// above rejects -1.
						AccountInfo account = (AccountInfo) accountList.get(selectedAccountIndex);
						details.setBankAccountNumber(account.getAccountNumberText(false));
						details.setFriendlyName(account.getFriendlyName());
						details.setFromAccountId(Integer.valueOf(account.getAccountId()));
						details.setSortCode(account.getSortCode());
						details.setCardHolderSortCode(selectedAccount.getSortCode());
					}
					else
					{
						// details now refers to the saved entry itself, so the detail step
						// receives the recipient object the loader returned.
						details = (TransferAccount) accountList.get(selectedAccountIndex);
					}

					// Orders without a region are keyed by account number, sort code, to-account
					// number and reference. Regional orders are keyed by payee id and payee code.
					if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode())
					{
						standingOrder.setAccountNumber(details.getBankAccountNumber());
						standingOrder.setToSortCode(details.getSortCode());
						standingOrder.setToAccountNumber(details.getBankAccountNumber());
						standingOrder.setReference(details.getReference());
					}
					else
					{
						// For regional orders the saved recipient's payee id and code identify the
						// destination.
						standingOrder.setBankDetailId(details.getBankDetailsId());
						standingOrder.setToSortCode(details.getSortCode());
					}
					nextFragment.setOrderDetails(details);
				}
			}
			else
			{
                // New-recipient path. Validation depends on the region, UK, International or none,
                // and each branch stops at the first bad field and focuses it.
                if (standingOrder.getTransferType() != AppConstants.BankRegion.None.getCode()) {
                    if (standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode()) {
                        if (payeeNameLayout.getEditText().getText().toString() == null || payeeNameLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_PAYEE_NAME));
                            payeeNameLayout.getEditText().requestFocus();
                            hasError = true;
                        } else if (sortCodeLayout.getEditText().getText().toString() == null || sortCodeLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_SORT_CODE));
                            sortCodeLayout.getEditText().requestFocus();
                            hasError = true;
                        } else if (AppUtils.validateSortCode(sortCodeLayout.getEditText().getText().toString()) > 0) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), AppUtils.validateSortCode(sortCodeLayout.getEditText().getText().toString())));
                            sortCodeLayout.getEditText().requestFocus();
                            hasError = true;
                        } else if (accountNumberLayout.getEditText().getText().toString() == null || accountNumberLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_ACCOUNT_NUMBER));
                            accountNumberLayout.getEditText().requestFocus();
                            hasError = true;
                        } else if (!recipientEmailLayout.getEditText().getText().toString().isEmpty() && !AppUtils.isValidEmail(recipientEmailLayout.getEditText().getText().toString())) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_EMAIL));
                            recipientEmailLayout.requestFocus();
                            hasError = true;
                        }
                    } else if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode()) {
                        // The country check applies only while the country field is visible.
                        // Instead of showing a message, performClick opens the country list.
                        if (countryEdit.getVisibility() == View.VISIBLE && (countryEdit.getText().toString() == null || countryEdit.getText().toString().isEmpty())) {
                            countryEdit.performClick();
                            hasError = true;
                        } else if (bankNameLayout.getEditText().getText().toString() == null || bankNameLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BANK_NAME));
                            bankNameLayout.requestFocus();
                            hasError = true;
                        } else if (recipientNameLayout.getEditText().getText().toString() == null || recipientNameLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_NAME));
                            recipientNameLayout.requestFocus();
                            hasError = true;
                        } else if (!intlRecipientEmailLayout.getEditText().getText().toString().isEmpty() && !AppUtils.isValidEmail(intlRecipientEmailLayout.getEditText().getText().toString())) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_EMAIL));
                            intlRecipientEmailLayout.requestFocus();
                            hasError = true;
                        } else if (!validateIdentifiers()) {
                            hasError = true;
                        } else if (addressLayout.getEditText().getText().toString() == null || addressLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_ADDRESS));
                            addressLayout.requestFocus();
                            hasError = true;
                        }
                    }
                } else if (payeeNameLayout.getEditText().getText().toString() == null || payeeNameLayout.getEditText().getText().toString().isEmpty()) {
                    // Orders without a region always need the payee name and account number; the
                    // sort code is needed only when the app requires it.
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_PAYEE_NAME));
                    payeeNameLayout.getEditText().requestFocus();
                    hasError = true;
                } else if (getApp().isSortCodeRequired() && (sortCodeLayout.getEditText().getText().toString() == null || sortCodeLayout.getEditText().getText().toString().isEmpty())) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_SORT_CODE));
                    sortCodeLayout.getEditText().requestFocus();
                    hasError = true;
                } else if (accountNumberLayout.getEditText().getText().toString() == null || accountNumberLayout.getEditText().getText().toString().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_ENTER_ACCOUNT_NUMBER));
                    accountNumberLayout.getEditText().requestFocus();
                    hasError = true;
                }

                // New-recipient data goes into two objects. The AccountDetails becomes the payee
                // record handed to the detail step, and the TransferAccount becomes the order
                // details.
                if (!hasError) {
                    AccountDetails newPayee = new AccountDetails();
                    TransferAccount details = new TransferAccount();
                    // This container test, not the region, decides which field set is read. A
                    // hidden international container means the domestic fields are used.
                    if (internationalBankContainer.getVisibility() == View.GONE) {
                        newPayee.setHolderName(payeeNameLayout.getEditText().getText().toString());
                        newPayee.setSortCode(sortCodeLayout.getEditText().getText().toString());
                        newPayee.setAccountNumber(accountNumberLayout.getEditText().getText().toString());
                        newPayee.setTransferType(standingOrder.getTransferType());

                        details.setRecipientName(payeeNameLayout.getEditText().getText().toString());
                        details.setFriendlyName(payeeNameLayout.getEditText().getText().toString());
                        // Source account number and sort code come from selectedAccount, inherited
                        // from the base fragment; the card holder and session ids come from the
                        // app.
                        details.setAccountNumber(selectedAccount.getAccountNumberText(false));
                        details.setCardHolderId(getApp().getCardHolderId());
                        details.setBankAccountNumber(accountNumberLayout.getEditText().getText().toString());

                        // Domestic entries also store the account number and sort code on the
                        // order itself.
                        standingOrder.setToAccountNumber(accountNumberLayout.getEditText().getText().toString());
                        standingOrder.setToSortCode(sortCodeLayout.getEditText().getText().toString());
                        details.setSortCode(sortCodeLayout.getEditText().getText().toString());
                        details.setCardHolderSortCode(selectedAccount.getSortCode());
                        details.setBankAccountTypeId(standingOrder.getTransferType());
                        // Only UK orders carry the e-mail, and they also set accountNumber besides
                        // payeeAccountNumber.
                        if (details.getBankAccountTypeId() == AppConstants.BankRegion.UK.getCode()) {
                            newPayee.setEmailAddress(recipientEmailLayout.getEditText().getText().toString());
                            details.setAccountNumber(accountNumberLayout.getEditText().getText().toString());
                            details.setRecipientEmailAddress(recipientEmailLayout.getEditText().getText().toString());
                        }
                    } else {
                        newPayee.setHolderName(recipientNameLayout.getEditText().getText().toString());
                        newPayee.setEmailAddress(intlRecipientEmailLayout.getEditText().getText().toString());
                        newPayee.setBankName(bankNameLayout.getEditText().getText().toString());
                        newPayee.setBranchName(bankAddressLayout.getEditText().getText().toString());
                        newPayee.setAddress(addressLayout.getEditText().getText().toString());

                        details.setAccountHolderAddress(addressLayout.getEditText().getText().toString());
                        if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode()) {
                            details.setRecipientName(recipientNameLayout.getEditText().getText().toString());
                            details.setFriendlyName(recipientNameLayout.getEditText().getText().toString());
                            details.setRecipientEmailAddress(intlRecipientEmailLayout.getEditText().getText().toString());
                        }
                        details.setBankAddress(bankAddressLayout.getEditText().getText().toString());
                        details.setBankName(bankNameLayout.getEditText().getText().toString());
                        details.setBankName(bankNameLayout.getEditText().getText().toString());
                        details.setAccountNumber(selectedAccount.getAccountNumberText(false));
                        details.setCardHolderId(getApp().getCardHolderId());
                        details.setCardHolderSortCode(selectedAccount.getSortCode());
                        details.setBankAccountTypeId(standingOrder.getTransferType());
                        // Relies on a country having been chosen. The country check above enforces
                        // this while countryEdit is visible.
                        details.setCountry(selectedCountry.getCountryCode());

                        // The payee keeps the chosen option and country, so refreshForm, when
                        // given this payee, can restore both.
                        newPayee.setPaymentOption(this.selectedOption);
                        newPayee.setCardInfo(this.selectedCountry);

                        // These copy item1 and item2 into the fields that selectedOption names;
                        // item3 is never read.
                        collectPaymentFields(details);
                        collectPayeeFields(newPayee);
                    }

                    // Only this path sets a payee on the detail step; the existing-destination
                    // path passes transfer details alone.
                    nextFragment.setPayeeAccount(newPayee);
                    nextFragment.setOrderDetails(details);
                }
            }

			if (!hasError)
			{
                // A new recipient first gets a confirmation dialog carrying the fraud warning,
                // formatted with the app name twice. The test compares the pay-to text with the
                // new-person string, ignoring case.
                if (payToLayout.getEditText().getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_NEW_PERSON)))
                {
                    String appName = ResourceHelper.getString(getResources(), R.string.app_name);
                    AppUtils.showConfirmDialog(getActivity(), "", ResourceHelper.getFormattedString(getResources(), R.string.fraud_alert_msg, appName, appName), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only this callback continues to the detail step for a new recipient.
                            openConfirmation(nextFragment);
                        }
                    });
                }
                else
                    openConfirmation(nextFragment);
			}
		}
		else if (view.equals(paymentTypeLayout.getEditText()))
		{
			// The chosen end type is written into the field. Last payment date reveals the date
			// field and opens the picker. Until further notice hides the field, clears the date
			// and resets lastPaymentDate to the marker, then moves straight on to the pay-to list.
			AppUtils.showListDialog(getApp().getHomeActivity(), "", selectAccountOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					paymentTypeLayout.getEditText().setText(selectAccountOptions.get(which).toString());
					// Compared case-insensitively with the resource string, so the list entries
					// and this check must come from the same string resource.
					if(paymentTypeLayout.getEditText().getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.SO_RD_LAST_PAYMENT_DATE)))
					{

						lastDateLayout.getEditText().setEnabled(true);
						lastDateLayout.setVisibility(View.VISIBLE);
						lastDateLayout.getEditText().performClick();
					}
					else
					{
						lastDateLayout.getEditText().setEnabled(false);
						lastDateLayout.setVisibility(View.GONE);
						payToLayout.getEditText().performClick();
						lastDateLayout.getEditText().setText("");
						// This reset matters: openConfirmation writes an end date whenever
						// lastPaymentDate differs from the marker, so a date picked earlier would
						// otherwise survive the switch to until further notice.
						lastPaymentDate = AppUtils.getMinDate();
					}
				}
			});
		}
		else if (view.equals(lastDateLayout.getEditText()))
		{
			applyMenuTarget();
		}
		else if (view.equals(payToLayout.getEditText()))
		{
			// The pay-to choice switches the form between existing-destination mode and
			// new-recipient mode.
			AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(),
                    R.string.SO_LBL_SELECT_PAYTO), payToOptions, new DialogInterface.OnClickListener()
            {
				@Override
				public void onClick(DialogInterface dialog, int which)
                {
					payToLayout.getEditText().setText(payToOptions.get(which).toString());
					if(payToLayout.getEditText().getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_EXISTING_PAYEE)))
					{
                        // Only new orders may change the destination, so for them the selector is
                        // enabled and opened at once. Saved orders keep their preselected
                        // destination.
                        if (standingOrder == null || standingOrder.getStandingOrderReferenceId() <= 0) {
                            selectAccountLayout.getEditText().setEnabled(true);
                            selectAccountLayout.getEditText().performClick();
                        }
						bankEntryContainer.setVisibility(View.GONE);
						internationalBankContainer.setVisibility(View.GONE);
					}
					else
					{
                        // New-recipient mode shows the international or the domestic container
                        // according to the region, and disables the existing-destination selector.
                        if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode()) {
                            bankEntryContainer.setVisibility(View.GONE);
                            internationalBankContainer.setVisibility(View.VISIBLE);
                        } else {
                            bankEntryContainer.setVisibility(View.VISIBLE);
                            if (standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode()) {
                                recipientEmailLabel.setVisibility(View.VISIBLE);
                                recipientEmailLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                recipientEmailLabel.setVisibility(View.GONE);
                                recipientEmailLayout.setVisibility(View.GONE);
                            }
                            internationalBankContainer.setVisibility(View.GONE);
                        }
						selectAccountLayout.getEditText().setEnabled(false);
					}

                    // For new orders the selection is wiped after every pay-to choice. In
                    // existing-payee mode this runs after performClick has already opened the
                    // account list, so that list's preselection is cleared, but a pick the user
                    // then makes still sets the field and the index.
                    if (standingOrder == null || standingOrder.getStandingOrderReferenceId() <= 0)
                    {
                        selectAccountLayout.getEditText().setText("");
                        selectedAccountIndex = -1;
                    }
				}
			});
		}
		else if (view.equals(selectAccountLayout.getEditText()))
		{
			// Labels are rebuilt on every tap so their positions match accountList. Any entry that
			// matches the order's stored destination also becomes the current selection; if
			// several match, the last one wins.
			accountLabels = new ArrayList();

			for (int i = 0; i < accountList.size(); i++)
            {
                String account = "";
                // AccountInfo entries come from the internal-transfer load. Their label is account
                // number, sort code, currency name and name, separated by dashes.
                if (accountList.get(i).getClass().equals(AccountInfo.class))
				{
					AccountInfo current = (AccountInfo)accountList.get(i);

					account = current.getAccountNumberText(true) + " - " + current.getSortCode() + " - " + LookupTables.getCurrencyNames().get(current.getCurrencyCode()) + " - " + current.getFriendlyName();
					accountLabels.add(account);

                    // A match with the order's stored to-account number preselects the entry.
                    // Unlike BankListTask, this check applies no zero padding and ignores the sort
                    // code.
                    if (current.getAccountNumberText(true).equalsIgnoreCase(this.standingOrder.getToAccountNumber()))
                    {
                        selectAccountLayout.getEditText().setText(account);
                        selectedAccountIndex = i;
                    }
				}
				else
                {
					TransferAccount current = (TransferAccount) accountList.get(i);

					// UK recipients with an account number are masked to their first and last two
					// characters and matched by payee id. For example, 12345678 for a payee named
					// Ann becomes 12****78 - Ann.
					if (this.standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode() && current.getBankAccountNumber() != null && !current.getBankAccountNumber().isEmpty())
                    {
                        String accNumber = current.getBankAccountNumber();
						account = accNumber.substring(0,2) + "****" + accNumber.substring(accNumber.length() - 2);
						account += " - " + current.getAccountHolderName();
						accountLabels.add(account);

						if (standingOrder.getBankDetailId() == current.getBankDetailsId())
						{
							selectAccountLayout.getEditText().setText(account);
							selectedAccountIndex = i;
						}
					}
					else
                    {
                        // No-region recipients show only their name. They can be preselected only
                        // when their payee id is above zero.
                        if (this.standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode())
                        {
                            account = current.getAccountHolderName();
                            accountLabels.add(account);

                            if (current.getBankDetailsId() > 0)
                            {
                                if (standingOrder.getBankDetailId() == current.getBankDetailsId())
                                {
                                    selectAccountLayout.getEditText().setText(account);
                                    selectedAccountIndex = i;
                                }
                            }
                        }
                        else if (this.standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode())
                        {
                            // International labels show up to two identifiers, taken in priority
                            // order: account number, sort code, IBAN, BIC, NCC. For example, no
                            // account number, sort code 123456 and an IBAN give Name - 12**56 -
                            // IBAN. With both account number and sort code present, IBAN, BIC and
                            // NCC are skipped.
                            int labelCount = 0;
                            String firstLabel = "";
                            String secondLabel = "";
                            if (current.getAccountNumber() != null && !current.getAccountNumber().isEmpty())
                            {
                                firstLabel = current.getAccountNumber();
                                labelCount ++;
                            }
                            if (current.getSortCode() != null && !current.getSortCode().isEmpty())
                            {
                                if (labelCount == 0) {
                                    firstLabel = current.getSortCode();
                                    if (!firstLabel.isEmpty())
                                    {
                                        // Keeps the first two characters and everything from the
                                        // fifth on, hiding the third and fourth, so 123456 becomes
                                        // 12**56; the code needs at least four characters.
                                        firstLabel = firstLabel.substring(0, 2) + "**" + firstLabel.substring(4, firstLabel.length());
                                    }
                                } else {
                                    secondLabel = current.getSortCode();
                                    if (!secondLabel.isEmpty())
                                    {
                                        secondLabel = secondLabel.substring(0, 2) + "**" + secondLabel.substring(4, secondLabel.length());
                                    }
                                }
                                labelCount++;
                            }
                            if (current.getIban() != null && !current.getIban().isEmpty() && labelCount <= 1)
                            {
                                if (labelCount == 0) {
                                    firstLabel = current.getIban();
                                } else
                                {
                                    secondLabel = current.getIban();
                                }
                                labelCount++;
                            }
                            if (current.getBic() != null && !current.getBic().isEmpty() && labelCount <= 1)
                            {
                                if (labelCount == 0) {
                                    firstLabel = current.getBic();
                                } else
                                {
                                    secondLabel = current.getBic();
                                }
                                labelCount++;
                            }
                            // NCC does not raise labelCount, because nothing is checked after it.
                            if (current.getNcc() != null && !current.getNcc().isEmpty() && labelCount <= 1)
                            {
                                if (labelCount == 0) {
                                    firstLabel = current.getNcc();
                                } else
                                {
                                    secondLabel = current.getNcc();
                                }
                            }

                            // Missing identifiers leave empty parts, so a recipient with no
                            // identifiers shows as Name -  - .
                            account = current.getAccountHolderName() + " - " + firstLabel + " - " + secondLabel;

                            accountLabels.add(account);

                            if (standingOrder.getBankDetailId() == current.getBankDetailsId())
                            {
                                selectAccountLayout.getEditText().setText(account);
                                selectedAccountIndex = i;
                            }
                        }
					}
				}


			}

			// The picked position is stored as selectedAccountIndex, which the Next handler uses
			// to read accountList.
			AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SR_HNT_SELECT_ACCOUNT), accountLabels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The selection writes the label text and the position; the label itself is
					// never parsed back.
					selectAccountLayout.getEditText().setText(accountLabels.get(which).toString());
					selectedAccountIndex = which;
				}
			});
		}
		else if (view.equals(countryEdit))
        {
            // Names are listed in the order of countries, so the dialog position indexes that list
            // directly.
            ArrayList countryLabels = new ArrayList();
            for (int i = 0; i < countries.size(); i++)
            {
                String label = countries.get(i).getCountryName();
                countryLabels.add(label);
            }
            AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REP_COUNTRY), countryLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picking a country reveals the identifier section and rebuilds the choices.
                    // An option that is already chosen is kept by buildPaymentOptions, even when
                    // the new country lists different pairs.
                    selectedCountry = countries.get(which);
                    countryEdit.setText(selectedCountry.getCountryName());
                    internationalSubContainer.setVisibility(View.VISIBLE);
                    buildPaymentOptions();
                }
            });
        }
        else if (view.equals(optionEdit))
        {
            // Nothing happens until a country has produced at least one option.
            if (paymentOptions != null && paymentOptions.size() > 0) {
                final ArrayList optionList = new ArrayList();

                for (int i = 0; i < paymentOptions.size(); i++)
                {
                    // Each pair's message supplies its label in the list.
                    String label = paymentOptions.get(i).getMessage();
                    optionList.add(label);
                }

                AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SELECT_REP_DETAIL), optionList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((String) optionList.get(which)).toString();
                        // updateIdentifierFields then reconfigures item1 and item2 and clears
                        // whatever had been typed in them.
                        selectedOption = paymentOptions.get(which);

                        updateIdentifierFields();

                    }
                });
            }
        }
	}

    /**
     * Final hand-off to the detail step, reached directly or from the fraud-alert dialog. The end
     * date is written into the order only when lastPaymentDate differs from getMinDate's value, so
     * until further notice leaves the order's end date as it already was.
     */
    private void openConfirmation(StandingOrderDetailFragment nextFragment)
    {
        if (lastPaymentDate != AppUtils.getMinDate())
        {
            standingOrder.setEndDate(lastPaymentDate);
        }
        // The detail step receives the same order object, which now holds the destination and any
        // end date.
        nextFragment.setSelectedAccount(this.selectedAccount);
        nextFragment.setStandingOrder(standingOrder);
        nextFragment.setReadOnly(editMode);
        nextFragment.setArguments(buildArguments());
        getApp().showFragment(nextFragment);
    }

	/**
	 * Builds the full choice lists and inflates the layout; the views are bound later, in
	 * setupView. bindViews and refreshForm may later replace payToOptions with a list holding only
	 * existing payee.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        context = container.getContext();

        payToOptions = new ArrayList();
        payToOptions.add(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_EXISTING_PAYEE));
        payToOptions.add(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_NEW_PERSON));

        selectAccountOptions = new ArrayList();
        selectAccountOptions.add(ResourceHelper.getString(getResources(), R.string.SO_RD_UNTIL_FURTHER_NOTICE));
        selectAccountOptions.add(ResourceHelper.getString(getResources(), R.string.SO_RD_LAST_PAYMENT_DATE));

		rootView = inflater.inflate(R.layout.fragment_standing_step2, container, false);

		return rootView;
	}

	/**
	 * Binding must come first, because onSelectionStarted and the load started inside bindViews
	 * both use the bound views.
	 */
	@Override
	protected void setupView(View view, Bundle savedInstanceState)
	{
		bindViews(view);
		onSelectionStarted();
	}

	/**
	 * Receives the picked day with a zero-based month, which is what Calendar.set expects, so
	 * month index 2 appears as 03 in the dd-MM-yyyy text. The time of day stays at the moment the
	 * calendar was created, and the resulting Date becomes lastPaymentDate for openConfirmation.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		Calendar transferCalendar = Calendar.getInstance(Locale.getDefault());

		transferCalendar.set(year, month, day);

		transferCalendar.setTimeZone(TimeZone.getDefault());

		lastPaymentDate = transferCalendar.getTime();

		// applyMenuTarget parses this dd-MM-yyyy text back to reopen the picker on the same day.
		lastDateLayout.getEditText().setText(AppUtils.formatDate(transferCalendar.getTime(), "dd-MM-yyyy"));
	}

	/**
	 * Must be called before set-up so the new-recipient fields can be prefilled; null keeps the
	 * form in existing-destination mode.
	 */
	public void setPayee(AccountDetails payee)
	{
		this.payee = payee;
	}

	/**
	 * Required before set-up: bindViews, the loaders and refreshForm read this order, mostly
	 * without a null check.
	 */
	public void setStandingOrder(StandingOrder standingOrder)
	{
		this.standingOrder = standingOrder;
	}

	public void setPaymentDetails(TransferAccount paymentDetails)
	{
		this.paymentDetails = paymentDetails;
	}

    /**
     * Forwarded to the detail step and, on Back, passed to the create step as its envelope lock.
     */
    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

	/**
	 * Opens the end-date picker on the date currently shown, or on today when the field is empty,
	 * with the order's start date as the earliest allowed day. The choice comes back through
	 * onDateSet.
	 */
	private void applyMenuTarget()
	{
		Calendar transferCalendar = Calendar.getInstance();

		if(!lastDateLayout.getEditText().getText().toString().isEmpty())
		{
			if (!lastDateLayout.getEditText().getText().toString().isEmpty()) {
				transferCalendar.setTime(AppUtils.parseDate(lastDateLayout.getEditText().getText().toString(), "dd-MM-yyyy"));
			}
		}

		// This fragment is the dialog's listener, so the picked date arrives in onDateSet; the
		// dialog uses the datePickerTheme style.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getApp().getHomeActivity(), R.style.datePickerTheme, this, transferCalendar.get(Calendar.YEAR), transferCalendar.get(Calendar.MONTH), transferCalendar.get(Calendar.DAY_OF_MONTH));

		// On releases before Lollipop the calendar view is hidden and the minimum is set one
		// second before the start date; later releases use the start date itself.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			datePickerDialog.getDatePicker().setCalendarViewShown(false);
			datePickerDialog.getDatePicker().setMinDate(standingOrder.getStartDate().getTime() - 1000);
		}
		else
		{
			datePickerDialog.getDatePicker().setMinDate(standingOrder.getStartDate().getTime());
		}
		datePickerDialog.show();
	}

	/**
	 * Restores the form after each load finishes. It sets the end type first, then picks
	 * new-recipient or existing-destination mode, rebuilds the identifier options, refills the
	 * stored identifiers, narrows pay-to for saved orders, and finally enables the selector only
	 * for new orders in existing-payee mode.
	 */
	private void refreshForm()
	{
        if (standingOrder != null) {
            // A last payment date is shown only for an end date strictly between the min and max
            // markers. Anything else, including a null end date, means until further notice.
            if (standingOrder.getEndDate() != null && standingOrder.getEndDate().compareTo(AppUtils.getMinDate()) > 0 &&
                    standingOrder.getEndDate().compareTo(AppUtils.getMaxDate()) < 0)
            {
                // This second test also treats an end date that falls on the same calendar day as
                // the min marker, but later in that day, as no end date, since both format to the
                // same dd-MMM-yyyy text.
                if (!AppUtils.formatDate(standingOrder.getEndDate(), "dd-MMM-yyyy").equals(AppUtils.formatDate(AppUtils.getMinDate(), "dd-MMM-yyyy")))
                {
                    paymentTypeLayout.getEditText().setText(ResourceHelper.getString(getResources(), R.string.SO_RD_LAST_PAYMENT_DATE));
                    lastDateLayout.getEditText().setEnabled(true);
                    lastDateLayout.setVisibility(View.VISIBLE);
                    lastDateLayout.getEditText().setText(AppUtils.formatDate(standingOrder.getEndDate(), "dd-MM-yyyy"));
                    // Seeding lastPaymentDate keeps the stored end date when the user presses Next
                    // without reopening the picker.
                    lastPaymentDate = standingOrder.getEndDate();
                } else {
                    paymentTypeLayout.getEditText().setText(ResourceHelper.getString(getResources(), R.string.SO_RD_UNTIL_FURTHER_NOTICE));
                    lastDateLayout.getEditText().setEnabled(false);
                    lastDateLayout.setVisibility(View.GONE);
                    lastDateLayout.getEditText().setText("");
                }
            } else {
                paymentTypeLayout.getEditText().setText(ResourceHelper.getString(getResources(), R.string.SO_RD_UNTIL_FURTHER_NOTICE));
                lastDateLayout.getEditText().setEnabled(false);
                lastDateLayout.setVisibility(View.GONE);
                lastDateLayout.getEditText().setText("");
            }
        }
        else
        {
            paymentTypeLayout.getEditText().setText(ResourceHelper.getString(getResources(), R.string.SO_RD_UNTIL_FURTHER_NOTICE));
            lastDateLayout.getEditText().setEnabled(false);
            lastDateLayout.setVisibility(View.GONE);
            lastDateLayout.getEditText().setText("");

            payToLayout.getEditText().setText(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_EXISTING_PAYEE));
        }

        // A payee given to a non-internal order means a recipient was typed in earlier. The
        // matching entry container is shown and filled from it, the other container's fields are
        // cleared, and pay-to becomes new person.
        if (this.payee != null && this.standingOrder.getTransferType() != AppConstants.TransferType.Internal_Transfer.getCode())
        {
           if (this.standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode())
            {
                internationalBankContainer.setVisibility(View.VISIBLE);
                bankEntryContainer.setVisibility(View.GONE);

                // For an international payee, its bank, name, e-mail and address fill the
                // international fields and the domestic fields are emptied, so no domestic value
                // lingers.
                bankAddressLayout.getEditText().setText(this.payee.getBranchName());
                bankNameLayout.getEditText().setText(this.payee.getBankName());
                recipientNameLayout.getEditText().setText(this.payee.getHolderName());
                intlRecipientEmailLayout.getEditText().setText(this.payee.getEmailAddress());
                addressLayout.getEditText().setText(this.payee.getAddress());

                sortCodeLayout.getEditText().setText("");
                accountNumberLayout.getEditText().setText("");
                payeeNameLayout.getEditText().setText("");
                recipientEmailLayout.getEditText().setText("");
                // Restoring country and option lets buildPaymentOptions below rebuild the choices
                // while keeping the payee's option.
                selectedCountry = payee.getCardInfo();
                selectedOption = payee.getPaymentOption();

                if (selectedCountry != null)
                {
                    // The identifier section appears only when a country is known; otherwise it
                    // stays as bindViews left it.
                    internationalSubContainer.setVisibility(View.VISIBLE);
                    countryEdit.setText(selectedCountry.getCountryName());
                }
            }
            else
            {
                internationalBankContainer.setVisibility(View.GONE);
                bankEntryContainer.setVisibility(View.VISIBLE);

                if (this.standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode()) {
                    recipientEmailLabel.setVisibility(View.VISIBLE);
                    recipientEmailLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    recipientEmailLabel.setVisibility(View.GONE);
                    recipientEmailLayout.setVisibility(View.GONE);
                }

                bankAddressLayout.getEditText().setText("");
                bankNameLayout.getEditText().setText("");
                recipientNameLayout.getEditText().setText("");
                intlRecipientEmailLayout.getEditText().setText("");

                // A domestic payee needs none of the generic identifier slots, so they are
                // cleared.
                item1Layout.getEditText().setText("");
                item2Layout.getEditText().setText("");
                item3Layout.getEditText().setText("");

                sortCodeLayout.getEditText().setText(this.payee.getSortCode());

                accountNumberLayout.getEditText().setText(this.payee.getAccountNumber());
                payeeNameLayout.getEditText().setText(this.payee.getHolderName());
                recipientEmailLayout.getEditText().setText(this.payee.getEmailAddress());
            }
            payToLayout.getEditText().setText(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_NEW_PERSON));
        }
        else
        {
            // Otherwise the form stays in existing-destination mode, with both containers and the
            // identifier section hidden.
            internationalSubContainer.setVisibility(View.GONE);
            internationalBankContainer.setVisibility(View.GONE);
            bankEntryContainer.setVisibility(View.GONE);
            payToLayout.getEditText().setText(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_EXISTING_PAYEE));
        }

        // Order matters here: buildPaymentOptions ends in updateIdentifierFields, which clears
        // item1 and item2. showPayeeFields must therefore run afterwards to put the payee's stored
        // identifiers back.
        buildPaymentOptions();
        showPayeeFields(this.payee);

        // Saved orders cannot switch to a new recipient, so pay-to is narrowed to existing payee.
        if (this.standingOrder != null && this.standingOrder.getStandingOrderReferenceId() > 0)
        {
            payToOptions = new ArrayList();
            payToOptions.add(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_EXISTING_PAYEE));
        }

        // The selector is usable only for new orders whose pay-to reads existing payee; in every
        // other case its value stays fixed.
        if (payToLayout.getEditText().getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.SO_RD_PAY_EXISTING_PAYEE)) && (this.standingOrder == null || this.standingOrder.getStandingOrderReferenceId() <= 0))
            selectAccountLayout.getEditText().setEnabled(true);
        else
            selectAccountLayout.getEditText().setEnabled(false);
    }

    /**
     * Starts the internal-transfer destination load for the current card holder. If getService
     * returns null, nothing loads and refreshForm is never reached. A service exception shows its
     * message; a session exception goes to the app's session-expired handling.
     */
    private void loadBanks()
    {
        try
        {
            // Reset before the request, so a failed or skipped load leaves an empty list rather
            // than an earlier one.
            accountList = new ArrayList();
            BankingRequests service = getApp().getBankingRequests(true);

            if (service != null)
            {
                ServiceRequest request = new ServiceRequest();
                request.setCardHolderId(getApp().getCardHolderId());

                // The task shows progress in its constructor, before execute starts the background
                // call.
                new StandingOrderStep2Fragment.BankListTask(service).execute(request);
            }
        }
        catch (ServiceException e)
        {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        }
        catch (SessionException e)
        {
            getApp().onSessionExpired();
        }
    }

    /**
     * Fetches the card holder's accounts on a worker thread. Back on the main thread it filters
     * them, builds labels and preselects the order's destination, then calls refreshForm.
     */
    private class BankListTask extends AsyncTask<ServiceRequest, ApiResult, ApiResult>
    {
        BankingRequests service = null;

        /**
         * The progress indicator is shown as soon as the task is created, on the calling thread,
         * and hidden at the end of handleResult.
         */
        public BankListTask(BankingRequests service)
        {
            getApp().showProgress(getApp().getHomeActivity());
            this.service = service;
        }

        /**
         * Runs on the worker thread with the single request from loadBanks. A JSONException is
         * handed to handleException and null is returned.
         */
        protected ApiResult load(ServiceRequest... request)
        {
            ApiResult result = null;

            try
            {
                result = service.getCardHolderDetails(request[0]);
            }
            catch (JSONException ex)
            {
                getApp().handleException(ex);
            }

            return result;
        }


        /**
         * Runs on the main thread through onPostExecute, so it may touch the views.
         */
        protected void handleResult(ApiResult result)
        {
            if (result != null && result.isSuccess())
            {
                // A success that carries an error message shows that message and leaves
                // accountList empty. A failure whose status code equals sessionEndedCode, compared as
                // text, is treated as an expired session.
                if (result.getCode().isEmpty())
                {
                    if (result.getItems() != null)
                    {
                        // The list is expected to hold AccountInfo objects; the casts below rely
                        // on this.
                        ArrayList cards = (ArrayList) result.getItems();



                        accountList = new ArrayList();

                        for (int x = 0; x < cards.size(); x++)
                        {
                            AccountInfo current = (AccountInfo) cards.get(x);
                            // The source account itself, identified by the same account number and
                            // sort code, is left out of the destinations.
                            if (!(current.getAccountNumberText(false).equalsIgnoreCase(selectedAccount.getAccountNumberText(false)) && current.getSortCode().equalsIgnoreCase(selectedAccount.getSortCode())))
                                accountList.add(current);
                        }
                    }
                }
                else
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            }
            else
            {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }

            // Labels are appended to accountLabels. An entry is preselected when its number
            // matches the stored to-account number passed through AppUtils.padWithZeros with width
            // 8, and its sort code matches the order's to-sort-code.
            for (int x = 0; x < accountList.size(); x++)
            {
                AccountInfo current = (AccountInfo) accountList.get(x);

                String account = current.getAccountNumberText(true) + " - " + current.getSortCode() + " - " + LookupTables.getCurrencyNames().get(current.getCurrencyCode()) + " - " + current.getFriendlyName();

                accountLabels.add(account);

                if (current.getAccountNumberText(true).equalsIgnoreCase(AppUtils.padWithZeros(8,standingOrder.getToAccountNumber())) && current.getSortCode().equalsIgnoreCase(standingOrder.getToSortCode()))
                {
                    selectAccountLayout.getEditText().setText(account);
                    selectedAccountIndex = x;
                }
            }

            refreshForm();

            getApp().hideProgress();
        }


        protected void handleProgress(ApiResult... progress)
        {

        }


        @Override
        protected ApiResult doInBackground(ServiceRequest... requests)
        {
            // AsyncTask calls this on a worker thread; it delegates to load so the service call
            // stays off the main thread.
            return load(requests);

        }


        @Override
        protected void onPostExecute(ApiResult result)
        {
            // onPostExecute runs on the main thread, where handleResult can update the views.
            handleResult(result);
        }


        @Override
        protected void onProgressUpdate(ApiResult[] progress)
        {
            handleProgress(progress);
        }
    }

    /**
     * Starts the recipient load for non-internal orders, scoped to the source account's number and
     * sort code, the card holder and the session. Third-party orders query with no region through
     * ThirdPartyAccountsTask; all others pass the order's region to AccountsLoadTask, which may
     * also load countries.
     */
    private void loadAccounts()
    {
        try
        {
            accountList = new ArrayList();
            BankingRequests service = getApp().getBankingRequests(true);

            if (service != null)
            {
                // Only page 1 is requested, so recipients on later pages are not offered.
                BankAccountSummary request = new BankAccountSummary();

                request.setCardHolderId(getApp().getCardHolderId());
                request.setAccountNumber(selectedAccount.getAccountNumberText(false));
                request.setSortCode(selectedAccount.getSortCode());

                // Third-party orders always query with no region, whatever the order's own region
                // is.
                if (this.standingOrder.getTransferType() == AppConstants.TransferType.ThirdParty_Transfer.getCode())
                {
                    request.setBankAccountTypeId(AppConstants.BankRegion.None.getCode());
                    new StandingOrderStep2Fragment.ThirdPartyAccountsTask(service).execute(request);
                }
                else
                {
                    request.setBankAccountTypeId(this.standingOrder.getTransferType());
                    new StandingOrderStep2Fragment.AccountsLoadTask(service).execute(request);
                }
            }
        }
        catch (ServiceException e)
        {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        }
        catch (SessionException e)
        {
            getApp().onSessionExpired();
        }
    }

    /**
     * Loads third-party recipients, drops the source account, labels the rest by the order's
     * region and preselects the order's destination before calling refreshForm.
     */
    private class ThirdPartyAccountsTask extends AsyncTask<BankAccountSummary, ApiResult, ApiResult>
    {
        BankingRequests service = null;

        public ThirdPartyAccountsTask(BankingRequests service)
        {
            getApp().showProgress(getApp().getHomeActivity());
            this.service = service;
        }

        protected ApiResult load(BankAccountSummary... request)
        {
            ApiResult result = null;

            try
            {
                // The service answers with TransferAccount entries; the casts in handleResult rely
                // on this.
                result = service.getTransferLocationList(request[0]);
            }
            catch (JSONException ex)
            {
                getApp().handleException(ex);
            }

            return result;
        }


        protected void handleResult(ApiResult result)
        {
            if (result != null && result.isSuccess())
            {
                if (result.getCode().isEmpty())
                {
                    if (result.getItems() != null)
                    {
                        ArrayList cards = (ArrayList) result.getItems();

                        for (int x = 0; x < cards.size(); x++)
                        {
                            TransferAccount current = (TransferAccount) cards.get(x);
                            // Entries whose target account number and sort code equal the source
                            // account's are dropped.
                            if (!(current.getTargetAccountNumber().equalsIgnoreCase(selectedAccount.getAccountNumberText(false)) && current.getSortCode().equalsIgnoreCase(selectedAccount.getSortCode())))
                                accountList.add(current);
                        }
                    }
                }
                else
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            }
            else
            {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }

            // Labels and preselection follow the account picker's rules, except for the no-region
            // match described below.
            for (int x = 0; x < accountList.size(); x++)
            {
                TransferAccount current = (TransferAccount) accountList.get(x);

                String account = "";
                if (standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode() && current.getBankAccountNumber() != null && !current.getBankAccountNumber().isEmpty())
                {
                    String accNumber = current.getBankAccountNumber();
                    // Needs an account number of at least two characters; for example, 87654321
                    // gives 87****21.
                    account = accNumber.substring(0,2) + "****" + accNumber.substring(accNumber.length() - 2);
                    account += " - " + current.getAccountHolderName();
                    accountLabels.add(account);

                    if (standingOrder.getBankDetailId().equals(current.getBankDetailsId()))
                    {
                        selectAccountLayout.getEditText().setText(account);
                        selectedAccountIndex = x;
                    }
                }
                else
                {
                    if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode())
                    {
                        account = current.getAccountHolderName();
                        accountLabels.add(account);

                        // No-region entries here are matched by payee account number against the
                        // order's to-account number, whereas AccountsLoadTask and the account
                        // picker match them by payee id.
                        if (!current.getBankAccountNumber().isEmpty())
                        {
                            if (standingOrder.getToAccountNumber().equals(current.getBankAccountNumber()))
                            {
                                selectAccountLayout.getEditText().setText(account);
                                selectedAccountIndex = x;
                            }
                        }
                    }
                    else if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode())
                    {
                        // Same two-identifier label as in the account picker's international
                        // branch.
                        int labelCount = 0;
                        String firstLabel = "";
                        String secondLabel = "";
                        if (current.getAccountNumber() != null && !current.getAccountNumber().isEmpty())
                        {
                            firstLabel = current.getAccountNumber();
                            labelCount++;
                        }
                        if (current.getSortCode() != null && !current.getSortCode().isEmpty())
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getSortCode();
                                if (!firstLabel.isEmpty())
                                {
                                    firstLabel = firstLabel.substring(0, 2) + "**" + firstLabel.substring(4, firstLabel.length());
                                }
                            } else {
                                secondLabel = current.getSortCode();
                                if (!secondLabel.isEmpty())
                                {
                                    secondLabel = secondLabel.substring(0, 2) + "**" + secondLabel.substring(4, secondLabel.length());
                                }
                            }
                            labelCount++;
                        }
                        if (current.getIban() != null && !current.getIban().isEmpty() && labelCount <= 1)
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getIban();
                            } else
                            {
                                secondLabel = current.getIban();
                            }
                            labelCount++;
                        }
                        if (current.getBic() != null && !current.getBic().isEmpty() && labelCount <= 1)
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getBic();
                            } else
                            {
                                secondLabel = current.getBic();
                            }
                            labelCount++;
                        }
                        if (current.getNcc() != null && !current.getNcc().isEmpty() && labelCount <= 1)
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getNcc();
                            } else
                            {
                                secondLabel = current.getNcc();
                            }
                        }

                        account = current.getAccountHolderName() + " - " + firstLabel + " - " + secondLabel;

                        accountLabels.add(account);

                        if (standingOrder.getBankDetailId().equals(current.getBankDetailsId()))
                        {
                            selectAccountLayout.getEditText().setText(account);
                            selectedAccountIndex = x;
                        }
                    }
                }
            }

            // This path never fetches countries, so the form is refreshed and progress hidden at
            // once.
            refreshForm();

            getApp().hideProgress();
        }


        protected void handleProgress(ApiResult... progress)
        {

        }


        @Override
        protected ApiResult doInBackground(BankAccountSummary... requests)
        {
            return load(requests);

        }


        @Override
        protected void onPostExecute(ApiResult result)
        {
            handleResult(result);
        }


        @Override
        protected void onProgressUpdate(ApiResult[] progress)
        {
            handleProgress(progress);
        }
    }

    /**
     * Loads saved recipients for the order's region, with the same filtering and labels as
     * ThirdPartyAccountsTask. It then defers to loadAndRefresh, so international orders can get
     * their country list before the form is refreshed.
     */
    private class AccountsLoadTask extends AsyncTask<BankAccountSummary, ApiResult, ApiResult>
    {
        BankingRequests service = null;

        public AccountsLoadTask(BankingRequests service)
        {
            getApp().showProgress(getApp().getHomeActivity());
            this.service = service;
        }

        protected ApiResult load(BankAccountSummary... request)
        {
            ApiResult result = null;

            try
            {
                // The request carries the order's region, set by loadAccounts.
                result = service.getRecipientList(request[0]);
            }
            catch (JSONException ex)
            {
                getApp().handleException(ex);
            }

            return result;
        }


        protected void handleResult(ApiResult result)
        {
            if (result != null && result.isSuccess())
            {
                if (result.getCode().isEmpty())
                {
                    if (result.getItems() != null)
                    {
                        ArrayList cards = (ArrayList) result.getItems();

                        for (int x = 0; x < cards.size(); x++)
                        {
                            TransferAccount current = (TransferAccount) cards.get(x);

                            if (!(current.getTargetAccountNumber().equalsIgnoreCase(selectedAccount.getAccountNumberText(false)) && current.getSortCode().equalsIgnoreCase(selectedAccount.getSortCode())))
                                accountList.add(current);
                        }
                    }
                }
                else
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            }
            else
            {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }

            // Labels and preselection as in ThirdPartyAccountsTask, except that no-region
            // recipients are matched by payee id.
            for (int x = 0; x < accountList.size(); x++)
            {
                TransferAccount current = (TransferAccount) accountList.get(x);

                String account = "";
                if (standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode() && current.getBankAccountNumber() != null && !current.getBankAccountNumber().isEmpty())
                {
                    String accNumber = current.getBankAccountNumber();
                    account = accNumber.substring(0,2) + "****" + accNumber.substring(accNumber.length() - 2);
                    account += " - " + current.getAccountHolderName();
                    accountLabels.add(account);

                    if (standingOrder.getBankDetailId().equals(current.getBankDetailsId()))
                    {
                        selectAccountLayout.getEditText().setText(account);
                        selectedAccountIndex = x;
                    }
                }
                else
                {
                    if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode())
                    {
                        account = current.getAccountHolderName();
                        accountLabels.add(account);

                        // Only recipients with a payee id above zero can be preselected.
                        if (current.getBankDetailsId() > 0)
                        {
                            if (standingOrder.getBankDetailId().equals(current.getBankDetailsId()))
                            {
                                selectAccountLayout.getEditText().setText(account);
                                selectedAccountIndex = x;
                            }
                        }
                    }
                    else if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode())
                    {
                        int labelCount = 0;
                        String firstLabel = "";
                        String secondLabel = "";
                        if (current.getAccountNumber() != null && !current.getAccountNumber().isEmpty())
                        {
                            firstLabel = current.getAccountNumber();
                            labelCount ++;
                        }
                        if (current.getSortCode() != null && !current.getSortCode().isEmpty())
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getSortCode();
                                if (!firstLabel.isEmpty())
                                {
                                    firstLabel = firstLabel.substring(0, 2) + "**" + firstLabel.substring(4, firstLabel.length());
                                }
                            } else {
                                secondLabel = current.getSortCode();
                                if (!secondLabel.isEmpty())
                                {
                                    secondLabel = secondLabel.substring(0, 2) + "**" + secondLabel.substring(4, secondLabel.length());
                                }
                            }
                            labelCount++;
                        }
                        if (current.getIban() != null && !current.getIban().isEmpty() && labelCount <= 1)
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getIban();
                            } else
                            {
                                secondLabel = current.getIban();
                            }
                            labelCount++;
                        }
                        if (current.getBic() != null && !current.getBic().isEmpty() && labelCount <= 1)
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getBic();
                            } else
                            {
                                secondLabel = current.getBic();
                            }
                            labelCount++;
                        }
                        if (current.getNcc() != null && !current.getNcc().isEmpty() && labelCount <= 1)
                        {
                            if (labelCount == 0) {
                                firstLabel = current.getNcc();
                            } else
                            {
                                secondLabel = current.getNcc();
                            }
                        }

                        account = current.getAccountHolderName() + " - " + firstLabel + " - " + secondLabel;

                        accountLabels.add(account);

                        if (standingOrder.getBankDetailId().equals(current.getBankDetailsId()))
                        {
                            selectAccountLayout.getEditText().setText(account);
                            selectedAccountIndex = x;
                        }
                    }
                }
            }

            // Progress is not hidden here; loadAndRefresh or CountryLoadTask hides it.
            loadAndRefresh();
        }


        protected void handleProgress(ApiResult... progress)
        {

        }


        @Override
        protected ApiResult doInBackground(BankAccountSummary... requests)
        {
            return load(requests);

        }


        @Override
        protected void onPostExecute(ApiResult result)
        {
            handleResult(result);
        }


        @Override
        protected void onProgressUpdate(ApiResult[] progress)
        {
            handleProgress(progress);
        }
    }

    /**
     * For international orders it reuses the app-wide country cache when that holds entries;
     * otherwise it starts CountryLoadTask and returns early, so that task refreshes the form once
     * countries exist. Every other path refreshes the form and hides progress right away.
     */
    private void loadAndRefresh()
    {
        if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode())
        {
            if (hasActiveStatus())
            {
                // The cached list is shared app-wide and reused without another request.
                if (getApp().getRecipientCountries() != null && getApp().getRecipientCountries().size() > 0)
                {
                    countries = getApp().getRecipientCountries();
                }
                else
                {
                    try
                    {
                        BankingRequests service = getApp().getBankingRequests(true);

                        if (service != null)
                        {
                            new CountryLoadTask(service).execute();
                        }
                    }
                    catch (ServiceException e)
                    {
                        AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
                    }
                    catch (SessionException e)
                    {
                        getApp().onSessionExpired();
                    }

                    // Early return: refreshForm and hideProgress are left to CountryLoadTask, and
                    // are skipped entirely when no service was available or an exception was
                    // caught.
                    return;
                }
            }
        }


        refreshForm();

        getApp().hideProgress();
    }

    /**
     * Fetches the country list, keeps the entries whose status code is not 01, caches them on the
     * app and refreshes the form.
     */
    private class CountryLoadTask extends AsyncTask<Void, ApiResult, ApiResult>
    {
        BankingRequests service = null;

        public CountryLoadTask(BankingRequests service)
        {
            getApp().showProgress(getApp().getHomeActivity());
            this.service = service;
        }

        protected ApiResult load(Void... request)
        {
            ApiResult result = null;

            try
            {
                result = service.getBankPaymentRecipientCountries();
            }
            catch (JSONException ex)
            {
                getApp().handleException(ex);
            }

            return result;
        }


        protected void handleResult(ApiResult result)
        {
            // Started empty so that a failed load still caches and offers an empty list rather
            // than null.
            countries = new ArrayList();

            if (result != null && result.isSuccess())
            {
                if (result.getCode().isEmpty())
                {
                    if (result.getItems() != null)
                    {
                        ArrayList cards = (ArrayList) result.getItems();

                        for (int x = 0; x < cards.size(); x++)
                        {
                            CountryInfo current = (CountryInfo) cards.get(x);

                            // Entries whose status code is the string 01 are skipped; the rest
                            // keep the server's order.
                            if (!"01".equals(current.getCountryCode()))
                                countries.add(current);
                        }
                    }
                }
                else
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            }
            else
            {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }

            // Cached even when empty. loadAndRefresh only reuses a non-empty cache, so the next
            // visit asks the server again.
            getApp().setRecipientCountries(countries);

            refreshForm();

            getApp().hideProgress();
        }


        protected void handleProgress(ApiResult... progress)
        {

        }


        @Override
        protected ApiResult doInBackground(Void... requests)
        {
            return load(requests);

        }


        @Override
        protected void onPostExecute(ApiResult result)
        {
            handleResult(result);
        }


        @Override
        protected void onProgressUpdate(ApiResult[] progress)
        {
            handleProgress(progress);
        }
    }

    /**
     * loadAndRefresh consults this before it prepares countries. It scans the cards that getApp
     * lists for selectedAccount for the statuses 11, 12 and 15; a null card list is treated like
     * an empty one.
     */
    private boolean hasActiveStatus()
    {
        ArrayList<WithdrawMethod> cardList = getApp().getWithdrawMethods(selectedAccount);

        if (cardList != null)
        {
            for (WithdrawMethod method : cardList)
            {
                if (method.getBankAccountTypeId() == 11 || method.getBankAccountTypeId() == 12 || method.getBankAccountTypeId() == 15)
                    return true;
            }
        }
        return true;
    }

    /**
     * Turns the selected country's identifier type into the identifier pairs the user may choose
     * from, one StatusCode per pair whose code is that pair's flag value. Combined types expand
     * into two or three pairs; for example, SortCodeAndAccountNumber_IBANAndBIC gives sort code
     * with account number, then IBAN with BIC. With no country, or an unmatched type, the list
     * stays empty and the fields are left untouched.
     */
    private void buildPaymentOptions()
    {
        paymentOptions = new ArrayList();

        if (selectedCountry != null)
        {
            // Types are compared by their flag values, and the first matching branch wins.
            if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_IBANAndBIC.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_BICAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_NCCAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC_BICAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC_NCCAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.BICAndAccountNumber_NCCAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_IBANAndBIC_BICAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_IBANAndBIC_NCCAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_BICAndAccountNumber_NCCAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC_BICAndAccountNumber_NCCAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC.getFlags())
            {
                // A single-pair type offers just that pair, so the picker has one entry.
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.BICAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            }
            else if (selectedCountry.getBankAccountSetupGroupValue() == AccountIdentifierType.NCCAndAccountNumber.getFlags())
            {
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
        }

        // A stored option survives; only a missing one defaults to the first pair.
        // updateIdentifierFields then reconfigures and clears the inputs.
        if (this.paymentOptions != null && this.paymentOptions.size() > 0)
        {
            if (selectedOption == null)
                selectedOption = paymentOptions.get(0);
            updateIdentifierFields();
        }
    }

    /**
     * Configures item1 and item2 for selectedOption: input type, character filter, length cap,
     * hints and labels. The caps are 35 for account numbers and IBANs, 8 for sort codes, 11 for
     * BICs and 12 for NCC codes. Both slots are cleared at the end, so callers that need their
     * values kept must refill them afterwards, as refreshForm does.
     */
    private void updateIdentifierFields()
    {
        optionEdit.setText(selectedOption.getMessage());

        // In this pair item1 holds a numeric account number and item2 the sort code.
        if (selectedOption.getCode() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            item1Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(35),
                    new DigitsInputFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item1Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            item2Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(8),
                    new SortCodeFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE));
            item2Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE));
            item1Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_AC_NUMBER));
            item2Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE));

        }
        else if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags())
        {
            // IBAN goes into item1 as text and BIC into item2.
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            item1Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(35),
                    new IbanFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER));
            item1Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER));
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            item2Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11),
                    new AlphanumericInputFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
            item2Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
            item1Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER));
            item2Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
        }
        else if (selectedOption.getCode() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            item1Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(35),
                    new DigitsInputFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item1Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            // The BIC slot accepts up to 11 letters and digits.
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            item2Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11),
                    new AlphanumericInputFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
            item2Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
            item1Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_AC_NUMBER));
            item2Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));

        }
        else if (selectedOption.getCode() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            item1Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(35),
                    new DigitsInputFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item1Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            // The NCC slot takes up to 12 characters through NccCodeFilter.
            item2Layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(12),
                    new NccCodeFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
            item2Layout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
            item1Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_AC_NUMBER));
            item2Label.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));

        }

        // Clearing stops text typed under one pair from being read as another after a switch, for
        // example an IBAN left in item1 when moving to account number with BIC.
        item1Layout.getEditText().setText("");
        item2Layout.getEditText().setText("");

        // Each call replaces item1's focus listener with a new one.
        item1Layout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Runs on focus loss rather than on every keystroke, so one lookup is made per
                // edit. selectedOption is read when focus changes, not when the listener was set,
                // and the lookup only happens for the IBAN and BIC pair.
                if (!hasFocus && selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags() && !item1Layout.getEditText().getText().toString().isEmpty())
                {
                    lookupIban(item1Layout.getEditText().getText().toString());
                }
            }
        });
    }

    /**
     * Checks item1 and item2 for the chosen pair and stops at the first problem: it shows a
     * message, clears an invalid value, focuses the slot and returns false. selectedOption must be
     * set.
     */
    private boolean validateIdentifiers()
    {
        if (selectedOption.getCode() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty())
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                item1Layout.requestFocus();
                return false;
            }
            else if (!item1Layout.getEditText().getText().toString().matches("[0-9]{8}"))
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_ACCOUNT_NUMBER));
                item1Layout.getEditText().setText("");
                item1Layout.requestFocus();
                return false;
            }
            else if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty())
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_SORT_CODE));
                item2Layout.requestFocus();
                return false;
            }
            else
            {
                if (AppUtils.validateSortCode(item2Layout.getEditText().getText().toString()) > 0)
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_SORT_CODE));
                    item2Layout.getEditText().setText("");
                    item2Layout.requestFocus();
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
        else if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags()) {
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty())
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_IBAN_NO));
                item1Layout.requestFocus();
                return false;
            }
            else
            {
                // isValidIban is checked here; the remote lookup is separate and starts from
                // item1's focus listener.
                if (AppUtils.validateIbanLength(item1Layout.getEditText().getText().toString()) > 0)
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_IBAN));
                    item1Layout.getEditText().setText("");
                    item1Layout.requestFocus();
                    return false;
                }
                else
                {
                    if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty())
                    {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BIC_CODE));
                        item2Layout.requestFocus();
                        return false;
                    }
                    else
                    {
                        if (AppUtils.validateBic(item2Layout.getEditText().getText().toString()) > 0)
                        {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_BIC));
                            item2Layout.getEditText().setText("");
                            item2Layout.requestFocus();
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                }
            }
        }
        else if (selectedOption.getCode() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty())
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                item1Layout.requestFocus();
                return false;
            }
            else if (!AppUtils.matchesAccountNumberPattern(item1Layout.getEditText().getText().toString()))
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_ACCOUNT_NUMBER));
                item1Layout.getEditText().setText("");
                item1Layout.requestFocus();
                return false;
            }
            else
            {
                if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty())
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BIC_CODE));
                    item2Layout.requestFocus();
                    return false;
                }
                else
                {
                    if (AppUtils.validateBic(item2Layout.getEditText().getText().toString()) > 0)
                    {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_BIC));
                        item2Layout.getEditText().setText("");
                        item2Layout.requestFocus();
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
        else if (selectedOption.getCode() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty())
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                item1Layout.requestFocus();
                return false;
            }
            else if (!AppUtils.matchesAccountNumberPattern(item1Layout.getEditText().getText().toString()))
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_ACCOUNT_NUMBER));
                item1Layout.getEditText().setText("");
                item1Layout.requestFocus();
                return false;
            }
            else
            {
                if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty())
                {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_NCC_CODE));
                    item2Layout.requestFocus();
                    return false;
                }
                else
                {
                    if (AppUtils.validateNcc(item2Layout.getEditText().getText().toString()) > 0)
                    {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_NCC_CODE_VALID));
                        item2Layout.getEditText().setText("");
                        item2Layout.requestFocus();
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
        // Reached only when selectedOption's code matches none of the four pairs; such input is
        // accepted without checks.
        return true;
    }

    /**
     * Puts a saved recipient's identifiers back into the generic slots in a fixed order (account
     * number, sort code, IBAN, BIC, NCC), each present value taking the next slot. For example, a
     * payee with only IBAN and BIC puts the IBAN in item1 and the BIC in item2, and item3 stays
     * hidden. A null payee leaves the fields alone.
     */
    private void showPayeeFields(AccountDetails payeeRecipient)
    {
        if (payeeRecipient != null)
        {
            int fieldCount = 0;

            // Null and empty values are skipped and do not take a slot.
            if (payeeRecipient.getAccountNumber() != null && !payeeRecipient.getAccountNumber().isEmpty())
            {
                setupInputField(payeeRecipient.getAccountNumber(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER), new InputFilter[]{new DigitsInputFilter()}, InputType.TYPE_CLASS_NUMBER, fieldCount);
                fieldCount++;
            }

            if (payeeRecipient.getSortCode() != null && !payeeRecipient.getSortCode().isEmpty())
            {
                setupInputField(payeeRecipient.getSortCode(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE), new InputFilter[]{new SortCodeFilter()}, InputType.TYPE_CLASS_NUMBER, fieldCount);
                fieldCount++;
            }

            if (payeeRecipient.getIban() != null && !payeeRecipient.getIban().isEmpty())
            {
                setupInputField(payeeRecipient.getIban(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER), new InputFilter[]{new IbanFilter()}, InputType.TYPE_CLASS_TEXT, fieldCount);
                fieldCount++;
            }

            if (payeeRecipient.getBic() != null && !payeeRecipient.getBic().isEmpty())
            {
                setupInputField(payeeRecipient.getBic(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE), new InputFilter[]{new AlphanumericInputFilter()}, InputType.TYPE_CLASS_TEXT, fieldCount);
                fieldCount++;
            }

            if (payeeRecipient.getNccCode() != null && !payeeRecipient.getNccCode().isEmpty())
            {
                // NCC is checked last, so the counter needs no further increment; a value landing
                // beyond slot 2 is ignored by setupInputField.
                setupInputField(payeeRecipient.getNccCode(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE), new InputFilter[]{new NccCodeFilter()}, InputType.TYPE_CLASS_TEXT, fieldCount);
            }
        }
    }

    /**
     * Writes one value, label and filter set into slot 0, 1 or 2; any other position does nothing.
     * Only slot 0 also changes the input type, while slots 1 and 2 keep their previous one.
     */
    private void setupInputField(String inputText, String label, InputFilter[] filters, int inputType, int position)
    {
        if (position == 0) {
            item1Layout.getEditText().setInputType(inputType);
            item1Layout.getEditText().setFilters(filters);
            item1Layout.setHint(label);
            item1Layout.getEditText().setText(inputText);

            // Item3 is hidden whenever slot 0 or 1 is filled, so it ends up visible only when a
            // third value follows.
            item3Layout.setVisibility(View.GONE);
            item3Layout.getEditText().setVisibility(View.GONE);
            item3Label.setVisibility(View.GONE);
        }
        else if (position == 1) {
            item2Layout.getEditText().setFilters(filters);
            item2Layout.setHint(label);
            item2Layout.getEditText().setText(inputText);

            item3Layout.setVisibility(View.GONE);
            item3Layout.getEditText().setVisibility(View.GONE);
            item3Label.setVisibility(View.GONE);
        }
        else if (position == 2)
        {
            item3Layout.getEditText().setFilters(filters);
            item3Layout.setHint(label);
            item3Layout.getEditText().setText(inputText);

            item3Layout.setVisibility(View.VISIBLE);
            item3Layout.getEditText().setVisibility(View.VISIBLE);
            item3Label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies item1 and item2 into the transfer according to selectedOption: account number with
     * sort code, IBAN with BIC, account number with BIC, or account number with NCC code. Any
     * other code copies nothing.
     */
    private void collectPaymentFields(TransferAccount payment)
    {
        if (selectedOption.getCode() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
            payment.setAccountNumber(item1Layout.getEditText().getText().toString());
            payment.setSortCode(item2Layout.getEditText().getText().toString());
        }
        else if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags()) {
            payment.setIban(item1Layout.getEditText().getText().toString());
            payment.setBic(item2Layout.getEditText().getText().toString());
        }
        else if (selectedOption.getCode() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
            payment.setAccountNumber(item1Layout.getEditText().getText().toString());
            payment.setBic(item2Layout.getEditText().getText().toString());
        }
        else if (selectedOption.getCode() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
            payment.setAccountNumber(item1Layout.getEditText().getText().toString());
            payment.setNcc(item2Layout.getEditText().getText().toString());
        }
    }

    /**
     * Same mapping as collectPaymentFields, applied to the payee record, so the recipient and the
     * transfer carry matching identifiers.
     */
    private void collectPayeeFields(AccountDetails recipient)
    {
        if (selectedOption.getCode() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
            recipient.setAccountNumber(item1Layout.getEditText().getText().toString());
            recipient.setSortCode(item2Layout.getEditText().getText().toString());
        }
        else if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags()) {
            recipient.setIban(item1Layout.getEditText().getText().toString());
            recipient.setBic(item2Layout.getEditText().getText().toString());
        }
        else if (selectedOption.getCode() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
            recipient.setAccountNumber(item1Layout.getEditText().getText().toString());
            recipient.setBic(item2Layout.getEditText().getText().toString());
        }
        else if (selectedOption.getCode() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
            recipient.setAccountNumber(item1Layout.getEditText().getText().toString());
            recipient.setNccCode(item2Layout.getEditText().getText().toString());
        }
    }

    /**
     * Starts a background IBAN check from item1's focus listener. A null service skips it
     * silently; exceptions are reported as in the other loaders.
     */
    private void lookupIban(String ibanString)
    {
        try
        {
            BankingRequests service = getApp().getBankingRequests(true);

            if (service != null)
            {
                // The request carries only the IBAN.
                BankDetails details = new BankDetails();
                details.setIban(ibanString);
                new StandingOrderStep2Fragment.IbanLookupTask(service).execute(details);
            }
        }
        catch (ServiceException e)
        {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        }
        catch (SessionException e)
        {
            getApp().onSessionExpired();
        }
    }

    /**
     * Validates an IBAN remotely and, back on the main thread, refreshes the BIC, bank name and
     * bank address from the answer.
     */
    private class IbanLookupTask extends AsyncTask<BankDetails, ApiResult, ApiResult>
    {
        BankingRequests service = null;

        public IbanLookupTask(BankingRequests service)
        {
            getApp().showProgress(getApp().getHomeActivity());
            this.service = service;
        }

        protected ApiResult load(BankDetails... details)
        {
            ApiResult result = null;

            try
            {
                result = service.validateIban(details[0]);
            }
            catch (JSONException ex)
            {
                getApp().handleException(ex);
            }

            return result;
        }

        protected void handleResult(ApiResult result)
        {
            // The three fields are cleared first, so a failed or non-matching result leaves them
            // empty rather than showing details from an earlier IBAN.
            item2Layout.getEditText().setText("");
            bankNameLayout.getEditText().setText("");
            bankAddressLayout.getEditText().setText("");

            if (result != null && result.isSuccess())
            {
                if (result.getResponse() != null)
                {
                    BankDetails details = (BankDetails) result.getResponse();
                    // The details are used only when their country code equals the selected
                    // country's, so an IBAN from another country leaves the fields blank.
                    // selectedCountry must be set.
                    if (details.getIsoCountryCode().equals(selectedCountry.getCountryCode()))
                    {
                        item2Layout.getEditText().setText(details.getBic());
                        bankNameLayout.getEditText().setText(details.getBankName());
                        bankAddressLayout.getEditText().setText(details.getFullAddress());
                    }
                }
            }
            else
            {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }

            // Progress is hidden whatever the outcome of the check.
            getApp().hideProgress();
        }


        protected void handleProgress(ApiResult... progress)
        {

        }


        @Override
        protected ApiResult doInBackground(BankDetails... requests)
        {
            return load(requests);

        }


        @Override
        protected void onPostExecute(ApiResult result)
        {
            handleResult(result);
        }


        @Override
        protected void onProgressUpdate(ApiResult[] progress)
        {
            handleProgress(progress);
        }
    }
}
