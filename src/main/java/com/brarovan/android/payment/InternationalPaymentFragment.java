/*
 * Drives the screen for entering an international payment recipient and amount, or for completing
 * a payment to a recipient that is already saved. initViews binds the widgets and then calls
 * loadBanks, which fills the country list from the app cache or a server call and then fills the
 * form through refreshView. Picking a country builds the account identifier options, and picking
 * an option reconfigures the two generic input boxes through configureInputs. The next button
 * validates the form, copies it into the shared TransferAccount, and either checks it on the
 * server through PaymentSubmitTask or hands it straight to the next fragment. Each network call
 * runs in an AsyncTask that shows progress when it is constructed and updates views in
 * onPostExecute.
 */
package com.brarovan.android.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BankDetails;
import com.brarovan.android.MobileHelpers.DataInfo.CardCharges;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolderAccount2;
import com.brarovan.android.MobileHelpers.DataInfo.CountryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.StatusCode;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.enums.AccountIdentifierType;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.CardType;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AlphanumericInputFilter;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.android.customclass.DigitsInputFilter;
import com.brarovan.android.customclass.IbanFilter;
import com.brarovan.android.customclass.NccCodeFilter;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.SortCodeFilter;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Serves as its own click listener for the back, next, country and option controls, and as the
 * focus listener that swaps hints and reformats the amount when a field loses focus.
 */
public class InternationalPaymentFragment extends BaseAccountFragment implements View.OnClickListener,View.OnFocusChangeListener {
    Context context = null;
    View rootView = null;
    TextView helpTextView = null;
    Button backButton = null;
    Button nextButton = null;

    /**
     * Payment draft shared with the next fragment. It is null for a brand new recipient until the
     * next button creates it. A positive transfer location id marks a saved recipient, which locks
     * the recipient fields and skips server validation.
     */
    TransferAccount payment = null;
    /**
     * Must be set through setSelectedAccount before the view is built, because initViews and
     * onFocusChange read its currency code and loadCharges reads its account number and sort code.
     */
    AccountInfo account = null;
    /**
     * Compared against AppConstants.BankRegion codes: International enables the full recipient
     * form, and None sends the user straight to PaymentDetailFragment without server calls.
     */
    int paymentType;

    LinearLayout internationalBankLayout = null;
    TextInputLayout bankNameLayout = null;
    TextView countryLabel = null;
    AppCompatEditText countryInput = null;
    TextInputLayout bankAddressLayout = null;
    TextInputLayout recipientNameLayout = null;
    TextInputLayout recipientEmailLayout = null;
    TextInputLayout addressLayout = null;
    TextInputLayout paymentRefLayout = null;
    TextInputLayout newPaymentRefLayout = null;
    TextInputLayout amountLayout = null;
    TextView paymentRefNoteView = null;
    TextView paymentNoteView = null;
    TextInputLayout contactNumberLayout = null;

    LinearLayout internationalBankSubLayout = null;
    /**
     * Countries offered in the country picker. The picker's list index maps straight back to this
     * list, so its order must not change while a dialog is open.
     */
    ArrayList<CountryInfo> bankList = null;
    /**
     * Country chosen in the picker, or found by country code in refreshView. Its setup group value
     * decides which identifier options buildPaymentOptions offers, and RecipientDetailsTask
     * compares IBAN results against its country code.
     */
    CountryInfo selectedBank = null;
    /**
     * Identifier options for the selected country. Each StatusCode carries an
     * AccountIdentifierType flag as its code and a display label as its message.
     */
    ArrayList<StatusCode> paymentOptions;
    /**
     * Current identifier option. validateAccountFields, populatePaymentFields and configureInputs
     * all branch on its code, so it must be non-null before any of them runs.
     */
    StatusCode selectedOption = null;
    /**
     * True when the form is for a new recipient (no payment, or a transfer location id of zero or
     * less). It gates the country picker and whether the email field is editable.
     */
    boolean showFields = false;

    /**
     * Generic input slots whose meaning depends on the chosen option. item1 holds the account
     * number or IBAN, item2 the sort code, BIC or NCC, and item3 is used only when showSavedFields
     * has a third saved value to show.
     */
    TextInputLayout item1Layout = null;
    TextInputLayout item2Layout = null;
    TextInputLayout item3Layout = null;

    TextView optionLabel = null;
    AppCompatEditText optionInput = null;

    /**
     * Checks the two identifier boxes for the current option and stops at the first problem,
     * showing a message and focusing the offending box. Codes that match none of the four options
     * pass without any checks.
     */
    private boolean validateAccountFields() {
        if (selectedOption.getCode() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
            // For sort code and account number, item1 is the account number and item2 is the sort
            // code, matching the layout set by configureInputs.
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                item1Layout.requestFocus();
                return false;
            } else {
                if (AppUtils.matchesAccountNumberPattern(item1Layout.getEditText().getText().toString()) == false) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_ACCOUNT_NUMBER));
                    item1Layout.getEditText().setText("");
                    item1Layout.requestFocus();
                    return false;
                }
                if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_SORT_CODE));
                    item2Layout.requestFocus();
                    return false;
                } else {
                    if (AppUtils.matchesSortCodePattern(item2Layout.getEditText().getText().toString()) == false) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_SORT_CODE));
                        item2Layout.getEditText().setText("");
                        item2Layout.requestFocus();
                        return false;
                    }
                }
            }
        } else if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags()) {
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_IBAN_NO));
                item1Layout.requestFocus();
                return false;
            } else {
                // A failed pattern check clears the box as well as focusing it, so the user starts
                // that value again from empty instead of editing the rejected text.
                if (AppUtils.matchesIbanPattern(item1Layout.getEditText().getText().toString()) == false) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_IBAN));
                    item1Layout.getEditText().setText("");
                    item1Layout.requestFocus();
                    return false;
                }
                if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BIC_CODE));
                    item2Layout.requestFocus();
                    return false;
                } else {
                    if (AppUtils.matchesBicPattern(item2Layout.getEditText().getText().toString()) == false) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_BIC));
                        item2Layout.getEditText().setText("");
                        item2Layout.requestFocus();
                        return false;
                    }
                }
            }
        } else if (selectedOption.getCode() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                item1Layout.requestFocus();
                return false;
            } else {
                if (AppUtils.matchesAccountNumberPattern(item1Layout.getEditText().getText().toString()) == false) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_ACCOUNT_NUMBER));
                    item1Layout.getEditText().setText("");
                    item1Layout.requestFocus();
                    return false;
                }
                if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BIC_CODE));
                    item2Layout.requestFocus();
                    return false;
                } else {
                    if (AppUtils.matchesBicPattern(item2Layout.getEditText().getText().toString()) == false) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_BIC));
                        item2Layout.getEditText().setText("");
                        item2Layout.requestFocus();
                        return false;
                    }
                }
            }
        } else if (selectedOption.getCode() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
            if (item1Layout.getEditText().getText() == null || item1Layout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AC_NO));
                item1Layout.requestFocus();
                return false;
            } else {
                if (AppUtils.matchesAccountNumberPattern(item1Layout.getEditText().getText().toString()) == false) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_INVALID_ACCOUNT_NUMBER));
                    item1Layout.getEditText().setText("");
                    item1Layout.requestFocus();
                    return false;
                }
                if (item2Layout.getEditText().getText() == null || item2Layout.getEditText().getText().toString().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_NCC_CODE));
                    item2Layout.requestFocus();
                    return false;
                } else {
                    if (AppUtils.matchesNccPattern(item2Layout.getEditText().getText().toString()) == false) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_NCC_CODE_VALID));
                        item2Layout.getEditText().setText("");
                        item2Layout.requestFocus();
                        return false;
                    }
                }
            }
        }
        // Reached when every check for the chosen option has passed, or when the option code
        // matches none of the four branches.
        return true;
    }

    /**
     * Copies the two identifier boxes into the payment using the same option-to-box mapping as
     * configureInputs. Identifier fields belonging to other options are emptied first, so values
     * from an earlier option are not kept in the payment.
     */
    private void populatePaymentFields() {
        payment.setBankAccountNumber("");
        payment.setSortCode("");
        payment.setIban("");
        payment.setBic("");
        payment.setNcc("");
        if (selectedOption.getCode() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
            payment.setBankAccountNumber(item1Layout.getEditText().getText().toString());
            payment.setSortCode(item2Layout.getEditText().getText().toString());
        } else if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags()) {
            payment.setIban(item1Layout.getEditText().getText().toString());
            payment.setBic(item2Layout.getEditText().getText().toString());
        } else if (selectedOption.getCode() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
            payment.setBankAccountNumber(item1Layout.getEditText().getText().toString());
            payment.setBic(item2Layout.getEditText().getText().toString());
        } else if (selectedOption.getCode() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
            payment.setBankAccountNumber(item1Layout.getEditText().getText().toString());
            payment.setNcc(item2Layout.getEditText().getText().toString());
        }
    }

    /**
     * Shows a saved recipient's identifiers in the generic boxes, in a fixed order: account
     * number, sort code, IBAN, BIC, NCC. Values that are null or empty are skipped, so each shown
     * value takes the next free slot.
     */
    private void showSavedFields() {
        if (payment != null) {
            // Next free slot index. For example, a saved IBAN and BIC skip the first two checks,
            // so the IBAN lands at 0 (item1), the BIC at 1 (item2), and item3 stays hidden.
            int position = 0;
            if (null != payment.getBankAccountNumber() && !payment.getBankAccountNumber().isEmpty()) {
                setupField(payment.getBankAccountNumber(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER), new InputFilter[]{new DigitsInputFilter()}, InputType.TYPE_CLASS_NUMBER, position);
                position++;
            }
            if (null != payment.getSortCode() && !payment.getSortCode().isEmpty()) {
                setupField(payment.getSortCode(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE), new InputFilter[]{new SortCodeFilter()}, InputType.TYPE_CLASS_NUMBER, position);
                position++;
            }

            if (null != payment.getIban() && !payment.getIban().isEmpty()) {
                setupField(payment.getIban(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER), new InputFilter[]{new IbanFilter()}, InputType.TYPE_CLASS_TEXT, position);
                position++;
            }

            if (null != payment.getBic() && !payment.getBic().isEmpty()) {
                setupField(payment.getBic(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE), new InputFilter[]{new AlphanumericInputFilter()}, InputType.TYPE_CLASS_TEXT, position);
                position++;
            }

            // NCC is the last value, so the counter is not advanced after it. Any value that
            // reaches position 3 or more is ignored by setupField.
            if (null != payment.getNcc() && !payment.getNcc().isEmpty()) {
                setupField(payment.getNcc(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE), new InputFilter[]{new NccCodeFilter()}, InputType.TYPE_CLASS_TEXT, position);
            }
        }
    }

    /**
     * Writes one saved value into the slot given by position, with its hint and input filters.
     * Positions outside 0 to 2 change nothing.
     */
    private void setupField(String value, String hint, InputFilter[] filters, int type, int position) {
        if (position == 0) {
            // Only the first slot gets a new input type. The second and third keep the type set
            // earlier, for example by configureInputs.
            item1Layout.getEditText().setInputType(type);
            item1Layout.getEditText().setFilters(filters);
            item1Layout.setHint(hint);
            item1Layout.getEditText().setText(value);
            // Slots 0 and 1 hide item3, and slot 2 shows it. Because showSavedFields calls with
            // increasing positions, the last call decides whether item3 is visible.
            item3Layout.setVisibility(View.GONE);
        } else if (position == 1) {
            item2Layout.getEditText().setFilters(filters);
            item2Layout.setHint(hint);
            item2Layout.getEditText().setText(value);
            item3Layout.setVisibility(View.GONE);
        } else if (position == 2) {
            item3Layout.getEditText().setFilters(filters);
            item3Layout.setHint(hint);
            item3Layout.getEditText().setText(value);
            item3Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the amount box for International payments. It returns true only when the box
     * parses to a positive value that fits in an int once converted to minor units, and it
     * rewrites the box in formatted form before returning. Every failure shows a message and
     * returns focus to the amount, and other payment types always get false.
     */
    private boolean onSelectionStarted() {
        if (paymentType == AppConstants.BankRegion.International.getCode()) {
            if (!amountLayout.getEditText().getText().toString().isEmpty()) {
                // The amount is later stored times 100, so anything whose minor-unit value exceeds
                // Integer.MAX_VALUE (2147483647) is rejected. For example, 21474836.48 gives
                // 2147483648 and fails, while 12.5 gives 1250 and passes.
                if ((AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                } else {
                    if (AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) <= 0) {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                    } else {
                        // The box is reformatted before returning true, because the next button
                        // parses this same text again to set the payment amount.
                        amountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountLayout.getEditText().getText().toString())));
                        return true;
                    }
                }
                // Reached after the overflow or non-positive message, so a rejected amount is
                // cleared before focus returns to it.
                amountLayout.getEditText().setText("");
            } else {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
            }
            amountLayout.requestFocus();
        }
        return false;
    }

    /**
     * Fills the form from the payment and sets which controls are enabled and visible. With a
     * payment it copies the text fields, finds the matching country, locks a saved recipient and
     * shows saved identifiers. Without one it re-enables the inputs and shows the pickers.
     * updateVisibility runs last in both cases.
     */
    private void refreshView(boolean refreshAll) {
        if (payment != null) {
            bankNameLayout.getEditText().setText(payment.getBankName());
            addressLayout.getEditText().setText(payment.getAccountHolderAddress());
            recipientNameLayout.getEditText().setText(payment.getFriendlyName());
            recipientEmailLayout.getEditText().setText(payment.getRecipientEmailAddress());
            bankAddressLayout.getEditText().setText(payment.getBankAddress());
            // The original reference goes into paymentRefLayout. The new reference box shows the
            // payment's own reference when it has one, and otherwise starts with the original
            // reference.
            paymentRefLayout.getEditText().setText(payment.getBuildingSocietyReference());
            if (payment.getReference() != null && !payment.getReference().isEmpty()) {
                newPaymentRefLayout.getEditText().setText(payment.getReference());
            } else {
                newPaymentRefLayout.getEditText().setText(payment.getBuildingSocietyReference());
            }
            // The contact number box is filled from the payment's recipient name, and the next
            // button writes it back to the same property.
            contactNumberLayout.getEditText().setText(payment.getRecipientName());
            // Matches the saved country code against the loaded list and selects the first hit.
            // Nothing is selected if bankList is not loaded yet, which is why loadBanks calls
            // refreshView again once the list is available.
            if (bankList != null && payment.getCountry() != null && !payment.getCountry().isEmpty()) {
                for (CountryInfo location : bankList) {
                    if (location.getCountryCode().equals(payment.getCountry())) {
                        selectedBank = location;
                        countryInput.setText(location.getCountryName());
                        break;
                    }
                }
            }

            // A saved recipient can only change the new reference and the amount. Every recipient
            // and identifier field is disabled, and the country and option pickers are hidden so
            // the identifier layout cannot be reconfigured.
            if (payment.getTransferLocationId() > 0) {
                bankNameLayout.getEditText().setEnabled(false);
                countryInput.setEnabled(false);
                recipientNameLayout.getEditText().setEnabled(false);
                recipientEmailLayout.getEditText().setEnabled(false);
                addressLayout.getEditText().setEnabled(false);
                bankAddressLayout.getEditText().setEnabled(false);
                paymentRefLayout.getEditText().setEnabled(false);
                newPaymentRefLayout.getEditText().setEnabled(true);
                amountLayout.getEditText().setEnabled(true);
                item1Layout.getEditText().setEnabled(false);
                item2Layout.getEditText().setEnabled(false);
                item3Layout.getEditText().setEnabled(false);
                countryLabel.setVisibility(View.GONE);
                countryInput.setVisibility(View.GONE);
                optionLabel.setVisibility(View.GONE);
                optionInput.setVisibility(View.GONE);
            }

            // The payment stores the amount in minor units. For example, a stored 1250 is shown as
            // the formatted value of 12.5. A zero amount leaves the box as it is.
            if (payment.getAmount() > 0) {
                amountLayout.getEditText().setText(AppUtils.formatAmount(payment.getAmount() / 100.0));
            }

            // Runs after the text fields are filled, so the generic slots end up showing the saved
            // identifiers with their own hints and filters.
            showSavedFields();
        } else {
            // With no payment, the recipient inputs are enabled again and the pickers are shown,
            // undoing any lock from an earlier saved recipient.
            bankNameLayout.getEditText().setEnabled(true);
            countryInput.setEnabled(true);
            recipientNameLayout.getEditText().setEnabled(true);
            recipientEmailLayout.getEditText().setEnabled(true);
            addressLayout.getEditText().setEnabled(true);
            paymentRefLayout.getEditText().setEnabled(true);
            newPaymentRefLayout.getEditText().setEnabled(true);
            amountLayout.getEditText().setEnabled(true);
            countryLabel.setVisibility(View.VISIBLE);
            countryInput.setVisibility(View.VISIBLE);
            optionLabel.setVisibility(View.VISIBLE);
            optionInput.setVisibility(View.VISIBLE);
        }
        // The new reference box appears only for a saved recipient. New recipients enter just the
        // original reference.
        if (payment != null && payment.getTransferLocationId() > 0) {
            newPaymentRefLayout.setVisibility(View.VISIBLE);
        } else {
            newPaymentRefLayout.setVisibility(View.GONE);
        }
        // Must run after the country lookup above, because the visibility of the identifier
        // section depends on selectedBank.
        updateVisibility();
    }

    /**
     * Starts an IBAN lookup whose result fills the BIC and bank details. If the app returns no
     * client, nothing starts and no progress is shown. Service errors are shown as messages, and
     * session errors hand control to the app's session expiry handling.
     */
    private void fetchRecipientDetails(String iban) {
        try {
            BankingRequests client = getApp().getBankingRequests(true);
            if (client != null) {
                BankDetails details = new BankDetails();
                details.setIban(iban);
                RecipientDetailsTask task = new RecipientDetailsTask(client);
                task.execute(details);
            }
        } catch (ServiceException exc) {
            AppUtils.showMessage(getApp().getHomeActivity(), exc.getMessage());
        } catch (SessionException exc) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Runs the IBAN validation call off the main thread and writes the bank details it returns
     * into the form on the main thread.
     */
    private class RecipientDetailsTask extends AsyncTask<BankDetails, ApiResult, ApiResult> {
        BankingRequests client = null;

        /**
         * Progress is shown on the thread that builds the task, and onPostExecute is the only
         * place that hides it again.
         */
        public RecipientDetailsTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            this.client = client;
        }

        @Override
        protected ApiResult doInBackground(BankDetails... params) {
            ApiResult result = null;
            try {
                result = client.validateIban(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {

        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // The BIC, bank name and bank address are cleared before any new values are written,
            // so details from an earlier IBAN never remain next to a new one.
            item2Layout.getEditText().setText("");
            bankNameLayout.getEditText().setText("");
            bankAddressLayout.getEditText().setText("");
            if (result != null && result.isSuccess()) {
                if (result.getResponse() != null) {
                    BankDetails details = (BankDetails) result.getResponse();
                    // Details are used only when the IBAN's ISO country matches the chosen
                    // country. A mismatch leaves the three fields empty, which makes the user
                    // enter the BIC by hand.
                    if (details.getIsoCountryCode().equals(selectedBank.getCountryCode())) {
                        item2Layout.getEditText().setText(details.getBic());
                        bankNameLayout.getEditText().setText(details.getBankName());
                        bankAddressLayout.getEditText().setText(details.getFullAddress());
                    }
                }
            } else {
                if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            // Progress is hidden on both the success and failure paths.
            getApp().hideProgress();
        }
    }

    /**
     * Opens the next screen with the current payment and account. Payments of type None go to the
     * detail screen, and every other type goes to the withdraw methods screen with the payment
     * type passed along.
     */
    private void applyMenuTarget() {
        BaseAccountFragment fragment = null;
        if (paymentType == AppConstants.BankRegion.None.getCode()) {
            PaymentDetailFragment detailFragment = new PaymentDetailFragment();
            detailFragment.setPaymentInfo(payment);
            detailFragment.setSelectedAccount(account);
            detailFragment.setPaymentType(paymentType);
            detailFragment.setArguments(buildArguments());
            fragment = detailFragment;
        } else {
            PaymentWithdrawMethodsFragment withdrawMethodsFragment = new PaymentWithdrawMethodsFragment();
            withdrawMethodsFragment.setPaymentType(paymentType);
            withdrawMethodsFragment.setPaymentMethod(payment);
            withdrawMethodsFragment.setSelectedAccount(account);
            withdrawMethodsFragment.setArguments(buildArguments());
            fragment = withdrawMethodsFragment;
        }
        getApp().showFragment(fragment, false);
    }

    /**
     * Sends the filled payment for server validation. Only an accepted result moves on to
     * applyMenuTarget, and the client and session errors are handled the same way as in
     * fetchRecipientDetails.
     */
    private void submitPayment() {
        try {
            BankingRequests client = getApp().getBankingRequests(true);
            if (client != null) {

                PaymentSubmitTask task = new PaymentSubmitTask(client);
                task.execute(payment);
            }
        } catch (ServiceException exc) {
            AppUtils.showMessage(getApp().getHomeActivity(), exc.getMessage());
        } catch (SessionException exc) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Runs the transfer location validation off the main thread and decides on the main thread
     * whether to advance.
     */
    private class PaymentSubmitTask extends AsyncTask<TransferAccount, ApiResult, ApiResult> {
        BankingRequests client = null;

        public PaymentSubmitTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            this.client = client;
        }

        @Override
        protected ApiResult doInBackground(TransferAccount... params) {
            ApiResult result = null;
            try {
                // A JSON failure is reported to the app, and the task finishes with a null result.
                result = client.validateTransferLocation(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {

        }

        @Override
        protected void onPostExecute(ApiResult result) {

            // Success with an empty code means the server accepted the payment. A non-empty code
            // is shown to the user as message text, and the user stays on this screen.
            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    applyMenuTarget();
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            getApp().hideProgress();
        }
    }

    /**
     * Switches each filled field from its placeholder hint to its label. It is called once after
     * the form is first filled, and later changes are handled in onFocusChange.
     */
    private void updateHints() {
        if (!amountLayout.getEditText().getText().toString().isEmpty()) {
            amountLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
        }
        if (!bankNameLayout.getEditText().getText().toString().isEmpty()) {
            bankNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BANK_NAME));
        }
        if (!recipientNameLayout.getEditText().getText().toString().isEmpty()) {
            recipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        }
        if (!addressLayout.getEditText().getText().toString().isEmpty()) {
            addressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_ADDRESS));
        }
        if (!paymentRefLayout.getEditText().getText().toString().isEmpty()) {
            paymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF));
        }
        if (!newPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
            newPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF));
        }

    }

    /**
     * Requests the charges agreement for the selected account, identified by its account number
     * text and sort code. ChargesTask turns the reply into the note below the form.
     */
    private void loadCharges() {
        try {
            BankingRequests client = getApp().getBankingRequests(true);
            if (client != null) {
                CardHolderAccount2 cardHolderAccount = new CardHolderAccount2();
                cardHolderAccount.setAccountNumber(account.getAccountNumberText(false));
                cardHolderAccount.setSortCode(account.getSortCode());
                ChargesTask task = new ChargesTask(client);
                task.execute(cardHolderAccount);
            }
        } catch (ServiceException exc) {
            AppUtils.showMessage(getApp().getHomeActivity(), exc.getMessage());
        } catch (SessionException exc) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Fetches the account's withdrawal charges off the main thread and builds the charges note on
     * the main thread.
     */
    private class ChargesTask extends AsyncTask<CardHolderAccount2, ApiResult, ApiResult> {
        BankingRequests client = null;

        public ChargesTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            this.client = client;
        }

        @Override
        protected ApiResult doInBackground(CardHolderAccount2... params) {
            ApiResult result = null;
            try {
                result = client.getAgreement(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getResponse() != null) {
                        CardCharges charges = (CardCharges) result.getResponse();
                        String chargesLabel = "";
                        // A note is built only when there is a positive free withdrawal amount.
                        // Otherwise paymentNoteView keeps the empty text set in initViews.
                        if (charges.getFreeWithdrawalAmount() > 0) {
                            String chargesVal = "";
                            String conjunction = "";
                            // When there is both a flat charge and a percentage, the label reads:
                            // flat charge, the "or" word, the percentage, then the "whichever"
                            // word in brackets. When only one of them is positive, only that one
                            // is shown.
                            if (charges.getWithdrawalCharge() > 0 && charges.getWithdrawalChargePercent() > 0) {
                                conjunction = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_OR);
                                chargesVal = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_WHICHEVER);
                                // In the combined case the percentage is divided by 100 before
                                // formatting. For example, a stored 150 is formatted as 1.5 and
                                // followed by " %".
                                chargesLabel = CurrencyFormatter.formatAmount(charges.getWithdrawalCharge(), account.getCurrencyCode()) + " " + conjunction + " " + AppUtils.formatAmount(charges.getWithdrawalChargePercent() / 100.0) + " % (" + chargesVal + ")";
                            } else if (charges.getWithdrawalCharge() > 0) {
                                chargesLabel = CurrencyFormatter.formatAmount(charges.getWithdrawalCharge(), account.getCurrencyCode());
                            } else if (charges.getWithdrawalChargePercent() > 0) {
                                chargesLabel = AppUtils.formatAmount(charges.getWithdrawalChargePercent() / 100.0) + " %";
                            }
                            // An empty label means neither charge was positive, so no note is set
                            // even though a free amount exists.
                            if (!chargesLabel.isEmpty()) {
                                // The charges text and the formatted free withdrawal amount fill
                                // the two placeholders of the PAYMENTS_LBL_CHARGES string.
                                String chargesDetails = ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_LBL_CHARGES, chargesLabel, CurrencyFormatter.formatAmount(charges.getFreeWithdrawalAmount(), account.getCurrencyCode()));
                                paymentNoteView.setText(chargesDetails);
                            }
                        }
                    }
                } else {
                    // A non-empty code on success is shown as a message, and no note is set.
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            getApp().hideProgress();
        }
    }

    /**
     * Entry point for filling the form, called at the end of initViews. International payments
     * need the country list before the form can be fully filled: a cached list is used right away,
     * otherwise BankListTask fetches one and finishes the same steps. Every other payment type
     * fills the form at once, and all types except None also load charges.
     */
    private void loadBanks() {
        if (paymentType == AppConstants.BankRegion.International.getCode() && isEligible()) {
            if (payment != null) {
                // A saved payment is shown straight away, so its fields are visible while the
                // country list may still be loading. The later refreshView call then resolves its
                // country.
                refreshView(false);
            }

            // An app-wide cached list is reused only if it is non-empty. An empty cache counts as
            // missing and triggers a new fetch.
            if (getApp().getInternationalCountries() != null && getApp().getInternationalCountries().size() > 0) {
                bankList = getApp().getInternationalCountries();
                refreshView(true);
                loadCharges();

            } else {
                try {
                    BankingRequests client = getApp().getBankingRequests(true);
                    if (client != null) {
                        BankListTask task = new BankListTask(client);
                        task.execute();
                    }
                } catch (ServiceException exc) {
                    AppUtils.showMessage(getApp().getHomeActivity(), exc.getMessage());
                } catch (SessionException exc) {
                    getApp().onSessionExpired();
                }
            }
        }else{
            // Charges are loaded for every type except None, and the form is then filled without a
            // country list.
            if(paymentType != AppConstants.BankRegion.None.getCode()) {
                loadCharges();
            }
            refreshView(false);
        }
    }


    /**
     * Fetches the countries available for international setup, caches them in the app, and then
     * finishes the work that loadBanks does for a cached list.
     */
    private class BankListTask extends AsyncTask<Void, ApiResult, ApiResult> {

        BankingRequests client = null;

        public BankListTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            this.client = client;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {
            ApiResult result = null;
            try {
                result = client.getInternationalSetupCountries();
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {

        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // The list is replaced even when the call fails, so the picker never keeps countries
            // from an earlier load.
            bankList = new ArrayList<CountryInfo>();
            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getItems() != null) {
                        ArrayList<CountryInfo> temp = result.getItems();
                        for (int i = 0; i < temp.size(); i++) {
                            CountryInfo info = (CountryInfo) temp.get(i);
                            if (!"01".equals(info.getIbanPreference())) {
                                bankList.add(info);
                            }
                        }
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            // The list is cached even when it is empty, but loadBanks ignores an empty cache, so a
            // later visit fetches the countries again.
            getApp().setInternationalCountries(bankList);
            // The form is filled again now that countries exist, so a saved country can be
            // resolved. Charges are requested only after the list has arrived.
            refreshView(true);
            loadCharges();
        }

    }

    /**
     * Sets section visibility, but only for International payments. The country picker needs
     * showFields and eligibility. The identifier section appears once a country is chosen, for a
     * saved recipient, or when not eligible. The contact number box follows eligibility.
     */
    private void updateVisibility() {
        if (paymentType == AppConstants.BankRegion.International.getCode()) {
            if (showFields && isEligible()) {
                countryInput.setVisibility(View.VISIBLE);
                countryLabel.setVisibility(View.VISIBLE);
            } else {
                countryInput.setVisibility(View.GONE);
                countryLabel.setVisibility(View.GONE);
            }
            if (!isEligible() || selectedBank != null || (payment != null && payment.getTransferLocationId() > 0)) {
                if ((selectedBank != null && selectedBank.getIbanPreference().equalsIgnoreCase("03") && isEligible()) || (payment != null && payment.getNcc() != null && !payment.getNcc().isEmpty())) {
                }
                internationalBankSubLayout.setVisibility(View.VISIBLE);
            } else {
                internationalBankSubLayout.setVisibility(View.GONE);
            }
            if (isEligible()) {
                contactNumberLayout.setVisibility(View.VISIBLE);
            } else {
                contactNumberLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the withdraw methods that the app holds for the current account and compares each
     * method id against 11, 12 and 15.
     */
    private boolean isEligible() {
        ArrayList<WithdrawMethod> methods = getApp().getWithdrawMethods(account);
        if (methods != null) {
            for (WithdrawMethod method : methods) {
                if (method.getWithdrawMethodId() == 11 || method.getWithdrawMethodId() == 12 || method.getWithdrawMethodId() == 15) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the identifier options from the selected country's setup group value. Each combined
     * group value adds its two or three single options in a fixed order, and a single-option group
     * value adds just that one. The first option is then selected and the boxes are reconfigured.
     */
    private void buildPaymentOptions() {
        paymentOptions = new ArrayList<StatusCode>();
        if (selectedBank != null) {

            if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_IBANAndBIC.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_BICAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_NCCAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC_BICAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC_NCCAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.BICAndAccountNumber_NCCAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_IBANAndBIC_BICAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_IBANAndBIC_NCCAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber_BICAndAccountNumber_NCCAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC_BICAndAccountNumber_NCCAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.IBANAndBIC.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.IBANAndBIC.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_IBAN_AND_BIC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.SortCodeAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.BICAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_AND_ACC)));
            } else if (selectedBank.getBankAccountSetupGroupValue() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
                paymentOptions.add(new StatusCode(AccountIdentifierType.NCCAndAccountNumber.getFlags(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_AND_ACC)));
            }
        }
        // When no group value matches, the list stays empty and selectedOption keeps its previous
        // value, so the boxes are neither cleared nor reconfigured.
        if (paymentOptions != null && paymentOptions.size() > 0) {
            selectedOption = paymentOptions.get(0);
            configureInputs();
        }

    }

    /**
     * Sets the input type, length limit, character filter and hint of the two boxes for the
     * current option, shows the option's label, and clears both boxes. Account numbers allow up to
     * 35 digits and IBANs up to 35 characters. Sort codes allow 8, BICs 11 and NCCs 12.
     */
    private void configureInputs() {
        optionInput.setText(selectedOption.getMessage());
        if (selectedOption.getCode() == AccountIdentifierType.SortCodeAndAccountNumber.getFlags()) {
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // The length filter is placed before the content filter in the array, so any text is
            // cut to the limit as well as passing the character check. For example, pasting 40
            // digits keeps only 35.
            item1Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(35), new DigitsInputFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            item2Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(8), new SortCodeFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_SORT_CODE));
        } else if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags()) {
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            item1Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(35), new IbanFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_IBAN_NUMBER));
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            item2Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), new AlphanumericInputFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
        } else if (selectedOption.getCode() == AccountIdentifierType.BICAndAccountNumber.getFlags()) {
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            item1Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(35), new DigitsInputFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            item2Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), new AlphanumericInputFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
        } else if (selectedOption.getCode() == AccountIdentifierType.NCCAndAccountNumber.getFlags()) {
            item1Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            item1Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(35), new DigitsInputFilter()});
            item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ACCOUNT_NUMBER));
            item2Layout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            item2Layout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), new NccCodeFilter()});
            item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
        }
        // Clearing both boxes stops values typed for the previous option, such as an IBAN, from
        // being read under the new option's rules.
        item1Layout.getEditText().setText("");
        item2Layout.getEditText().setText("");
        // Looks up the bank details once an IBAN has been entered
        item1Layout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Runs only when item1 loses focus. The option is checked when the event fires
                // rather than when the listener is set, and an empty box triggers no lookup.
                if (!hasFocus) {
                    if (selectedOption.getCode() == AccountIdentifierType.IBANAndBIC.getFlags()) {
                        if (!item1Layout.getEditText().getText().toString().isEmpty()) {
                            fetchRecipientDetails(item1Layout.getEditText().getText().toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * Must be called before the view is built, because initViews, loadBanks and updateVisibility
     * all branch on this value.
     */
    public void setPaymentType(int type) {
        paymentType = type;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        helpTextView = (TextView) view.findViewById(R.id.txt_help_top);
        helpTextView.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        // A missing account closes the fragment and ends setup here, because the following lines
        // read the account's currency code, so setSelectedAccount must come before the view is created.
        if (account == null) {
            getApp().closeFragment(this);
            return;
        }

        backButton = (Button) view.findViewById(R.id.payment_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        nextButton = (Button) view.findViewById(R.id.payment_btnNext);
        nextButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        nextButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_NEXT));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        internationalBankLayout = (LinearLayout) view.findViewById(R.id.payment_lnr_InternationalBank);
        internationalBankSubLayout = (LinearLayout) view.findViewById(R.id.payment_lnr_InternationalBankSub);
        internationalBankLayout.setVisibility(View.VISIBLE);
        // The currency symbol is inserted into the amount hint, and onFocusChange derives it again
        // when it restores that hint.
        String amountPrefix = CurrencyFormatter.getCurrencySymbol(account.getCurrencyCode());

        bankNameLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtBankName);
        bankNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_NAME));
        bankNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        // The text boxes report focus changes to this fragment's onFocusChange, which swaps each
        // hint between its placeholder and its label.
        bankNameLayout.getEditText().setOnFocusChangeListener(this);

        countryLabel = (TextView) view.findViewById(R.id.payment_in_lblCountry);
        countryLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        countryLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        countryLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REP_COUNTRY));

        countryInput = (AppCompatEditText) view.findViewById(R.id.payment_in_txtCountry);
        countryInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        countryInput.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_REP_COUNTRY));
        countryInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        // The country box cannot take focus, so it works only as a button that opens the country
        // list in onClick.
        countryInput.setFocusable(false);
        countryInput.setOnClickListener(this);

        bankAddressLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtBankAddress);
        bankAddressLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankAddressLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        bankAddressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_ADDRESS));
        bankAddressLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        bankAddressLayout.getEditText().setOnFocusChangeListener(this);

        recipientNameLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtRecipientName);
        recipientNameLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientNameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME));
        recipientNameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        recipientNameLayout.getEditText().setOnFocusChangeListener(this);

        optionLabel = (TextView) view.findViewById(R.id.payment_in_lblOption);
        optionLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        optionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        optionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        optionLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SELECT_REP_DETAIL));

        optionInput = (AppCompatEditText) view.findViewById(R.id.payment_in_txtOption);
        optionInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        optionInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        optionInput.setFocusable(false);
        // The option box also acts as a button. onClick opens its list only once paymentOptions
        // has entries.
        optionInput.setOnClickListener(this);


        item1Layout = (TextInputLayout) view.findViewById(R.id.payment_in_txtItem1);
        item1Layout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item1Layout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        // These first hints are placeholders. configureInputs or setupField replace them once an
        // option or saved identifiers are known.
        item1Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BIC_CODE));
        item1Layout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        // configureInputs later replaces this listener with its IBAN lookup listener, since a view
        // holds one focus listener at a time.
        item1Layout.getEditText().setOnFocusChangeListener(this);


        item2Layout = (TextInputLayout) view.findViewById(R.id.payment_in_txtItem2);
        item2Layout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item2Layout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item2Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
        item2Layout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        item2Layout.getEditText().setOnFocusChangeListener(this);

        item3Layout = (TextInputLayout) view.findViewById(R.id.payment_in_txtItem3);
        item3Layout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item3Layout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        item3Layout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_NCC_CODE));
        item3Layout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        item3Layout.getEditText().setOnFocusChangeListener(this);

        recipientEmailLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtRecipientEmail);
        recipientEmailLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientEmailLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        recipientEmailLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_EMAIL));
        recipientEmailLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        recipientEmailLayout.getEditText().setOnFocusChangeListener(this);

        addressLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtAddress);
        addressLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        addressLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        addressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ADDRESS));
        addressLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        addressLayout.getEditText().setOnFocusChangeListener(this);

        paymentRefLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtPaymentRef);
        paymentRefLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        paymentRefLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        // The reference hint depends on eligibility, and onFocusChange repeats the same choice
        // when the field loses focus.
        if (isEligible()) {
            paymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE));
        } else {
            paymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BUILDING_SOC_REF));
        }
        paymentRefLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        paymentRefLayout.getEditText().setOnFocusChangeListener(this);

        newPaymentRefLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtNewPaymentRef);
        newPaymentRefLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        newPaymentRefLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        newPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_REFERENCE));
        newPaymentRefLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        newPaymentRefLayout.getEditText().setOnFocusChangeListener(this);

        amountLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtAmount);
        amountLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountLayout.setHint(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, amountPrefix));
        amountLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        // AmountTextWatcher is attached to the amount box, and onFocusChange reformats the box
        // again when it loses focus.
        amountLayout.getEditText().addTextChangedListener(new AmountTextWatcher(amountLayout.getEditText()));
        amountLayout.getEditText().setOnFocusChangeListener(this);

        contactNumberLayout = (TextInputLayout) view.findViewById(R.id.payment_in_txtContactNumber);
        contactNumberLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        contactNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        contactNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_DAYTIME_CONTACT_NO));
        contactNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_DAYTIME_CONTACT_NO));
        contactNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));

        paymentRefNoteView = (TextView) view.findViewById(R.id.payment_in_lblPaymentRefNote);
        paymentRefNoteView.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        paymentRefNoteView.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REFERENCE_WILL_APPEAR));
        paymentRefNoteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.bottom_note_text_size));
        paymentRefNoteView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        paymentNoteView = (TextView) view.findViewById(R.id.payment_in_lblPaymentNote);
        paymentNoteView.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        paymentNoteView.setText("");
        paymentNoteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.bottom_note_text_size));
        paymentNoteView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // A missing payment, or one without a positive transfer location id, counts as a new
        // recipient. For International payments a new recipient starts at the bank name and a
        // saved one starts at the amount. The help text is shown only for new recipients.
        if (payment == null || (payment != null && payment.getTransferLocationId() <= 0)) {
            showFields = true;
            if (paymentType == AppConstants.BankRegion.International.getCode()) {
                helpTextView.setText(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_LBL_ADD_NEW_RECIPIENT, ResourceHelper.getString(getResources(), R.string.PAYMENTS_TITLE_INTERNATIONAL_ACCOUNT)));
                bankNameLayout.getEditText().requestFocus();
            }
            helpTextView.setVisibility(View.VISIBLE);
        } else {
            if (paymentType == AppConstants.BankRegion.International.getCode()) {
                amountLayout.getEditText().requestFocus();
            }
            helpTextView.setVisibility(View.GONE);
        }

        // Only new recipients can edit the email address.
        if (showFields) {
            recipientEmailLayout.getEditText().setEnabled(true);
        } else {
            recipientEmailLayout.getEditText().setEnabled(false);
        }
        updateVisibility();
        loadBanks();
        updateHints();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void setSelectedAccount(AccountInfo selectedAccount) {
        account = selectedAccount;
    }

    /**
     * Supplies a saved or partly filled payment. A positive transfer location id in it switches
     * the screen to saved-recipient mode.
     */
    public void setPayment(TransferAccount transferAccount) {
        payment = transferAccount;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            // Virtual card accounts go back through app navigation, and all other account types
            // just close this fragment.
            if (account.getUserAccountType() == CardType.Virtual.getCode()) {
                getApp().navigateHome();
            } else {
                getApp().closeFragment(this);
            }
        } else if (v.equals(countryInput)) {
            // Lists country names in bankList order, so the index chosen in the dialog is also the
            // index into bankList. bankList must already be loaded before the picker opens.
            final ArrayList<String> items = new ArrayList<String>();
            for (int i = 0; i < bankList.size(); i++) {
                CountryInfo country = (CountryInfo) bankList.get(i);
                items.add(country.getCountryName());
            }

            String title = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REP_COUNTRY);
            AppUtils.showListDialog(getApp().getHomeActivity(), title, items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Choosing a country updates visibility first, so the identifier section
                    // appears, and then rebuilds the options. That selects the first option and
                    // clears both identifier boxes.
                    selectedBank = (CountryInfo) bankList.get(item);
                    countryInput.setText(selectedBank.getCountryName());
                    updateVisibility();
                    buildPaymentOptions();
                }
            });

        } else if (v.equals(nextButton)) {
            // Set only when a new-recipient form is complete, or for non-International types. It
            // decides whether the payment is sent on.
            boolean proceed = false;
            // A saved recipient needs only a valid amount. The references, amount and contact
            // number are copied, and the payment goes straight to the next screen without server
            // validation.
            if (payment != null && payment.getTransferLocationId() > 0) {
                if (paymentType == AppConstants.BankRegion.International.getCode()) {
                    if (onSelectionStarted() == false) {
                        return;
                    }
                    payment.setBuildingSocietyReference(paymentRefLayout.getEditText().getText().toString());
                    // The transfer location id is positive on this path, so the new reference box
                    // text always becomes the payment reference here.
                    payment.setReference(payment.getTransferLocationId() > 0 ? newPaymentRefLayout.getEditText().getText().toString() : "");
                    // Stored in minor units. For example, an entered 12.50 is saved as 1250.0.
                    payment.setAmount(Double.valueOf(AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100.0));
                    payment.setRecipientName(contactNumberLayout.getEditText().getText().toString());
                }
                applyMenuTarget();
            } else {
                if (paymentType == AppConstants.BankRegion.International.getCode()) {
                    // If the country has not been chosen, the picker opens instead of showing an
                    // error, and nothing else is checked on this tap.
                    if (countryInput.getVisibility() == View.VISIBLE && (countryInput.getText().toString() == null || countryInput.getText().toString().isEmpty())) {
                        countryInput.performClick();
                    } else {
                        // The checks run in screen order and stop at the first failure: bank name,
                        // recipient name, email, identifier boxes, address, and then the amount.
                        if (bankNameLayout.getEditText().getText().toString() == null || bankNameLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_BANK_NAME));
                            bankNameLayout.requestFocus();
                        } else if (recipientNameLayout.getEditText().getText().toString() == null || recipientNameLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_NAME));
                            recipientNameLayout.requestFocus();
                        } else if (!recipientEmailLayout.getEditText().getText().toString().isEmpty() && !AppUtils.isValidEmail(recipientEmailLayout.getEditText().getText().toString())) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_EMAIL));
                            recipientEmailLayout.requestFocus();
                        } else if (!validateAccountFields()) {
                        } else if (addressLayout.getEditText().getText().toString() == null || addressLayout.getEditText().getText().toString().isEmpty()) {
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_ADDRESS));
                            addressLayout.requestFocus();
                        } else {
                            // The amount is checked last, and the payment is created or updated
                            // only when it passes.
                            if (onSelectionStarted() == true) {
                                if (payment == null) {
                                    // A new recipient's payment is created only here, after every
                                    // field has passed.
                                    payment = new TransferAccount();
                                }
                                payment.setFriendlyName(recipientNameLayout.getEditText().getText().toString());
                                // The recipient name fills both the friendly name and the
                                // beneficiary name.
                                payment.setAccountHolderName(recipientNameLayout.getEditText().getText().toString());
                                payment.setRecipientEmailAddress(recipientEmailLayout.getEditText().getText().toString());
                                payment.setAmount(Double.valueOf(AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100.0));
                                payment.setBankName(bankNameLayout.getEditText().getText().toString());
                                payment.setBankAddress(bankAddressLayout.getEditText().getText().toString());
                                // The withdrawal type is set to the chosen country's code, or an
                                // empty string when no country was picked because the picker was
                                // hidden.
                                payment.setWithdrawalType(selectedBank != null ? selectedBank.getCountryCode() : "");
                                payment.setAccountHolderAddress(addressLayout.getEditText().getText().toString());
                                payment.setBuildingSocietyReference(paymentRefLayout.getEditText().getText().toString());
                                // Copies the identifier boxes using the current option's mapping,
                                // so selectedOption must be set by this point.
                                populatePaymentFields();
                                // A payment on this path has no positive transfer location id, so
                                // the reference is blank unless one was set on the new object.
                                payment.setReference(payment.getTransferLocationId() > 0 ? newPaymentRefLayout.getEditText().getText().toString() : "");
                                payment.setBankAccountTypeId(paymentType);
                                payment.setRecipientName(contactNumberLayout.getEditText().getText().toString());
                                proceed = true;
                            }
                        }
                    }
                } else {
                    // Non-International types need no form checks here and are sent on at once.
                    proceed = true;
                }
                if (proceed) {
                    // Every type except None is validated on the server first, and only an
                    // accepted result moves on to the next screen. Type None moves on directly.
                    if (paymentType != AppConstants.BankRegion.None.getCode()) {
                        submitPayment();
                    } else {
                        applyMenuTarget();
                    }
                }
            }
        } else if (v.equals(optionInput) && paymentOptions != null && paymentOptions.size() > 0) {
            final ArrayList<String> items = new ArrayList<String>();
            for (int i = 0; i < paymentOptions.size(); i++) {
                items.add(paymentOptions.get(i).getMessage());
            }
            String title = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_SELECT_REP_DETAIL);
            AppUtils.showListDialog(getApp().getHomeActivity(), title, items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String selectedValue = items.get(item).toString();
                    // Selecting an option reconfigures the boxes and clears both values, even when
                    // the same option is chosen again.
                    selectedOption = paymentOptions.get(item);
                    configureInputs();
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_international_payment_edit_detail, container, false);
        return rootView;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        String amountPrefix = CurrencyFormatter.getCurrencySymbol(account.getCurrencyCode());
        boolean hasNoFocus = !b;
        if (view.equals(amountLayout.getEditText())) {
            if (hasNoFocus && amountLayout.getEditText().getText().toString().isEmpty()) {
                amountLayout.setHint(ResourceHelper.getFormattedString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_AMOUNT, amountPrefix));
            } else {
                amountLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
            }
            if (hasNoFocus && !amountLayout.getEditText().getText().toString().isEmpty()) {
                // Uses the same minor-unit int limit as onSelectionStarted. A blurred amount is
                // either cleared when it overflows or rewritten in formatted form, but
                // non-positive values are left for the next button to reject.
                if ((AppUtils.parseAmount(amountLayout.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                    amountLayout.getEditText().setText("");
                } else {
                    amountLayout.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountLayout.getEditText().getText().toString())));
                }
            }
        } else if (view.equals(bankNameLayout.getEditText())) {
            if (hasNoFocus && bankNameLayout.getEditText().getText().toString().isEmpty()) {
                bankNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_NAME));
            } else {
                bankNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BANK_NAME));
            }
        } else if (view.equals(recipientNameLayout.getEditText())) {
            if (hasNoFocus && recipientNameLayout.getEditText().getText().toString().isEmpty()) {
                recipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_RECIPIENT_NAME));
            } else {
                recipientNameLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
            }
        } else if (view.equals(addressLayout.getEditText())) {
            if (hasNoFocus && addressLayout.getEditText().getText().toString().isEmpty()) {
                addressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_ADDRESS));
            } else {
                addressLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_ADDRESS));
            }
        } else if (view.equals(paymentRefLayout.getEditText())) {
            // When eligible, the reference field uses the same label whether or not it is empty.
            // Otherwise it switches between the building society placeholder and label like the
            // other fields.
            if (hasNoFocus && paymentRefLayout.getEditText().getText().toString().isEmpty()) {
                if (isEligible()) {
                    paymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE));
                } else {
                    paymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BUILDING_SOC_REF));
                }
            } else {
                if (isEligible()) {
                    paymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE));
                } else {
                    paymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF));
                }
            }
        } else if (view.equals(newPaymentRefLayout.getEditText())) {
            if (hasNoFocus && newPaymentRefLayout.getEditText().getText().toString().isEmpty()) {
                newPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_PAYMENT_REFERENCE));
            } else {
                newPaymentRefLayout.setHint(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF));
            }
        }

    }

}
