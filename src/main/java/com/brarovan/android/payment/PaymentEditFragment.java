/*
 * Runs the payment entry screen for one of three recipient forms: card/bank account, UK bank or
 * international bank, chosen by comparing paymentType with BankRegion codes. Callers set the
 * account, the payment type and optionally an existing TransferAccount before the view is built,
 * because setupView closes the fragment when account is null and branches on payment and
 * paymentType. setupView styles every field and then calls refreshForm, which fills the fields
 * from payment and starts background loads of recipient countries and charges. updateVisibility
 * and updateHints then adjust which international fields show and what their labels say. The Next
 * button validates the visible form and copies its text into payment. It then either opens the
 * following screen directly or first sends payment to the server through SavePaymentTask, whose
 * success leads to applyMenuTarget.
 */
package com.brarovan.android.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardCharges;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolderAccount2;
import com.brarovan.android.MobileHelpers.DataInfo.CountryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.AppConstants.BankRegion;
import com.brarovan.android.MobileHelpers.enums.CardType;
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

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as the one click listener for the back, next and country views and the one focus listener
 * for most text fields, so onClick and onFocusChange identify the source by comparing the passed
 * view with stored fields. Configured through setSelectedAccount, setPaymentType and setPayment
 * before its view is built, because setupView reads all three to pick the form, the initial focus
 * and the read-only state.
 */
public class PaymentEditFragment extends BaseAccountFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Captured from the container in onCreateView; nothing in this class reads it afterwards.
     */
    Context context = null;
    /**
     * Root of the inflated layout, returned from onCreateView.
     */
    View rootView = null;
    TextView helpText = null;
    Button backButton = null;
    Button nextButton = null;

    /**
     * Recipient being edited, or null for a new one. A getTransferLocationId above zero is treated
     * throughout as a saved recipient: identity fields are locked, the new-reference fields appear
     * and Next skips server validation. The Next handler creates this object when it is null and
     * fills it from the form before handing it to the next screen.
     */
    TransferAccount payment = null;
    /**
     * Source account; setupView closes the fragment when it is null. Its currency code feeds the
     * amount hints and charge text, its account number and sort code are sent when loading
     * charges, and its user account type decides where back goes and whether card fields lock.
     */
    AccountInfo account = null;

    /**
     * Compared with the BankRegion None, UK and International codes to choose which of the three
     * forms is shown, validated and copied into payment. For new UK and international recipients
     * the same value is stored on payment as the bank account type id.
     */
    int paymentType;

    /**
     * Card/bank account form: recipient name, account number, optional sort code and amount; its
     * values go to PaymentDetailFragment without a server round trip.
     */
    LinearLayout bankLayout = null;
    TextInputLayout recipientNameLayout = null;
    TextInputLayout accountNumberLayout = null;
    TextInputLayout sortCodeLayout = null;
    TextInputLayout amountLayout = null;

    /**
     * UK form. Email is optional but must be valid when given, and the new payment reference field
     * appears only for saved recipients.
     */
    LinearLayout ukBankLayout = null;
    TextInputLayout ukRecipientNameLayout = null;
    TextInputLayout ukRecipientEmailLayout = null;
    TextInputLayout ukSortCodeLayout = null;
    TextInputLayout ukAccountNumberLayout = null;
    TextInputLayout ukPaymentRefLayout = null;
    TextInputLayout ukNewPaymentRefLayout = null;
    TextInputLayout ukAmountLayout = null;
    TextView ukPaymentRefNote = null;
    TextView ukPaymentNote = null;

    /**
     * International form. The IBAN field and the NCC plus account number pair are alternatives
     * switched by updateVisibility, and the bank sub-layout can stay hidden until a country is
     * picked.
     */
    LinearLayout internationalBankLayout = null;
    TextInputLayout intlBankNameLayout = null;
    TextView intlCountryLabel = null;
    AppCompatEditText intlCountryEdit = null;
    TextInputLayout intlBankAddressLayout = null;
    TextInputLayout intlRecipientNameLayout = null;
    TextInputLayout intlIbanLayout = null;
    TextInputLayout intlAccountNumberLayout = null;
    TextInputLayout intlBicLayout = null;
    TextInputLayout intlNccLayout = null;
    TextInputLayout intlAddressLayout = null;
    TextInputLayout intlPaymentRefLayout = null;
    TextInputLayout intlNewPaymentRefLayout = null;
    TextInputLayout intlAmountLayout = null;
    TextView intlPaymentRefNote = null;
    TextView intlPaymentNote = null;
    TextInputLayout intlContactNumberLayout = null;
    /**
     * Wraps the bank detail fields that updateVisibility hides on the isDirectDebit path until a
     * country is chosen for a new or unsaved recipient.
     */
    LinearLayout intlBankSubLayout = null;

    /**
     * Recipient countries with IBAN preference "01" removed. They come from the app-wide cache or
     * from LoadCountriesTask, which also writes its result back to that cache. The country dialog
     * indexes this list directly.
     */
    ArrayList<CountryInfo> countries = null;
    /**
     * Country picked in the dialog or matched by code in populateFields. Its IBAN preference
     * decides between the IBAN and NCC fields, and its code is stored on payment.
     */
    CountryInfo selectedCountry = null;

    /**
     * Set to true in setupView when payment is null or has no positive transfer location id. It
     * controls whether the country picker can show and whether the UK email field starts enabled.
     */
    boolean isNewRecipient = false;

    /**
     * Must run before setupView, which reads paymentType to choose the form. A value matching no
     * BankRegion code leaves all three layouts at their XML visibility.
     */
    public void setPaymentType(int selectedType){
        paymentType = selectedType;
    }

    /**
     * Builds the screen in one pass: it styles the help text, stops early without an account,
     * shows one form, styles every field of all three forms, picks the initial focus and help
     * text, then fills and adjusts the fields. All three forms are styled even though only one is
     * visible, because populateFields, updateHints and onFocusChange touch fields of every form
     * without checking paymentType.
     */
    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        // helpText is styled before the account check; its text and visibility are chosen further
        // down depending on whether the recipient is new.
        helpText = (TextView) view.findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));

        // Without an account the screen cannot format amounts or load charges. The fragment
        // therefore closes itself and returns before any other view is looked up, so the later
        // steps of setupView never run with a null account.
        if (account == null) {
            getApp().closeFragment(this);
            return;
        }

        // Both buttons are registered with this fragment and told apart in onClick by identity.
        backButton = (Button) view.findViewById(R.id.payment_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        nextButton = (Button) view.findViewById(R.id.payment_btnNext);
        nextButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        nextButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_NEXT));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The four containers are looked up before the form choice; intlBankSubLayout is shown and
        // hidden only by updateVisibility.
        bankLayout = (LinearLayout) view.findViewById(R.id.payment_lnr_Bank);
        ukBankLayout = (LinearLayout) view.findViewById(R.id.payment_lnr_UKBank);
        internationalBankLayout = (LinearLayout) view.findViewById(R.id.payment_lnr_InternationalBank);
        intlBankSubLayout = (LinearLayout) view.findViewById(R.id.payment_lnr_InternationalBankSub);

        // Exactly one of the three layouts becomes visible for each known code; for example, a UK
        // code hides the card and international layouts and shows the UK one.
        if(paymentType == BankRegion.None.getCode()){
            bankLayout.setVisibility(View.VISIBLE);
            ukBankLayout.setVisibility(View.GONE);
            internationalBankLayout.setVisibility(View.GONE);
        }else if(paymentType == BankRegion.UK.getCode()){
            bankLayout.setVisibility(View.GONE);
            ukBankLayout.setVisibility(View.VISIBLE);
            internationalBankLayout.setVisibility(View.GONE);
        }
        else if(paymentType == BankRegion.International.getCode()){
            bankLayout.setVisibility(View.GONE);
            ukBankLayout.setVisibility(View.GONE);
            internationalBankLayout.setVisibility(View.VISIBLE);
        }

        // The symbol, not the currency code, is inserted into the amount hint of each form.
        // onFocusChange recomputes it to restore that hint when an amount field is left empty.
        String currencyCode = CurrencyFormatter.getCurrencySymbol(account.getCurrencyCode());

        // Card/Bank Account Layouts
        recipientNameLayout = (TextInputLayout) view.findViewById(R.id.payment_bank_txtRecipientName);

        // Every text field follows the same pattern. The font goes on both the layout, for the
        // floating hint, and its edit text, and the hint starts as the placeholder string. This
        // fragment also listens for focus, so onFocusChange can swap the placeholder for a label.
        recipientNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME));
        recipientNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        recipientNameLayout.getEditText().setOnFocusChangeListener(this);

        accountNumberLayout = (TextInputLayout) view.findViewById(R.id.payment_bank_txtAcNo);

        accountNumberLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        accountNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        accountNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
        accountNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        accountNumberLayout.getEditText().setOnFocusChangeListener(this);

        sortCodeLayout = (TextInputLayout) view.findViewById(R.id.payment_bank_txtAcSortCode);

        sortCodeLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        sortCodeLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        sortCodeLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE));
        sortCodeLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        sortCodeLayout.getEditText().setOnFocusChangeListener(this);

        amountLayout = (TextInputLayout) view.findViewById(R.id.payment_bank_txtAmount);

        amountLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        // The amount hint is a formatted string, with the account's currency symbol filled into
        // PAYMENTS_HNT_PAYMENT_AMOUNT.
        amountLayout.setHint(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, currencyCode));
        amountLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        // Each amount field gets its own AmountTextWatcher bound to that field's edit text; the UK
        // and international amount fields repeat this setup.
        amountLayout.getEditText().addTextChangedListener(new AmountTextWatcher(amountLayout.getEditText()));
        amountLayout.getEditText().setOnFocusChangeListener(this);

        // UK Bank Layouts
        ukRecipientNameLayout = (TextInputLayout) view.findViewById(R.id.payment_uk_txtRecipientName);

        // The UK fields mirror the card form and add email and references. The email field has
        // this focus listener, but onFocusChange does not match it, so its hint stays as set here.
        ukRecipientNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukRecipientNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukRecipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME));
        ukRecipientNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        ukRecipientNameLayout.getEditText().setOnFocusChangeListener(this);

        ukRecipientEmailLayout = (TextInputLayout) view.findViewById(R.id.payment_uk_txtRecipientEmail);

        ukRecipientEmailLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukRecipientEmailLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukRecipientEmailLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_EMAIL));
        ukRecipientEmailLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        ukRecipientEmailLayout.getEditText().setOnFocusChangeListener(this);

        ukSortCodeLayout = (TextInputLayout) view.findViewById(R.id.payment_uk_txtSortCode);

        ukSortCodeLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukSortCodeLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukSortCodeLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE));
        ukSortCodeLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        ukSortCodeLayout.getEditText().setOnFocusChangeListener(this);

        ukAccountNumberLayout = (TextInputLayout) view.findViewById(R.id.payment_uk_txtAcNo);

        ukAccountNumberLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukAccountNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukAccountNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
        ukAccountNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        ukAccountNumberLayout.getEditText().setOnFocusChangeListener(this);

        ukPaymentRefLayout = (TextInputLayout) view.findViewById(R.id.payment_uk_txtPaymentRef);

        ukPaymentRefLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukPaymentRefLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        // The building society reference is editable for new recipients and locked for saved ones.
        // The new payment reference field below stays editable but is shown only for saved ones.
        ukPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BUILDING_SOC_REF));
        ukPaymentRefLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        ukPaymentRefLayout.getEditText().setOnFocusChangeListener(this);

        ukNewPaymentRefLayout = (TextInputLayout) view.findViewById(R.id.payment_uk_txtNewPaymentRef);

        ukNewPaymentRefLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukNewPaymentRefLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukNewPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_REFERENCE));
        ukNewPaymentRefLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        ukNewPaymentRefLayout.getEditText().setOnFocusChangeListener(this);

        ukAmountLayout = (TextInputLayout) view.findViewById(R.id.payment_uk_txtAmount);

        ukAmountLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukAmountLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        ukAmountLayout.setHint(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, currencyCode));
        ukAmountLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        ukAmountLayout.getEditText().addTextChangedListener(new AmountTextWatcher(ukAmountLayout.getEditText()));
        ukAmountLayout.getEditText().setOnFocusChangeListener(this);

        ukPaymentRefNote = (TextView) view.findViewById(R.id.payment_uk_lblPaymentRefNote);
        ukPaymentRefNote.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        ukPaymentRefNote.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REFERENCE_WILL_APPEAR));
        ukPaymentRefNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bottom_note_text_size));
        ukPaymentRefNote.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        ukPaymentNote = (TextView) view.findViewById(R.id.payment_uk_lblPaymentNote);
        ukPaymentNote.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        // Left blank here. onChargesLoaded writes the charges message into this note and the
        // international one when the account has a free withdrawal amount and a positive charge.
        ukPaymentNote.setText("");
        ukPaymentNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bottom_note_text_size));
        ukPaymentNote.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // International Bank Layouts
        intlBankNameLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtBankName);

        // The international fields follow the same styling pattern. The country entry is a plain
        // AppCompatEditText with a separate label rather than a TextInputLayout.
        intlBankNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlBankNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlBankNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_NAME));
        intlBankNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlBankNameLayout.getEditText().setOnFocusChangeListener(this);

        // updateVisibility shows and hides this label together with the country field.
        intlCountryLabel = (TextView) view.findViewById(R.id.payment_in_lblCountry);
        intlCountryLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        intlCountryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        intlCountryLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        intlCountryLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REP_COUNTRY));

        intlCountryEdit = (AppCompatEditText) view.findViewById(R.id.payment_in_txtCountry);

        intlCountryEdit.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlCountryEdit.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_REP_COUNTRY));
        intlCountryEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        // Not focusable, so it behaves as a button: a tap reaches onClick, which opens the country
        // list dialog. Its text changes only through that dialog or populateFields.
        intlCountryEdit.setFocusable(false);
        intlCountryEdit.setOnClickListener(this);

        intlBankAddressLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtBankAddress);

        intlBankAddressLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlBankAddressLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlBankAddressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_ADDRESS));
        intlBankAddressLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlBankAddressLayout.getEditText().setOnFocusChangeListener(this);

        intlRecipientNameLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtRecipientName);

        intlRecipientNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlRecipientNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlRecipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME));
        intlRecipientNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlRecipientNameLayout.getEditText().setOnFocusChangeListener(this);

        intlIbanLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtIBANNo);

        intlIbanLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlIbanLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlIbanLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER));
        intlIbanLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlIbanLayout.getEditText().setOnFocusChangeListener(this);

        intlAccountNumberLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtAccountNumber);

        intlAccountNumberLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlAccountNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlAccountNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
        intlAccountNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlAccountNumberLayout.getEditText().setOnFocusChangeListener(this);

        intlBicLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtBICCode);

        intlBicLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlBicLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlBicLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
        intlBicLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlBicLayout.getEditText().setOnFocusChangeListener(this);

        intlNccLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtNCCCode);

        intlNccLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlNccLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlNccLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
        intlNccLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlNccLayout.getEditText().setOnFocusChangeListener(this);

        intlAddressLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtAddress);

        intlAddressLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlAddressLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlAddressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ADDRESS));
        intlAddressLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlAddressLayout.getEditText().setOnFocusChangeListener(this);

        intlPaymentRefLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtPaymentRef);

        intlPaymentRefLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlPaymentRefLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        // The reference hint depends on isDirectDebit, which re-reads the app's withdraw methods
        // for this account on every call.
        intlPaymentRefLayout.setHint(isDirectDebit() ? ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE) : ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BUILDING_SOC_REF));
        intlPaymentRefLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlPaymentRefLayout.getEditText().setOnFocusChangeListener(this);

        intlNewPaymentRefLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtNewPaymentRef);

        intlNewPaymentRefLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlNewPaymentRefLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlNewPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_REFERENCE));
        intlNewPaymentRefLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlNewPaymentRefLayout.getEditText().setOnFocusChangeListener(this);

        intlAmountLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtAmount);

        intlAmountLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlAmountLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlAmountLayout.setHint(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, currencyCode));
        intlAmountLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        intlAmountLayout.getEditText().addTextChangedListener(new AmountTextWatcher(intlAmountLayout.getEditText()));
        intlAmountLayout.getEditText().setOnFocusChangeListener(this);

        // No focus listener is attached to the contact number field, so its hint stays as set
        // here.
        intlContactNumberLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtContactNumber);

        intlContactNumberLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlContactNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        intlContactNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_DAYTIME_CONTACT_NO));
        intlContactNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_DAYTIME_CONTACT_NO));
        intlContactNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));

        intlPaymentRefNote = (TextView) view.findViewById(R.id.payment_in_lblPaymentRefNote);
        intlPaymentRefNote.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        intlPaymentRefNote.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REFERENCE_WILL_APPEAR));
        intlPaymentRefNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bottom_note_text_size));
        intlPaymentRefNote.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        intlPaymentNote = (TextView) view.findViewById(R.id.payment_in_lblPaymentNote);
        intlPaymentNote.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        intlPaymentNote.setText("");
        intlPaymentNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bottom_note_text_size));
        intlPaymentNote.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // A missing payment, or one whose transfer location id is zero or negative, means a new
        // recipient: the help text names the form and focus goes to the first field to fill in.
        // Otherwise the recipient is already saved, the help text hides and focus goes to the
        // amount, the main field left editable.
        if (payment == null || (payment != null && payment.getTransferLocationId() <= 0)) {

            isNewRecipient = true;

            if(paymentType == BankRegion.None.getCode()){
                // The help text names the form; for example, the UK form fills
                // PAYMENTS_LBL_ADD_NEW_RECIPIENT with the UK bank account title.
                helpText.setText(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_LBL_ADD_NEW_RECIPIENT, ResourceHelper.getString(getResources(), R.string.PAYMENTS_TITLE_CARD_ACCOUNT)));
                recipientNameLayout.getEditText().requestFocus();
            }else if(paymentType == BankRegion.UK.getCode()){
                helpText.setText(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_LBL_ADD_NEW_RECIPIENT, ResourceHelper.getString(getResources(), R.string.PAYMENTS_TITLE_UK_BANK_ACCOUNT)));
                ukRecipientNameLayout.getEditText().requestFocus();
            }else if(paymentType == BankRegion.International.getCode()){
                helpText.setText(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_LBL_ADD_NEW_RECIPIENT, ResourceHelper.getString(getResources(), R.string.PAYMENTS_TITLE_INTERNATIONAL_ACCOUNT)));
                intlBankNameLayout.getEditText().requestFocus();
            }

            helpText.setVisibility(View.VISIBLE);

        } else{

            if(paymentType == BankRegion.None.getCode()){
                amountLayout.getEditText().requestFocus();
            }else if(paymentType == BankRegion.UK.getCode()){
                ukAmountLayout.getEditText().requestFocus();
            }else if(paymentType == BankRegion.International.getCode()){
                intlAmountLayout.getEditText().requestFocus();
            }

            helpText.setVisibility(View.GONE);
        }

        // Email is editable only for new recipients. populateFields, reached below through
        // refreshForm, sets the enabled state of the email field again from payment.
        if(isNewRecipient){
            ukRecipientEmailLayout.getEditText().setEnabled(true);
        }else{
            ukRecipientEmailLayout.getEditText().setEnabled(false);
        }

        // Order matters. updateVisibility uses isNewRecipient set above. refreshForm fills the
        // fields and may start background loads that call populateFields again later. updateHints
        // runs last, so any field already filled shows its label instead of the placeholder.
        updateVisibility();
        refreshForm();
        updateHints();

    }

    /**
     * Must be called before setupView; a null account makes setupView close the fragment.
     */
    @Override
    public void setSelectedAccount(AccountInfo account) {
        this.account = account;
    }

    /**
     * Optional. Leaving it null, or passing one without a positive transfer location id, opens the
     * screen for a new recipient.
     */
    public void setPayment(TransferAccount payment) {
        this.payment = payment;
    }

    /**
     * Empty: the loads this screen needs start from setupView through refreshForm.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Dispatches by comparing the clicked view with stored fields. Back leaves the screen, the
     * country field opens a list dialog, and Next validates the current form and moves on.
     */
    @Override
    public void onClick(View v) {
        // Back goes to home for Virtual card accounts and otherwise just closes this fragment.
        if (v.equals(backButton)) {
            if(account.getUserAccountType() == CardType.Virtual.getCode()){
                getApp().navigateHome();
            }else {
                getApp().closeFragment(this);
            }
        } else if(v.equals(intlCountryEdit)){
            // Names are built in the same order as countries, so the dialog's which index picks
            // the matching CountryInfo; for example, tapping the third name selects
            // countries.get(2).
            ArrayList<String> countryNames = new ArrayList<>();
            for (int i = 0; i < countries.size(); i++) {
                countryNames.add(countries.get(i).getCountryName());
            }
            AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REP_COUNTRY), countryNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedCountry = countries.get(which);
                    intlCountryEdit.setText(selectedCountry.getCountryName());
                    // Re-running updateVisibility after a pick reveals the bank sub-layout and
                    // switches between the IBAN and NCC fields based on the new country's IBAN
                    // preference. The switch also clears the text of the fields it hides.
                    updateVisibility();
                }
            });
        }else if (v.equals(nextButton)) {

            // Set only once the chosen form passes its checks. When it stays false, the screen
            // stays put with the message already shown.
            boolean handleMenuTarget = false;

            // Saved recipient: only the amount and references can change, so no recipient fields
            // are checked and no server call is made. payment goes straight to applyMenuTarget.
            if(payment != null && payment.getTransferLocationId() > 0){
                if(paymentType == BankRegion.None.getCode()){
                    if (onSelectionStarted()) {
                        payment.setTransferLocationType(AppConstants.PayeeAccountType.ThirdPartyAccount.getCode());
                        // Amounts are stored multiplied by 100; for example, a field that parses
                        // to 12.5 is stored as 1250.0, and populateFields divides by 100 to show
                        // it again. onSelectionStarted has just rewritten the field, so this
                        // parses the normalised text.
                        payment.setAmount(AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100.0);
                        handleMenuTarget = true;
                    }
                }else if(paymentType == BankRegion.UK.getCode()){
                    if (onSelectionStarted()) {
                        // The building society reference field was filled from payment and locked
                        // by populateFields, so it normally carries the stored value back.
                        payment.setBuildingSocietyReference(ukPaymentRefLayout.getEditText().getText().toString());
                        // Inside this branch the id is above zero, so the ternary takes the new
                        // payment reference text.
                        payment.setReference(payment.getTransferLocationId() > 0 ? ukNewPaymentRefLayout.getEditText().getText().toString() : "");
                        payment.setAmount(AppUtils.parseAmount(ukAmountLayout.getEditText().getText().toString()) * 100.0);
                        handleMenuTarget = true;
                    }
                }else if(paymentType == BankRegion.International.getCode()){
                    if (onSelectionStarted()) {
                        payment.setBuildingSocietyReference(intlPaymentRefLayout.getEditText().getText().toString());
                        payment.setReference(payment.getTransferLocationId() > 0 ? intlNewPaymentRefLayout.getEditText().getText().toString() : "");
                        payment.setAmount(AppUtils.parseAmount(intlAmountLayout.getEditText().getText().toString()) * 100.0);
                        payment.setRecipientName(intlContactNumberLayout.getEditText().getText().toString());
                        handleMenuTarget = true;
                    }
                }else {
                    // A paymentType matching none of the regions skips all validation and still
                    // moves on.
                    handleMenuTarget = true;
                }
                if(handleMenuTarget) {
                    applyMenuTarget();
                }
            } else {
                // New recipient: checks run in field order and stop at the first failure, which
                // shows a message and moves focus to that field. The amount is checked last,
                // through onSelectionStarted.
                if(paymentType == BankRegion.None.getCode()){
                    if (recipientNameLayout.getEditText().getText().toString() == null || recipientNameLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_NAME));
                        recipientNameLayout.requestFocus();
                    } else if (getApp().isSortCodeRequired() && (sortCodeLayout.getEditText().getText().toString() == null || sortCodeLayout.getEditText().getText().toString().isEmpty())) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_SORT_CODE));
                        sortCodeLayout.requestFocus();
                    } else if (accountNumberLayout.getEditText().getText().toString() == null || accountNumberLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                        accountNumberLayout.requestFocus();
                    } else if (onSelectionStarted()) {
                        // A new TransferAccount is created only when none was passed in, and only
                        // then does the card form set its location type to ThirdPartyAccount; a
                        // passed-in unsaved payment keeps its own type.
                        if (payment == null) {
                            payment = new TransferAccount();
                            payment.setTransferLocationType(AppConstants.PayeeAccountType.ThirdPartyAccount.getCode());
                        }
                        // The recipient name is used as both the friendly name and the account
                        // holder name.
                        payment.setFriendlyName(recipientNameLayout.getEditText().getText().toString());
                        payment.setAccountHolderName(recipientNameLayout.getEditText().getText().toString());
                        payment.setAmount(AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100.0);
                        payment.setTargetAccountNumber(accountNumberLayout.getEditText().getText().toString());
                        payment.setSortCode(sortCodeLayout.getEditText().getText().toString());
                        handleMenuTarget = true;
                    }
                }else if(paymentType == BankRegion.UK.getCode()){
                    if (ukRecipientNameLayout.getEditText().getText().toString() == null || ukRecipientNameLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_NAME));
                        ukRecipientNameLayout.requestFocus();
                    } else if (!ukRecipientEmailLayout.getEditText().getText().toString().isEmpty() && !AppUtils.isValidEmail(ukRecipientEmailLayout.getEditText().getText().toString())) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_EMAIL));
                        ukRecipientEmailLayout.requestFocus();
                    } else if (ukSortCodeLayout.getEditText().getText().toString() == null || ukSortCodeLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_SORT_CODE));
                        ukSortCodeLayout.requestFocus();
                    } else if (ukAccountNumberLayout.getEditText().getText().toString() == null || ukAccountNumberLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                        ukAccountNumberLayout.requestFocus();
                    } else if (onSelectionStarted()) {
                        // Unlike the card form, this form sets no location type on a newly created
                        // payment.
                        if (payment == null) {
                            payment = new TransferAccount();
                        }
                        payment.setFriendlyName(ukRecipientNameLayout.getEditText().getText().toString());
                        payment.setRecipientEmailAddress(ukRecipientEmailLayout.getEditText().getText().toString());
                        payment.setAccountHolderName(ukRecipientNameLayout.getEditText().getText().toString());
                        payment.setAmount(AppUtils.parseAmount(ukAmountLayout.getEditText().getText().toString()) * 100.0);
                        payment.setSortCode(ukSortCodeLayout.getEditText().getText().toString());
                        payment.setBankAccountNumber(ukAccountNumberLayout.getEditText().getText().toString());
                        payment.setBuildingSocietyReference(ukPaymentRefLayout.getEditText().getText().toString());
                        // This branch runs only when payment was null or had no positive id, so
                        // unless the id has since become positive the reference is set to an empty
                        // string.
                        payment.setReference(payment.getTransferLocationId() > 0 ? ukNewPaymentRefLayout.getEditText().getText().toString() : "");
                        // Stores the region code itself as the bank account type id.
                        payment.setBankAccountTypeId(paymentType);
                        handleMenuTarget = true;
                    }
                }else if(paymentType == BankRegion.International.getCode()){
                    // The country comes first: when the picker is showing and empty, Next opens
                    // the dialog instead of showing a message.
                    if(intlCountryEdit.getVisibility() == View.VISIBLE && (intlCountryEdit.getText().toString() == null || intlCountryEdit.getText().toString().isEmpty())){
                        intlCountryEdit.performClick();
                    }else if (intlBankNameLayout.getEditText().getText().toString() == null || intlBankNameLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BANK_NAME));
                        intlBankNameLayout.requestFocus();
                    } else if (intlRecipientNameLayout.getEditText().getText().toString() == null || intlRecipientNameLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_NAME));
                        intlRecipientNameLayout.requestFocus();
                    } else if (intlIbanLayout.getVisibility() == View.VISIBLE && (intlIbanLayout.getEditText().getText().toString() == null || intlIbanLayout.getEditText().getText().toString().isEmpty())) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_IBAN_NO));
                        intlIbanLayout.requestFocus();
                    } else if (intlIbanLayout.getVisibility() == View.VISIBLE && AppUtils.validateIbanLength(intlIbanLayout.getEditText().getText().toString()) > 0) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), AppUtils.validateIbanLength(intlIbanLayout.getEditText().getText().toString())));
                        intlIbanLayout.requestFocus();
                    } else if (intlAccountNumberLayout.getVisibility() == View.VISIBLE && (intlAccountNumberLayout.getEditText().getText().toString() == null || intlAccountNumberLayout.getEditText().getText().toString().isEmpty())) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                        intlAccountNumberLayout.requestFocus();
                    } else if (intlBicLayout.getEditText().getText().toString() == null || intlBicLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BIC_CODE));
                        intlBicLayout.requestFocus();
                    } else if (AppUtils.validateBic(intlBicLayout.getEditText().getText().toString()) > 0) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), AppUtils.validateBic(intlBicLayout.getEditText().getText().toString())));
                        intlBicLayout.requestFocus();
                    } else if (intlNccLayout.getVisibility() == View.VISIBLE && (intlNccLayout.getEditText().getText().toString() == null || intlNccLayout.getEditText().getText().toString().isEmpty())) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_NCC_CODE));
                        intlNccLayout.requestFocus();
                    } else if (intlNccLayout.getVisibility() == View.VISIBLE && AppUtils.validateNcc(intlNccLayout.getEditText().getText().toString()) > 0) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), AppUtils.validateNcc(intlNccLayout.getEditText().getText().toString())));
                        intlNccLayout.requestFocus();
                    } else if (intlAddressLayout.getEditText().getText().toString() == null || intlAddressLayout.getEditText().getText().toString().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_ADDRESS));
                        intlAddressLayout.requestFocus();
                    } else if (onSelectionStarted()) {
                        if (payment == null) {
                            payment = new TransferAccount();
                        }
                        payment.setFriendlyName(intlRecipientNameLayout.getEditText().getText().toString());
                        payment.setAccountHolderName(intlRecipientNameLayout.getEditText().getText().toString());
                        payment.setAmount(AppUtils.parseAmount(intlAmountLayout.getEditText().getText().toString()) * 100.0);
                        payment.setBankName(intlBankNameLayout.getEditText().getText().toString());
                        // Every international field is copied whether visible or not. A field that
                        // updateVisibility hid and cleared is therefore copied as an empty string.
                        payment.setIban(intlIbanLayout.getEditText().getText().toString());
                        payment.setBic(intlBicLayout.getEditText().getText().toString());
                        payment.setBankAddress(intlBankAddressLayout.getEditText().getText().toString());
                        // With no country picked the code is empty, for example when the picker
                        // stayed hidden because isDirectDebit is false.
                        payment.setCountry(selectedCountry != null ? selectedCountry.getCountryCode() : "");
                        payment.setAccountHolderAddress(intlAddressLayout.getEditText().getText().toString());
                        payment.setBuildingSocietyReference(intlPaymentRefLayout.getEditText().getText().toString());
                        payment.setNcc(intlNccLayout.getEditText().getText().toString());
                        payment.setBankAccountNumber(intlAccountNumberLayout.getEditText().getText().toString());
                        payment.setReference(payment.getTransferLocationId() > 0 ? intlNewPaymentRefLayout.getEditText().getText().toString() : "");
                        payment.setBankAccountTypeId(paymentType);
                        payment.setRecipientName(intlContactNumberLayout.getEditText().getText().toString());
                        handleMenuTarget = true;
                    }
                }else {
                    handleMenuTarget = true;
                }
                // New UK and international recipients go to the server through submitPayment first
                // and reach applyMenuTarget only when it succeeds; the card form moves on
                // immediately.
                if(handleMenuTarget) {
                    if (paymentType != BankRegion.None.getCode()) {
                        submitPayment();
                    } else {
                        applyMenuTarget();
                    }
                }
            }
        }
    }

    /**
     * Builds the next screen from the current payment, account and paymentType. The card form goes
     * to PaymentDetailFragment and every other type to PaymentWithdrawMethodsFragment, each with
     * the arguments from buildArguments.
     */
    private void applyMenuTarget() {

        BaseAccountFragment nextFragment;

        if (paymentType == BankRegion.None.getCode()) {
            PaymentDetailFragment paymentDetail = new PaymentDetailFragment();
            paymentDetail.setPaymentInfo(payment);
            paymentDetail.setSelectedAccount(account);
            paymentDetail.setPaymentType(paymentType);
            paymentDetail.setArguments(buildArguments());
            nextFragment = paymentDetail;
        } else {
            PaymentWithdrawMethodsFragment paymentMethods = new PaymentWithdrawMethodsFragment();
            paymentMethods.setPaymentType(paymentType);
            paymentMethods.setPaymentMethod(payment);
            paymentMethods.setSelectedAccount(account);
            paymentMethods.setArguments(buildArguments());
            nextFragment = paymentMethods;
        }
        getApp().showFragment(nextFragment, false);
    }

    /**
     * Starts server validation of payment. When getBankingRequests returns null nothing happens
     * and no progress is shown. A ServiceException shows its message and a SessionException ends
     * the session.
     */
    private void submitPayment() {

        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {
                SavePaymentTask task = new SavePaymentTask(apiClient);
                // payment is passed as the single execute argument and read as params[0] on the
                // background thread.
                task.execute(payment);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * AsyncTask that validates the recipient on a background thread and handles the result on the
     * UI thread. The constructor shows the progress indicator, so it appears before execute, and
     * onSaveResult hides it on every path.
     */
    private class SavePaymentTask extends AsyncTask<TransferAccount, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public SavePaymentTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            apiClient = client;
        }

        @Override
        protected ApiResult doInBackground(TransferAccount... params) {
            return saveInBackground(params);
        }

        /**
         * Calls validateTransferLocation with the single TransferAccount passed to execute. A
         * JSONException is reported through handleException and leaves the result null.
         */
        protected ApiResult saveInBackground(TransferAccount... params) {
            ApiResult result = null;
            try {
                result = apiClient.validateTransferLocation(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            onSaveProgress(values);
        }

        /**
         * Nothing in this task calls publishProgress, so this hook receives no updates.
         */
        protected void onSaveProgress(ApiResult... values) {
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            onSaveResult(result);
        }

        /**
         * A null result, such as after a JSONException, only hides progress. A success with an
         * empty code moves to the next screen, and a success carrying a code shows that code as
         * the message and stays. A failure whose message equals the session-ended code ends the
         * session; other failures show nothing.
         */
        protected void onSaveResult(ApiResult result) {
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if (result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    applyMenuTarget();
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                // String concatenation turns the numeric sessionEndedCode into text so it can be
                // compared with the message.
                if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            getApp().hideProgress();
        }
    }

    /**
     * Requests the account's charges with a CardHolderAccount2 that holds only the account number
     * text and the sort code. It is called for the UK and international forms from refreshForm and
     * after countries load. The same null-client and exception handling as submitPayment applies.
     */
    private void loadCharges() {

        // Load the charges from the server.
        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {

                CardHolderAccount2 selectedAccount = new CardHolderAccount2();
                selectedAccount.setAccountNumber(account.getAccountNumberText(false));
                selectedAccount.setSortCode(account.getSortCode());

                LoadChargesTask task = new LoadChargesTask(apiClient);
                task.execute(selectedAccount);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Same lifecycle as SavePaymentTask: progress is shown in the constructor, getAgreement runs
     * on a background thread, and the result is handled on the UI thread.
     */
    private class LoadChargesTask extends AsyncTask<CardHolderAccount2, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public LoadChargesTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            apiClient = client;
        }

        @Override
        protected ApiResult doInBackground(CardHolderAccount2... params) {
            return loadChargesInBackground(params);
        }

        protected ApiResult loadChargesInBackground(CardHolderAccount2... params) {
            ApiResult result = null;
            try {
                // The response of getAgreement is read as CardCharges in onChargesLoaded.
                result = apiClient.getAgreement(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            onChargesProgress(values);
        }

        protected void onChargesProgress(ApiResult... values) {
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            onChargesLoaded(result);
        }

        /**
         * A success with a non-empty code shows that code as the message, and failures only check
         * for session end. A charges note is built only from a non-null CardCharges response;
         * otherwise both notes stay blank.
         */
        protected void onChargesLoaded(ApiResult result) {
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if (result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getResponse() != null) {
                        CardCharges charges = (CardCharges) result.getResponse();
                        String amount = "";
                        // Nothing is shown unless a free withdrawal amount exists; for example, a
                        // zero free amount leaves both notes blank even when charges are set. The
                        // same message goes into both the UK and international notes, although
                        // only one form is visible.
                        if (charges.getFreeWithdrawalAmount() > 0) {
                            if(charges.getWithdrawalCharge() > 0 && charges.getWithdrawalChargePercent() > 0){
                                String orText = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_OR);
                                String whichevText = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_WHICHEVER);
                                // With both charges, the text reads: the fixed amount in account
                                // currency, the 'or' word, the percentage, then the 'whichever'
                                // word in brackets. The percent value is divided by 100 before
                                // formatting, so a stored 150 becomes 1.5 followed by " %".
                                amount = CurrencyFormatter.formatAmount(charges.getWithdrawalCharge(), account.getCurrencyCode())+" "+orText+" "+AppUtils.formatAmount(charges.getWithdrawalChargePercent() / 100.0)+" % ("+ whichevText +")";
                            }else if(charges.getWithdrawalCharge() > 0){
                                amount = CurrencyFormatter.formatAmount(charges.getWithdrawalCharge(), account.getCurrencyCode());
                            }else if(charges.getWithdrawalChargePercent() > 0){
                                amount = AppUtils.formatAmount(charges.getWithdrawalChargePercent() / 100.0)+" %";
                            }
                            // amount stays empty when neither charge is positive, so no note is
                            // written. Otherwise the message fills PAYMENTS_LBL_CHARGES with the
                            // charge text and the formatted free withdrawal amount.
                            if(!amount.isEmpty()) {
                                String message = ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_LBL_CHARGES, amount, CurrencyFormatter.formatAmount(charges.getFreeWithdrawalAmount(), account.getCurrencyCode()));
                                ukPaymentNote.setText(message);
                                intlPaymentNote.setText(message);
                            }
                        }
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            getApp().hideProgress();
        }
    }

    /**
     * Fills the form and starts the loads it needs. The international isDirectDebit path needs the
     * country list: a saved payment is shown once right away, then the fields are filled again
     * once countries are known, so the stored country code can be matched to a name. Cached
     * countries are used when non-empty; otherwise LoadCountriesTask fetches them and then calls
     * populateFields and loadCharges itself.
     */
    private void refreshForm(){
        if(paymentType == BankRegion.International.getCode() && isDirectDebit()){
            if (payment != null) {
                populateFields(false);
            }
            // An empty cached list counts as missing. A failed earlier load, which stores an empty
            // list, is therefore retried here.
            if(getApp().getRecipientCountries() != null && getApp().getRecipientCountries().size() > 0){
                countries = getApp().getRecipientCountries();
                populateFields(true);
                loadCharges();
            }else {
                try {
                    // Same null-client and exception handling as submitPayment.
                    BankingRequests apiClient = getApp().getBankingRequests(true);
                    if (apiClient != null) {
                        LoadCountriesTask task = new LoadCountriesTask(apiClient);
                        task.execute();
                    }
                } catch (ServiceException e) {
                    AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
                } catch (SessionException e) {
                    getApp().onSessionExpired();
                }
            }
        }else {
            // The card form has no charges note, so only the UK and international forms load
            // charges before the fields are filled.
            if (paymentType != BankRegion.None.getCode()) {
                loadCharges();
            }
            populateFields(false);
        }
    }

    /**
     * Copies payment into the fields of all three forms, sets which fields are editable and which
     * are shown, then calls updateVisibility. With no payment, it enables the entry fields instead
     * of filling them.
     */
    private void populateFields(boolean needShowPayment) {

        if (payment != null) {

            ukAccountNumberLayout.getEditText().setText(payment.getBankAccountNumber());
            ukRecipientNameLayout.getEditText().setText(payment.getFriendlyName());
            ukRecipientEmailLayout.getEditText().setText(payment.getRecipientEmailAddress());
            ukSortCodeLayout.getEditText().setText(payment.getSortCode());
            ukPaymentRefLayout.getEditText().setText(payment.getBuildingSocietyReference());
            // The new reference field falls back to the building society reference when the stored
            // reference is null or empty.
            ukNewPaymentRefLayout.getEditText().setText(payment.getReference() != null && !payment.getReference().isEmpty() ? payment.getReference() : payment.getBuildingSocietyReference());

            recipientNameLayout.getEditText().setText(payment.getFriendlyName());
            // The target account number passes through AppUtils.padWithZeros with width 8 before
            // it is displayed.
            accountNumberLayout.getEditText().setText(AppUtils.padWithZeros(8, payment.getTargetAccountNumber()));
            sortCodeLayout.getEditText().setText(payment.getSortCode());

            intlBankNameLayout.getEditText().setText(payment.getBankName());
            intlIbanLayout.getEditText().setText(payment.getIban());
            intlBicLayout.getEditText().setText(payment.getBic());
            intlNccLayout.getEditText().setText(payment.getNcc());
            intlAddressLayout.getEditText().setText(payment.getAccountHolderAddress());
            intlRecipientNameLayout.getEditText().setText(payment.getFriendlyName());
            intlBankAddressLayout.getEditText().setText(payment.getBankAddress());
            intlAccountNumberLayout.getEditText().setText(payment.getBankAccountNumber());
            intlPaymentRefLayout.getEditText().setText(payment.getBuildingSocietyReference());
            intlNewPaymentRefLayout.getEditText().setText(payment.getReference() != null && !payment.getReference().isEmpty() ? payment.getReference() : payment.getBuildingSocietyReference());

            intlContactNumberLayout.getEditText().setText(payment.getRecipientName());

            // The country name can be shown only once countries is loaded, which is why
            // refreshForm calls this again after loading. The first entry whose code equals the
            // stored one wins.
            if(countries != null && payment.getCountry() != null && !payment.getCountry().isEmpty()) {
                for(CountryInfo countryInfo:countries){
                    if(countryInfo.getCountryCode().equals(payment.getCountry())){
                        selectedCountry = countryInfo;
                        intlCountryEdit.setText(selectedCountry.getCountryName());
                        break;
                    }
                }
            }

            // Saved recipient: recipient and bank identity fields are disabled in every form,
            // while the amount and new payment reference stay editable, matching what the Next
            // handler copies for saved recipients.
            if (payment.getTransferLocationId() > 0) {

                recipientNameLayout.getEditText().setEnabled(false);
                accountNumberLayout.getEditText().setEnabled(false);
                sortCodeLayout.getEditText().setEnabled(false);
                amountLayout.getEditText().setEnabled(true);

                ukRecipientNameLayout.getEditText().setEnabled(false);
                ukRecipientEmailLayout.getEditText().setEnabled(false);
                ukSortCodeLayout.getEditText().setEnabled(false);
                ukAccountNumberLayout.getEditText().setEnabled(false);
                ukPaymentRefLayout.getEditText().setEnabled(false);
                ukNewPaymentRefLayout.getEditText().setEnabled(true);
                ukAmountLayout.getEditText().setEnabled(true);

                intlBankNameLayout.getEditText().setEnabled(false);
                intlCountryEdit.setEnabled(false);
                intlRecipientNameLayout.getEditText().setEnabled(false);
                intlIbanLayout.getEditText().setEnabled(false);
                intlBicLayout.getEditText().setEnabled(false);
                intlAddressLayout.getEditText().setEnabled(false);
                intlBankAddressLayout.getEditText().setEnabled(false);
                intlAccountNumberLayout.getEditText().setEnabled(false);
                intlNccLayout.getEditText().setEnabled(false);
                intlPaymentRefLayout.getEditText().setEnabled(false);
                intlNewPaymentRefLayout.getEditText().setEnabled(true);
                intlAmountLayout.getEditText().setEnabled(true);
            }

            // A stored NCC selects the NCC and account number fields over IBAN. updateVisibility,
            // called at the end of this method, recomputes the same choice and also counts a
            // selected country whose IBAN preference is "03".
            if (payment.getNcc() != null && !payment.getNcc().isEmpty()) {
                intlNccLayout.setVisibility(View.VISIBLE);
                intlAccountNumberLayout.setVisibility(View.VISIBLE);
                intlIbanLayout.setVisibility(View.GONE);
            } else {
                intlNccLayout.setVisibility(View.GONE);
                intlAccountNumberLayout.setVisibility(View.GONE);
                intlIbanLayout.setVisibility(View.VISIBLE);
            }

            // The stored amount is divided by 100 for display; for example, 1250.0 is shown as the
            // formatted 12.5. A zero or negative amount leaves the amount fields as they were.
            if (payment.getAmount() > 0) {
                amountLayout.getEditText().setText(AppUtils.formatAmount(payment.getAmount() / 100.0));
                ukAmountLayout.getEditText().setText(AppUtils.formatAmount(payment.getAmount() / 100.0));
                intlAmountLayout.getEditText().setText(AppUtils.formatAmount(payment.getAmount() / 100.0));
            }

            // Virtual card accounts keep the card recipient fields locked, even for a payment
            // without a positive id.
            if (account.getUserAccountType() == CardType.Virtual.getCode()) {
                recipientNameLayout.getEditText().setEnabled(false);
                accountNumberLayout.getEditText().setEnabled(false);
                sortCodeLayout.getEditText().setEnabled(false);
            }
        } else {

            // No payment: the fields are enabled so that a new recipient can be entered.
            recipientNameLayout.getEditText().setEnabled(true);
            accountNumberLayout.getEditText().setEnabled(true);
            amountLayout.getEditText().setEnabled(true);
            sortCodeLayout.getEditText().setEnabled(true);

            ukRecipientNameLayout.getEditText().setEnabled(true);
            ukRecipientEmailLayout.getEditText().setEnabled(true);
            ukSortCodeLayout.getEditText().setEnabled(true);
            ukAccountNumberLayout.getEditText().setEnabled(true);
            ukPaymentRefLayout.getEditText().setEnabled(true);
            ukNewPaymentRefLayout.getEditText().setEnabled(true);
            ukAmountLayout.getEditText().setEnabled(true);

            intlBankNameLayout.getEditText().setEnabled(true);
            intlCountryEdit.setEnabled(true);
            intlRecipientNameLayout.getEditText().setEnabled(true);
            intlIbanLayout.getEditText().setEnabled(true);
            intlBicLayout.getEditText().setEnabled(true);
            intlAddressLayout.getEditText().setEnabled(true);
            intlPaymentRefLayout.getEditText().setEnabled(true);
            intlNewPaymentRefLayout.getEditText().setEnabled(true);
            intlAmountLayout.getEditText().setEnabled(true);

        }

        // Sort code visibility follows the same app setting the Next handler uses to decide
        // whether a sort code is required.
        if (getApp().isSortCodeRequired()) {
            sortCodeLayout.setVisibility(View.VISIBLE);
        } else {
            sortCodeLayout.setVisibility(View.GONE);
        }

        // The new payment reference fields appear only for saved recipients, the same case in
        // which the Next handler reads them.
        if(payment != null && payment.getTransferLocationId() > 0){
            ukNewPaymentRefLayout.setVisibility(View.VISIBLE);
            intlNewPaymentRefLayout.setVisibility(View.VISIBLE);
        }else{
            ukNewPaymentRefLayout.setVisibility(View.GONE);
            intlNewPaymentRefLayout.setVisibility(View.GONE);
        }

        updateVisibility();
    }

    /**
     * Fetches recipient countries with the same progress and exception pattern as the other tasks.
     */
    private class LoadCountriesTask extends AsyncTask<Void, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public LoadCountriesTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            apiClient = client;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {
            return loadCountriesInBackground(params);
        }

        protected ApiResult loadCountriesInBackground(Void... params) {
            ApiResult result = null;
            try {
                result = apiClient.getBankPaymentRecipientCountries();
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            onCountriesProgress(values);
        }

        protected void onCountriesProgress(ApiResult... values) {
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            onCountriesLoaded(result);
        }

        /**
         * countries is replaced by a new list first, so a failed or null result leaves it empty.
         * That empty list is still stored in the app cache, and the fields and charges are
         * refreshed in every case.
         */
        protected void onCountriesLoaded(ApiResult result) {
            countries = new ArrayList<>();
            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    // A null item list also leaves countries empty.
                    if(result.getItems() != null) {
                        ArrayList<CountryInfo> list = result.getItems();
                        for(int i=0; i < list.size(); i++) {
                            CountryInfo item = list.get(i);
                            // Countries with IBAN preference "01" are not offered
                            if(!"01".equals(item.getIbanPreference()))
                                countries.add(item);
                        }
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else if (result != null) {
                if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            // Caching lets later openings of this screen skip the request when the stored list is
            // non-empty.
            getApp().setRecipientCountries(countries);
            populateFields(true);
            loadCharges();
        }
    }

    /**
     * Validates and normalises the amount field of the current form. Empty text shows an error. A
     * value whose hundredfold exceeds Integer.MAX_VALUE is rejected and cleared; for example,
     * 21474836.48 gives 2147483648. Zero or negative is also rejected and cleared. Anything else
     * is rewritten with AppUtils.formatAmount and accepted. Returns false on every rejection and
     * for a paymentType matching no region.
     */
    private boolean onSelectionStarted() {

        if (paymentType == BankRegion.None.getCode()){

            if (amountLayout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
                amountLayout.requestFocus();
            } else {
                if (((AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE)) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                    amountLayout.getEditText().setText("");
                    amountLayout.requestFocus();
                } else {
                    if (AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) <= 0) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                        amountLayout.getEditText().setText("");
                        amountLayout.requestFocus();
                    } else {
                        // Rewriting the field before returning means the caller parses the
                        // formatted text when it stores the amount.
                        amountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountLayout.getEditText().getText().toString())));
                        return true;
                    }
                }
            }
        }else if(paymentType == BankRegion.UK.getCode()){

            // The same three checks, applied to the UK amount field.
            if (ukAmountLayout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
                ukAmountLayout.requestFocus();
            } else {
                if (((AppUtils.parseAmount(ukAmountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE)) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                    ukAmountLayout.getEditText().setText("");
                    ukAmountLayout.requestFocus();
                } else {
                    if (AppUtils.parseAmount(ukAmountLayout.getEditText().getText().toString()) <= 0) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                        ukAmountLayout.getEditText().setText("");
                        ukAmountLayout.requestFocus();
                    } else {
                        ukAmountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(ukAmountLayout.getEditText().getText().toString())));
                        return true;
                    }
                }
            }
        }else if(paymentType == BankRegion.International.getCode()){

            // The same three checks, applied to the international amount field.
            if (intlAmountLayout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
                intlAmountLayout.requestFocus();
            } else {
                if (((AppUtils.parseAmount(intlAmountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE)) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                    intlAmountLayout.getEditText().setText("");
                    intlAmountLayout.requestFocus();
                } else {
                    if (AppUtils.parseAmount(intlAmountLayout.getEditText().getText().toString()) <= 0) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                        intlAmountLayout.getEditText().setText("");
                        intlAmountLayout.requestFocus();
                    } else {
                        intlAmountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(intlAmountLayout.getEditText().getText().toString())));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Inflates the edit layout without attaching it, since the fragment framework attaches the
     * returned view; context is taken from the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_payment_edit_detail, container, false);
        return rootView;
    }

    /**
     * Switches a field's floating hint between its placeholder and its label. The placeholder
     * returns only when the field loses focus while empty; gaining focus or holding text gives the
     * label. Views not matched below, such as the UK email and international bank address fields,
     * return without any change.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        TextInputLayout tiledit;
        String text;
        // Computed on every focus change because the empty-amount placeholder includes the
        // currency symbol.
        String currencyCode = CurrencyFormatter.getCurrencySymbol(account.getCurrencyCode());

        if (v.equals(recipientNameLayout.getEditText())) {
            if (!hasFocus && recipientNameLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = recipientNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME);
            } else {
                tiledit = recipientNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME);
            }
        } else if (v.equals(sortCodeLayout.getEditText())) {
            if (!hasFocus && sortCodeLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = sortCodeLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE);
            } else {
                tiledit = sortCodeLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE);
            }
        } else if (v.equals(accountNumberLayout.getEditText())) {
            if (!hasFocus && accountNumberLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = accountNumberLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER);
            } else {
                tiledit = accountNumberLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_AC_NO);
            }
        } else if (v.equals(amountLayout.getEditText())) {
            if (!hasFocus && amountLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = amountLayout;
                text = ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, currencyCode);
            } else {
                tiledit = amountLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT);
            }

            // Amount fields set the hint here and return early, because leaving a filled amount
            // field also reformats it. A value whose hundredfold exceeds Integer.MAX_VALUE shows
            // an error and clears the field; otherwise the text is rewritten with formatAmount.
            tiledit.setHint(text);

            if (!hasFocus && !amountLayout.getEditText().getText().toString().isEmpty()) {
                if (((AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE)) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                    amountLayout.getEditText().setText("");
                } else {
                    amountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountLayout.getEditText().getText().toString())));
                }
            }
            return;
        } else if (v.equals(ukRecipientNameLayout.getEditText())) {
            if (!hasFocus && ukRecipientNameLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = ukRecipientNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME);
            } else {
                tiledit = ukRecipientNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME);
            }
        } else if (v.equals(ukSortCodeLayout.getEditText())) {
            if (!hasFocus && ukSortCodeLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = ukSortCodeLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE);
            } else {
                tiledit = ukSortCodeLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE);
            }
        } else if (v.equals(ukAccountNumberLayout.getEditText())) {
            if (!hasFocus && ukAccountNumberLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = ukAccountNumberLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER);
            } else {
                tiledit = ukAccountNumberLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_AC_NUMBER);
            }
        } else if (v.equals(ukPaymentRefLayout.getEditText())) {
            if (!hasFocus && ukPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = ukPaymentRefLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BUILDING_SOC_REF);
            } else {
                tiledit = ukPaymentRefLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF);
            }
        } else if (v.equals(ukNewPaymentRefLayout.getEditText())) {
            if (!hasFocus && ukNewPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = ukNewPaymentRefLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_REFERENCE);
            } else {
                tiledit = ukNewPaymentRefLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF);
            }
        } else if (v.equals(ukAmountLayout.getEditText())) {
            if (!hasFocus && ukAmountLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = ukAmountLayout;
                text = ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, currencyCode);
            } else {
                tiledit = ukAmountLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT);
            }

            // Same hint and reformat handling as the card amount field.
            tiledit.setHint(text);

            if (!hasFocus && !ukAmountLayout.getEditText().getText().toString().isEmpty()) {
                if (((AppUtils.parseAmount(ukAmountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE)) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                    ukAmountLayout.getEditText().setText("");
                } else {
                    ukAmountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(ukAmountLayout.getEditText().getText().toString())));
                }
            }
            return;
        } else if (v.equals(intlAmountLayout.getEditText())) {
            if (!hasFocus && intlAmountLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlAmountLayout;
                text = ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, currencyCode);
            } else {
                tiledit = intlAmountLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT);
            }

            tiledit.setHint(text);

            if (!hasFocus && !intlAmountLayout.getEditText().getText().toString().isEmpty()) {
                if (((AppUtils.parseAmount(intlAmountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE)) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                    intlAmountLayout.getEditText().setText("");
                } else {
                    intlAmountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(intlAmountLayout.getEditText().getText().toString())));
                }
            }
            return;
        }else if(v.equals(intlBankNameLayout.getEditText())) {
            if (!hasFocus && intlBankNameLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlBankNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_NAME);
            } else {
                tiledit = intlBankNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BANK_NAME);
            }
        }else if(v.equals(intlRecipientNameLayout.getEditText())) {
            if (!hasFocus && intlRecipientNameLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlRecipientNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME);
            } else {
                tiledit = intlRecipientNameLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME);
            }
        }else if(v.equals(intlIbanLayout.getEditText())) {
            if (!hasFocus && intlIbanLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlIbanLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER);
            } else {
                tiledit = intlIbanLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_NO);
            }
        }else if(v.equals(intlBicLayout.getEditText())) {
            if (!hasFocus && intlBicLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlBicLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE);
            } else {
                tiledit = intlBicLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_CODE);
            }
        }else if(v.equals(intlNccLayout.getEditText())) {
            if (!hasFocus && intlNccLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlNccLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE);
            } else {
                tiledit = intlNccLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_CODE);
            }
        }else if(v.equals(intlAddressLayout.getEditText())) {
            if (!hasFocus && intlAddressLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlAddressLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ADDRESS);
            } else {
                tiledit = intlAddressLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_ADDRESS);
            }
        }else if(v.equals(intlPaymentRefLayout.getEditText())) {
            if (!hasFocus && intlPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlPaymentRefLayout;
                // On the isDirectDebit path the reference field keeps the same label whether it is
                // empty or not.
                text = isDirectDebit() ? ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE) : ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BUILDING_SOC_REF);
            } else {
                tiledit = intlPaymentRefLayout;
                text = isDirectDebit() ? ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE) : ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF);
            }
        }else if(v.equals(intlNewPaymentRefLayout.getEditText())) {
            if (!hasFocus && intlNewPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
                tiledit = intlNewPaymentRefLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_REFERENCE);
            } else {
                tiledit = intlNewPaymentRefLayout;
                text = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF);
            }
        }else {
            // Unmatched views leave every hint untouched.
            return;
        }

        tiledit.setHint(text);
    }

    /**
     * Runs after the fields are filled, so any field holding text shows its label rather than the
     * placeholder, as onFocusChange would after focusing it. Empty fields keep the placeholder set
     * in setupView.
     */
    private void updateHints() {

        if(!recipientNameLayout.getEditText().getText().toString().isEmpty()) {
            recipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        }

        if(!sortCodeLayout.getEditText().getText().toString().isEmpty())
        {
            sortCodeLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE));
        }

        if(!accountNumberLayout.getEditText().getText().toString().isEmpty()) {
            accountNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_AC_NO));
        }

        if(!amountLayout.getEditText().getText().toString().isEmpty()) {
            amountLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
        }

        if(!ukRecipientNameLayout.getEditText().getText().toString().isEmpty()) {
            ukRecipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        }

        if(!ukSortCodeLayout.getEditText().getText().toString().isEmpty())
        {
            ukSortCodeLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE));
        }

        if(!ukAccountNumberLayout.getEditText().getText().toString().isEmpty()) {
            ukAccountNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_AC_NUMBER));
        }

        if(!ukPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
            ukPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF));
        }

        if(!ukNewPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
            ukNewPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF));
        }

        if(!ukAmountLayout.getEditText().getText().toString().isEmpty()) {
            ukAmountLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
        }

        if(!intlAmountLayout.getEditText().getText().toString().isEmpty()) {
            intlAmountLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
        }

        if(!intlBankNameLayout.getEditText().getText().toString().isEmpty()) {
            intlBankNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BANK_NAME));
        }

        if(!intlNccLayout.getEditText().getText().toString().isEmpty()) {
            intlNccLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_CODE));
        }

        if(!intlRecipientNameLayout.getEditText().getText().toString().isEmpty()) {
            intlRecipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        }

        if(!intlIbanLayout.getEditText().getText().toString().isEmpty()) {
            intlIbanLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_NO));
        }

        if(!intlBicLayout.getEditText().getText().toString().isEmpty()) {
            intlBicLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_CODE));
        }

        if(!intlAddressLayout.getEditText().getText().toString().isEmpty()) {
            intlAddressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_ADDRESS));
        }

        if(!intlPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
            intlPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF));
        }

        if(!intlNewPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
            intlNewPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF));
        }
    }

    /**
     * Adjusts the international form only; other forms return at once. The country picker shows
     * only for new recipients on the isDirectDebit path. The bank sub-layout stays hidden while
     * such a recipient has no country yet; otherwise it shows either the IBAN field or the NCC and
     * account number pair.
     */
    private void updateVisibility() {

        if(paymentType != BankRegion.International.getCode()) return;

        if(isNewRecipient && isDirectDebit()){
            intlCountryEdit.setVisibility(View.VISIBLE);
            intlCountryLabel.setVisibility(View.VISIBLE);
        }else{
            intlCountryEdit.setVisibility(View.GONE);
            intlCountryLabel.setVisibility(View.GONE);
        }

        // Hides the bank fields until a country is chosen when isDirectDebit holds and the
        // recipient is new or unsaved, so they do not appear before the country that decides their
        // kind.
        if(isDirectDebit() && selectedCountry == null && (payment == null || payment.getTransferLocationId() <= 0)){
            intlBankSubLayout.setVisibility(View.GONE);
        }else {
            // IBAN preference "03" asks for NCC code and account number instead of IBAN
            boolean isNccCodeVisible = (selectedCountry != null && selectedCountry.getIbanPreference().equalsIgnoreCase("03") && isDirectDebit()) || (payment != null && payment.getNcc() != null && !payment.getNcc().isEmpty());
            // Fields that get hidden are cleared, because the Next handler copies all of them into
            // payment; for example, picking a country with preference "03" empties the IBAN field
            // before it disappears.
            if(!isNccCodeVisible) {
                intlIbanLayout.setVisibility(View.VISIBLE);
                intlNccLayout.setVisibility(View.GONE);
                intlAccountNumberLayout.setVisibility(View.GONE);
                intlNccLayout.getEditText().setText("");
                intlAccountNumberLayout.getEditText().setText("");
            }else{
                intlIbanLayout.getEditText().setText("");
                intlIbanLayout.setVisibility(View.GONE);
                intlNccLayout.setVisibility(View.VISIBLE);
                intlAccountNumberLayout.setVisibility(View.VISIBLE);
            }
            intlBankSubLayout.setVisibility(View.VISIBLE);
        }

        // The contact number field shows only on the isDirectDebit path, yet the Next handler
        // copies its text into payment for every international recipient.
        if(isDirectDebit()){
            intlContactNumberLayout.setVisibility(View.VISIBLE);
        }else {
            intlContactNumberLayout.setVisibility(View.GONE);
        }
    }

    // True when the account offers withdraw method 11, 12 or 15
    private boolean isDirectDebit() {
        // Scans the withdraw methods the app returns for the current account; a null list counts
        // as false. It is called on many paths, including hint and visibility updates, so each
        // call repeats this lookup.
        ArrayList<WithdrawMethod> withdrawMethods = getApp().getWithdrawMethods(account);
        if (withdrawMethods != null) {
            for (WithdrawMethod withdrawMethod : withdrawMethods) {
                if (withdrawMethod.getWithdrawMethodId() == 11 ||
                        withdrawMethod.getWithdrawMethodId() == 12 ||
                        withdrawMethod.getWithdrawMethodId() == 15) {
                    return true;
                }
            }
        }
        return false;
    }
}
