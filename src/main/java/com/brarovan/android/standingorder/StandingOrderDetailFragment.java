/*
 * Shows a read-only summary of a standing order before it is saved, and runs the server calls that
 * save it. After onCreateView fills the frequency names and inflates the layout, setupView binds
 * the buttons. It then either draws the summary at once or first fetches the payee's transfer
 * details and draws them when they arrive. Confirm either saves the order directly or, when a
 * payee account was supplied, first registers the payee, copies the returned ids into the shared
 * standingOrder and then saves. If that save is refused, or passcode entry is cancelled with a
 * payee involved, the payee record is deleted again; every request is an AsyncTask that shows
 * progress when constructed.
 */
package com.brarovan.android.standingorder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountDetails;
import com.brarovan.android.MobileHelpers.DataInfo.AccountTransferInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.DataInfo.ThirdPartyPayee;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Registers itself as the click listener for both buttons, so onClick must tell them apart by
 * identity.
 */
public class StandingOrderDetailFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View rootView = null;
    TextView titleView = null;
    ScrollView detailsScroll = null;
    LinearLayout detailsLayout = null;
    LinearLayout bottomLayout = null;
    Button editButton = null;
    Button confirmButton = null;

    /**
     * The order being shown and submitted. LoadDetailsTask writes the payee ids it gets back onto
     * this same object before calling submitStandingOrder, which copies it, so that write must
     * come first.
     */
    private StandingOrder standingOrder = null;
    /**
     * Payee transfer details, set by the caller or from a lookup result in ReviewOrderTask or
     * ReviewBasicTask. The International and UK rendering paths and submitDetails dereference it
     * without a null check, so it must be set before those run.
     */
    private TransferAccount orderDetails = null;
    /**
     * Selects insert over update in SetupOrderTask and, in bindViews, whether to draw at once or
     * look up details first. setStandingOrder only ever sets it to true.
     */
    boolean isNewOrder = false;
    /**
     * True when a payee account was supplied. After a refused save or a cancelled passcode dialog
     * it triggers submitAmendment, which deletes the payee that LoadDetailsTask registered.
     */
    boolean updateOnCancel = false;

    /**
     * Frequency names indexed by the order's one-based frequency code minus one. They are filled
     * in onCreateView and must exist before applyMenuTarget reads them.
     */
    ArrayList<String> frequencies = null;
    /**
     * Payee friendly name returned by LoadDetailsTask for transfer type None. submitAmendment
     * sends it back when deleting that payee; it stays empty until the task succeeds.
     */
    String reference = "";
    /**
     * Transfer location id returned by LoadDetailsTask for transfer type None. submitAmendment
     * sends it as the third-party reference id; it stays 0 until that task succeeds.
     */
    int orderNumber = 0;

    /**
     * When non-null, confirm registers this payee before saving the order. It is also handed to
     * the edit screen as its navigation callback.
     */
    AccountDetails payeeAccount = null;
    /**
     * Forwarded to the edit screen as its envelope lock when the edit button is pressed.
     */
    private boolean readOnly = false;

    @Override
    protected void loadData() {

    }

    /**
     * Needs bindViews to have run first, because the buttons are null until they are looked up
     * there.
     */
    private void onSelectionStarted() {

        confirmButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

    }

    /**
     * Looks up and styles the views, then starts rendering. An order with isNewOrder set is drawn
     * straight from the data already held. Otherwise submitNewOrder fetches the payee details, and
     * the matching task draws the summary when its result arrives. setStandingOrder must have been
     * called, because both paths read standingOrder.
     */
    private void bindViews(View rootView) {
        detailsScroll = rootView.findViewById(R.id.so_scrDetails);
        detailsLayout = rootView.findViewById(R.id.so_lnrDetails);
        bottomLayout = rootView.findViewById(R.id.so_lnrBottomView);

        editButton = rootView.findViewById(R.id.so_btnEditDetails);
        editButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        editButton.setText(ResourceHelper.getString(getResources(), R.string.SO_BTN_AMEND_DETAILS));
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        confirmButton = rootView.findViewById(R.id.so_btnConfirm);
        confirmButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        confirmButton.setText(ResourceHelper.getString(getResources(), R.string.SO_BTN_CONFIRM));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        if(isNewOrder) {
            applyMenuTarget();
        } else {
            submitNewOrder();
        }

        // Only the dialog callbacks of SetupOrderTask read this flag, and those run well after
        // this point.
        updateOnCancel = payeeAccount != null;
    }

    /**
     * Rebuilds the summary: each row is a horizontal LinearLayout appended to detailsLayout.
     * Caption rows use AppUtils.getFont with false and value rows with true. Each section ends
     * with an empty row whose bottom_corner_dark_colored background acts as a divider. The order
     * is payee name, account identifiers, reference and amount, optional building society
     * reference, transfer method, frequency with first payment date, and end date.
     */
    private void applyMenuTarget() {

        // Clearing first means a repeated call replaces the rows instead of appending a second
        // copy.
        detailsLayout.removeAllViews();

        // One _2sdp margin is applied on all four sides of every row through mainParams.
        int marginBotom = (int) getResources().getDimension(R.dimen._2sdp);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainParams.setMargins(marginBotom,marginBotom, marginBotom, marginBotom);

        LinearLayout.LayoutParams firstColParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams valueColParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the caption column gets a right margin, which separates it from anything placed
        // beside it.
        firstColParam.setMargins(0, 0, (int) getResources().getDimension(R.dimen._5sdp), 0);

        // Header
        LinearLayout holderLayout = new LinearLayout(getContext());
        holderLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This holder row gets no children, so it adds only its margins above the caption.
        detailsLayout.addView(holderLayout, mainParams);

        LinearLayout subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = new TextView(getContext());
        label.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_CONFIRM_DETAILS) + ":");
        subLayout.addView(label, firstColParam);
        detailsLayout.addView(subLayout, mainParams);


        // Empty divider row below the header caption.
        subLayout = new LinearLayout(getContext());
        subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(subLayout, mainParams);

        String accountName = "";

        // International takes the friendly name as it is, without a null check on orderDetails.
        // None and UK fall back to the account holder name when the friendly name is empty. Any
        // other transfer type leaves the name empty.
        if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode()) {
            accountName = orderDetails.getFriendlyName();
        } else if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode() ||
                standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode()) {
            // The null checks let type None render without orderDetails, since ReviewBasicTask
            // draws even after a failed lookup. Example: friendly name "" and holder name "A"
            // gives "A"; friendly name "Savings" gives "Savings"; no details gives "".
            accountName = orderDetails != null && orderDetails.getFriendlyName().isEmpty() ? orderDetails.getAccountHolderName() : orderDetails != null ? orderDetails.getFriendlyName() : "";
        }

        // The order description is the last fallback. If it is also empty, the whole payee name
        // section is left out.
        if (accountName.isEmpty()) {
            accountName = standingOrder.getDescription();
        }

        if (!accountName.isEmpty()) {

            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAYEE_NAME));
            subLayout.addView(label, firstColParam);
            detailsLayout.addView(subLayout, mainParams);

            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            label.setText(accountName);
            subLayout.addView(label, valueColParam);
            detailsLayout.addView(subLayout, mainParams);

            subLayout = new LinearLayout(getContext());
            subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            detailsLayout.addView(subLayout, mainParams);
        }

        // The identifier section has three layouts. International lists up to two of its
        // identifiers. Type None, when the app does not require a sort code, shows only the
        // account number. UK, and None when a sort code is required, take the else branch with
        // sort code and account number side by side. Any other type value enters this branch but
        // matches neither inner case, so no identifier rows are drawn.
        if (standingOrder.getTransferType() != AppConstants.BankRegion.UK.getCode() &&
                (standingOrder.getTransferType() != AppConstants.BankRegion.None.getCode() || !getApp().isSortCodeRequired())) {

            if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode()) {
                // Zero width with weight 1.0, inside a row whose weight sum is 2, splits the row
                // into two equal columns.
                LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                subLayout = new LinearLayout(getContext());
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setWeightSum(2);
                label = new TextView(getContext());
                label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
                label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

                // Caption pass: the first two non-empty identifiers, in the order account number,
                // sort code, IBAN, BIC, NCC, fill the left and right columns. The first two checks
                // can reach at most 2, so only the later ones test filledFields <= 1. Example: no
                // account number, but sort code, IBAN and BIC all set, gives captions sort code
                // and IBAN, and BIC is skipped.
                int filledFields = 0;
                String fieldName = "";
                String fieldName1 = "";

                if (orderDetails.getBankAccountNumber() != null && !orderDetails.getBankAccountNumber().isEmpty()) {
                    fieldName = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_ACCOUNT_NUMBER);
                    filledFields++;
                }

                if (orderDetails.getSortCode() != null && !orderDetails.getSortCode().isEmpty()) {
                    if (filledFields == 0) {
                        fieldName = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_SORT_CODE);
                    } else {
                        fieldName1 = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_SORT_CODE);
                    }
                    filledFields++;
                }

                if (orderDetails.getIban() != null && !orderDetails.getIban().isEmpty() && filledFields <= 1) {
                    if (filledFields == 0) {
                        fieldName = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_IBAN_NUMBER);
                    } else {
                        fieldName1 = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_IBAN_NUMBER);
                    }
                    filledFields++;
                }

                if (orderDetails.getBic() != null && !orderDetails.getBic().isEmpty() && filledFields <= 1) {
                    if (filledFields == 0) {
                        fieldName = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_BIC_CODE);
                    } else {
                        fieldName1 = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_BIC_CODE);
                    }
                    filledFields++;
                }

                // NCC is the last candidate, so the counter is not advanced after it.
                if (orderDetails.getNcc() != null && !orderDetails.getNcc().isEmpty() && filledFields <= 1) {
                    if (filledFields == 0) {
                        fieldName = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_CODE);
                    } else {
                        fieldName1 = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_CODE);
                    }
                }

                // With fewer than two identifiers the unused column keeps an empty string, and
                // with none both columns are blank.
                label.setText(fieldName);
                subLayout.addView(label, subParams);
                label = new TextView(getContext());
                label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
                label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
                label.setText(fieldName1);
                subLayout.addView(label, subParams);
                detailsLayout.addView(subLayout, mainParams);

                subLayout = new LinearLayout(getContext());
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setWeightSum(2);
                label = new TextView(getContext());
                label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
                label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
                // Value pass repeats exactly the same selection, so each value lands under its
                // caption. The two passes must be kept in step when either is changed.
                filledFields = 0;
                fieldName = "";
                fieldName1 = "";

                if (orderDetails.getBankAccountNumber() != null && !orderDetails.getBankAccountNumber().isEmpty()) {
                    fieldName = orderDetails.getBankAccountNumber();
                    filledFields++;
                }

                if (orderDetails.getSortCode() != null && !orderDetails.getSortCode().isEmpty()) {
                    if (filledFields == 0) {
                        fieldName = orderDetails.getSortCode();
                        if (!fieldName.isEmpty()) {
                            // Masks the third and fourth characters: "112233" becomes "11**33".
                            // This assumes at least four characters, because substring(4) on a
                            // shorter string throws StringIndexOutOfBoundsException.
                            fieldName = fieldName.substring(0, 2) + "**" + fieldName.substring(4, fieldName.length());
                        }
                    } else {
                        fieldName1 = orderDetails.getSortCode();
                        if (!fieldName1.isEmpty()) {
                            fieldName1 = fieldName1.substring(0, 2) + "**" + fieldName1.substring(4, fieldName1.length());
                        }
                    }
                    filledFields++;
                }

                if (orderDetails.getIban() != null && !orderDetails.getIban().isEmpty() && filledFields <= 1) {
                    if (filledFields == 0) {
                        fieldName = orderDetails.getIban();
                    } else {
                        fieldName1 = orderDetails.getIban();
                    }
                    filledFields++;
                }

                if (orderDetails.getBic() != null && !orderDetails.getBic().isEmpty() && filledFields <= 1) {
                    if (filledFields == 0) {
                        fieldName = orderDetails.getBic();
                    } else {
                        fieldName1 = orderDetails.getBic();
                    }
                    filledFields++;
                }

                if (orderDetails.getNcc() != null && !orderDetails.getNcc().isEmpty() && filledFields <= 1) {
                    if (filledFields == 0) {
                        fieldName = orderDetails.getNcc();
                    } else {
                        fieldName1 = orderDetails.getNcc();
                    }
                }

                label.setText(fieldName);
                subLayout.addView(label, subParams);
                label = new TextView(getContext());
                label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
                label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
                label.setText(fieldName1);
                subLayout.addView(label, subParams);
                detailsLayout.addView(subLayout, mainParams);

                subLayout = new LinearLayout(getContext());
                subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                detailsLayout.addView(subLayout, mainParams);

            } else if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode()) {

                // A single cell with weight sum 1 takes the full row width.
                LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                subLayout = new LinearLayout(getContext());
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setWeightSum(1);
                label = new TextView(getContext());
                label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
                label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
                String cFormat = ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_ACCOUNT_NUMBER);
                label.setText(cFormat);
                subLayout.addView(label, subParams);
                detailsLayout.addView(subLayout, mainParams);

                subLayout = new LinearLayout(getContext());
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setWeightSum(1);
                label = new TextView(getContext());
                label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
                label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
                // Uses the order's own target account number rather than orderDetails, formatted
                // by AppUtils.padWithZeros with a width of 8.
                cFormat = AppUtils.padWithZeros(8, standingOrder.getToAccountNumber());
                label.setText(cFormat);
                subLayout.addView(label, subParams);
                detailsLayout.addView(subLayout, mainParams);

                subLayout = new LinearLayout(getContext());
                subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                detailsLayout.addView(subLayout, mainParams);
            }
        } else {

            // Reached for UK, and for None when the app requires a sort code. The left column
            // holds the sort code and the right column the account number.
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setWeightSum(2);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            label.setText(standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode() ?
                    ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_IBAN_NUMBER) :
                    ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_SORT_CODE));
            subLayout.addView(label, subParams);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            label.setText(standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode() ?
                    ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_BIC_CODE) :
                    ResourceHelper.getString(getResources(), R.string.SO_LBL_THEIR_ACCOUNT_NUMBER));
            subLayout.addView(label, subParams);
            detailsLayout.addView(subLayout, mainParams);

            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setWeightSum(2);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

            // UK values come from orderDetails, while type None values come from standingOrder
            // itself, so None still renders when no details were loaded. Both sort codes are
            // masked the same way, for example "112233" to "11**33", and need at least four
            // characters.
            String fieldValue;
            if (standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode()) {
                fieldValue = orderDetails.getIban();
            } else if (standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode()) {
                fieldValue = orderDetails.getSortCode();
                if (!fieldValue.isEmpty()) {
                    fieldValue = fieldValue.substring(0, 2) + "**" + fieldValue.substring(4, fieldValue.length());
                }
            } else {
                fieldValue = standingOrder.getToSortCode();
                if (!fieldValue.isEmpty()) {
                    fieldValue = fieldValue.substring(0, 2) + "**" + fieldValue.substring(4, fieldValue.length());
                }
            }

            label.setText(fieldValue);
            subLayout.addView(label, subParams);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            // Right column: for UK the account number from orderDetails, for None the target
            // account number from standingOrder passed through padWithZeros with width 8.
            label.setText(standingOrder.getTransferType() == AppConstants.BankRegion.International.getCode() ? orderDetails.getBic() :
                    standingOrder.getTransferType() == AppConstants.BankRegion.UK.getCode() ? orderDetails.getBankAccountNumber() :
                            AppUtils.padWithZeros(8, standingOrder.getToAccountNumber()));
            subLayout.addView(label, subParams);
            detailsLayout.addView(subLayout, mainParams);

            subLayout = new LinearLayout(getContext());
            subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            detailsLayout.addView(subLayout, mainParams);
        }

        // Reference on the left and amount on the right, as a two-column caption row followed by a
        // value row.
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(2);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAYMENT_REFERENCE));
        subLayout.addView(label, subParams);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAYMENT_AMOUNT));
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(2);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The reference shown is the order's building society reference field.
        label.setText(standingOrder.getBuildingSocietyReference());
        subLayout.addView(label, subParams);

        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // A full-balance transfer shows a fixed label instead of an amount. Otherwise the amount
        // is formatted with the selected account's currency code, so selectedAccount must be set.
        String amount = standingOrder.isFullBalanceTransfer() ?
                ResourceHelper.getString(getResources(), R.string.SO_LBL_FULL_BALANCE) :
                CurrencyFormatter.formatAmount(standingOrder.getAmount(), selectedAccount.getCurrencyCode());
        label.setText(amount);
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);

        subLayout = new LinearLayout(getContext());
        subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(subLayout, mainParams);

        // Shown only when a bank detail record is linked, meaning the id is positive; zero or a
        // negative id skips the section.
        if (standingOrder.getBankDetailId() > 0) {
            subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setWeightSum(1);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            label.setText(ResourceHelper.getString(getResources(), R.string.SO_HNT_BUILDING_SOCIETY_REF));
            subLayout.addView(label, subParams);
            detailsLayout.addView(subLayout, mainParams);

            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setWeightSum(1);
            label = new TextView(getContext());
            label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            label.setText(standingOrder.getBankBuildingSocietyReference());
            subLayout.addView(label, subParams);
            detailsLayout.addView(subLayout, mainParams);

            subLayout = new LinearLayout(getContext());
            subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            detailsLayout.addView(subLayout, mainParams);
        }

        // Single-column section showing the order's transfer method name.
        subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(1);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_TRANSFER_METHOD));
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(1);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(standingOrder.getTransferMethodName());
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);

        subLayout = new LinearLayout(getContext());
        subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(subLayout, mainParams);

        subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(2);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_FREQUENCY));
        subLayout.addView(label, subParams);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_FIRST_PAYMENT_DATE));
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(2);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The frequency code is one-based: 1 shows "Daily", 3 "Monthly" and 8 "Quarterly". A code
        // of 0 or above 8 falls outside the list and throws IndexOutOfBoundsException.
        label.setText(frequencies.get(standingOrder.getFrequency() - 1));
        subLayout.addView(label, subParams);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The first payment date is the order's start date, written as day/month/year.
        label.setText(AppUtils.formatDate(standingOrder.getStartDate(), "dd/MM/yyyy"));
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);

        subLayout = new LinearLayout(getContext());
        subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(subLayout, mainParams);

        subParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(1);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_PAYMENTS_TO_FINISH));
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setWeightSum(1);
        label = new TextView(getContext());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // An end date is shown only when it is present, strictly between AppUtils' min and max
        // dates, and not on the same calendar day as the min date. Comparing the dd-MMM-yyyy
        // strings also catches a min-date day with a later time. Otherwise the order reads as
        // running until further notice; submitStandingOrder uses the same test.
        String text = standingOrder.getEndDate() != null && standingOrder.getEndDate().compareTo(AppUtils.getMinDate()) > 0 && standingOrder.getEndDate().compareTo(AppUtils.getMaxDate()) < 0 && !AppUtils.formatDate(standingOrder.getEndDate(), "dd-MMM-yyyy").equals(AppUtils.formatDate(AppUtils.getMinDate(), "dd-MMM-yyyy")) ?
                AppUtils.formatDate(standingOrder.getEndDate(), "dd/MM/yyyy") : ResourceHelper.getString(getResources(), R.string.SO_RD_UNTIL_FURTHER_NOTICE);
        label.setText(text);
        subLayout.addView(label, subParams);
        detailsLayout.addView(subLayout, mainParams);
        subLayout = new LinearLayout(getContext());
        subLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(subLayout, mainParams);

    }

    /**
     * Looks up the payee's bank transfer details for orders whose type is not None, then draws the
     * summary. The constructor runs on the calling thread, so progress appears before the
     * background request starts.
     */
    private class ReviewOrderTask extends AsyncTask<AccountTransferInfo, Void, ApiResult> {

        BankingRequests api;

        ReviewOrderTask(BankingRequests request) {
            getApp().showProgress(getApp().getHomeActivity());
            api = request;
        }

        /**
         * Runs on the background thread and uses only the first argument. A JSONException goes to
         * the app's handler and the result stays null, which handleResponse passes over apart from
         * hiding progress.
         */
        protected ApiResult requestReview(AccountTransferInfo... standingOrder) {

            ApiResult loadResult = null;
            try {
                loadResult = this.api.findTransferLocationByBankDetail(standingOrder[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return loadResult;
        }

        /**
         * Runs on the main thread. A success with an empty code stores the response as
         * orderDetails, and a non-empty code is shown as a message. A failure whose message equals
         * the session-ended code, as a string, ends the session.
         */
        protected void handleResponse(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getResponse() != null) {
                        setOrderDetails((TransferAccount) result.getResponse());
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }

            // Drawing is skipped while no details are held, because the International and UK
            // layouts dereference orderDetails.
            if (orderDetails != null) {
                applyMenuTarget();
            }

            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(AccountTransferInfo... standingOrder) {
            return requestReview(standingOrder);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }
    }

    /**
     * Type None counterpart of ReviewOrderTask, which looks up the transfer location by target
     * account and sort codes.
     */
    private class ReviewBasicTask extends AsyncTask<ThirdPartyPayee, Void, ApiResult> {

        BankingRequests api;

        ReviewBasicTask(BankingRequests request) {
            getApp().showProgress(getApp().getHomeActivity());
            api = request;
        }

        protected ApiResult requestReview(ThirdPartyPayee... standingOrder) {

            ApiResult loadResult = null;
            try {
                loadResult = this.api.getTransferLocationByToAccount(standingOrder[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return loadResult;
        }

        protected void handleResponse(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getResponse() != null) {
                        setOrderDetails((TransferAccount) result.getResponse());
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }

            // Draws even when the lookup failed, since every type None path in applyMenuTarget
            // reads orderDetails only behind a null check or not at all.
            applyMenuTarget();

            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(ThirdPartyPayee... standingOrder) {
            return requestReview(standingOrder);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }
    }

    /**
     * Saves the order. When the server demands a passcode, this task itself becomes the OtpDialog
     * result listener, and onResult finishes the flow.
     */
    private class SetupOrderTask extends AsyncTask<StandingOrder, Void, ApiResult> implements OtpDialog.OtpResultListener {

        BankingRequests api;

        SetupOrderTask(BankingRequests request) {
            getApp().showProgress(getApp().getHomeActivity());
            api = request;
        }

        /**
         * Inserts when setStandingOrder saw a reference id of 0 or less, and updates otherwise.
         */
        protected ApiResult requestSetup(StandingOrder... standingOrder) {

            ApiResult loadResult = null;
            try {
                loadResult = isNewOrder ? this.api.insertStandingOrder(standingOrder[0]) : this.api.updateStandingOrder(standingOrder[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return loadResult;
        }

        protected void handleResponse(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    // A success whose index equals scaRequiredCode and carries a ScaInfo response
                    // still needs a passcode. Any other success with an empty code is already
                    // complete.
                    if (result.getIndex() == BankingRequests.scaRequiredCode && result.getResponse() != null) {
                        showOtpDialog(this, (ScaInfo) result.getResponse(), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the passcode leaves the order unsaved, so a payee
                                // registered just for it is removed through submitAmendment.
                                if (updateOnCancel) {
                                    submitAmendment();
                                }
                            }
                        });
                    } else {
                        AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.SO_LBL_SO_SETUP_DONE), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the user acknowledges, the list screen opens for the same
                                // selected account with this fragment's arguments.
                                StandingOrderListFragment listFragment = new StandingOrderListFragment();
                                listFragment.setArguments(buildArguments());
                                listFragment.setSelectedAccount(selectedAccount);
                                getApp().showFragment(listFragment);
                            }
                        });
                    }
                } else {
                    // The server refused the order: its code is shown, and on acknowledgement a
                    // freshly registered payee is removed.
                    if (!result.getCode().isEmpty()) {
                        AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", result.getCode(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (updateOnCancel) {
                                    submitAmendment();
                                }
                            }
                        });

                    }
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }

            // Also closes the indicator that LoadDetailsTask leaves up when it chains into this
            // task.
            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(StandingOrder... standingOrder) {
            return requestSetup(standingOrder);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }

        /**
         * Called once the passcode is accepted. It shows the same completion dialog and list
         * navigation as a save that needed no passcode.
         */
        @Override
        public void onResult(String reference) {
            AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.SO_LBL_SO_SETUP_DONE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StandingOrderListFragment listFragment = new StandingOrderListFragment();
                    listFragment.setArguments(buildArguments());
                    listFragment.setSelectedAccount(selectedAccount);
                    getApp().showFragment(listFragment);
                }
            });
        }
    }

    /**
     * Deletes the bank payee record described by the AccountTransferInfo from submitAmendment.
     * Only a non-empty code or session expiry is reported; a clean success shows nothing.
     */
    private class UpdateOrderTask extends AsyncTask<AccountTransferInfo, Void, ApiResult> {

        BankingRequests api;

        UpdateOrderTask(BankingRequests request) {
            getApp().showProgress(getApp().getHomeActivity());
            api = request;
        }

        protected ApiResult requestUpdate(AccountTransferInfo... standingOrder) {

            ApiResult loadResult = null;
            try {
                // Sends only the first argument, as in the other tasks.
                loadResult = this.api.deleteBankAccount(standingOrder[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return loadResult;
        }

        protected void handleResponse(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (!result.getCode().isEmpty()) {
                    if (!result.getCode().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }

            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(AccountTransferInfo... standingOrder) {
            return requestUpdate(standingOrder);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }
    }

    /**
     * Type None counterpart of UpdateOrderTask, which deletes the third-party account instead of
     * the bank account.
     */
    private class SimpleUpdateTask extends AsyncTask<ThirdPartyPayee, Void, ApiResult> {

        BankingRequests api;

        SimpleUpdateTask(BankingRequests request) {
            getApp().showProgress(getApp().getHomeActivity());
            api = request;
        }

        protected ApiResult requestUpdate(ThirdPartyPayee... standingOrder) {

            ApiResult loadResult = null;
            try {
                loadResult = this.api.deleteThirdPartyAccount(standingOrder[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return loadResult;
        }

        protected void handleResponse(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (!result.getCode().isEmpty()) {
                    if (!result.getCode().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }

            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(ThirdPartyPayee... standingOrder) {
            return requestUpdate(standingOrder);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }
    }

    /**
     * Starts the detail lookup for an order not flagged as new. Type None sends a ThirdPartyPayee
     * keyed by target account and both sort codes to ReviewBasicTask. Every other type sends an
     * AccountTransferInfo keyed by the bank detail id to ReviewOrderTask. A null api does nothing.
     */
    private void submitNewOrder() {

        try {

            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {

                if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode()) {
                    ThirdPartyPayee basicOrder = new ThirdPartyPayee();
                    basicOrder.setAccountNumber(standingOrder.getAccountNumber());
                    basicOrder.setCardHolderId(standingOrder.getCardHolderId());
                    basicOrder.setToAccountNumber(standingOrder.getToAccountNumber());
                    basicOrder.setSchemeCode(standingOrder.getSchemeCode());
                    basicOrder.setFromSortCode(standingOrder.getFromSortCode());
                    basicOrder.setToSortCode(standingOrder.getToSortCode());

                    new ReviewBasicTask(api).execute(basicOrder);
                } else {
                    AccountTransferInfo order = new AccountTransferInfo();
                    order.setAccountNumber(standingOrder.getAccountNumber());
                    order.setBankReferenceId(standingOrder.getBankDetailId());
                    order.setCardHolderId(standingOrder.getCardHolderId());
                    order.setSchemeCode(standingOrder.getSchemeCode());
                    order.setSortCode(standingOrder.getFromSortCode());
                    new ReviewOrderTask(api).execute(order);
                }
            }

        } catch (ServiceException ex) {
            // A ServiceException is shown as a message and a SessionException ends the session; in
            // both cases no task was started.
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException sex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Copies the held order field by field into a new StandingOrder and sends it through
     * SetupOrderTask. It is called either directly from confirm or after LoadDetailsTask has
     * filled in the payee ids.
     */
    private void submitStandingOrder() {

        try {

            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {

                StandingOrder order = new StandingOrder();
                order.setAccountNumber(standingOrder.getAccountNumber());
                order.setCardHolderId(standingOrder.getCardHolderId());
                order.setStandingOrderReferenceId(standingOrder.getStandingOrderReferenceId());
                order.setAccountId(standingOrder.getAccountId());
                order.setDescription(standingOrder.getDescription());
                order.setAmount(standingOrder.getAmount());
                order.setFullBalanceTransfer(standingOrder.isFullBalanceTransfer());
                order.setStandingOrderActive(standingOrder.isStandingOrderActive());
                order.setTransferMethodId(standingOrder.getTransferMethodId());
                order.setEnvelopeReferenceId(standingOrder.getEnvelopeReferenceId());
                order.setEnvelopeName(standingOrder.getEnvelopeName());
                order.setToAccountNumber(standingOrder.getToAccountNumber());
                order.setFrequency(standingOrder.getFrequency());
                order.setStartDate(standingOrder.getStartDate());

                // An end date outside the accepted range is left unset on the copy, matching the
                // until further notice shown in the summary.
                if (standingOrder.getEndDate() != null && standingOrder.getEndDate().compareTo(AppUtils.getMinDate()) > 0 && standingOrder.getEndDate().compareTo(AppUtils.getMaxDate()) < 0 &&
                        !AppUtils.formatDate(standingOrder.getEndDate(), "dd-MMM-yyyy").equals(AppUtils.formatDate(AppUtils.getMinDate(), "dd-MMM-yyyy"))) {
                    order.setEndDate(standingOrder.getEndDate());
                }

                order.setNextExecutionDate(standingOrder.getNextExecutionDate());
                order.setLastExecutionDate(standingOrder.getLastExecutionDate());
                order.setFailureReason(standingOrder.getFailureReason());
                order.setReference(standingOrder.getReference());
                order.setFromAccountId(standingOrder.getFromAccountId());
                order.setToAccountId(standingOrder.getToAccountId());
                order.setBankDetailId(standingOrder.getBankDetailId());
                order.setBuildingSocietyReference(standingOrder.getBuildingSocietyReference());
                order.setBankDetailsAccountNumberWithBankName(standingOrder.getBankDetailsAccountNumberWithBankName());
                order.setUserId(standingOrder.getUserId());
                order.setUserDetailId(standingOrder.getUserDetailId());
                order.setTransferType(standingOrder.getTransferType());
                order.setTransferMethodName(standingOrder.getTransferMethodName());
                // The account type id is always set to the Standing_Order fee type code, whatever
                // the source order holds.
                order.setStandingOrderAccountTypeId(AppConstants.FeeType.Standing_Order.getCode());
                order.setFrequencyDay(standingOrder.getFrequencyDay());
                order.setFromSortCode(standingOrder.getFromSortCode());
                order.setToSortCode(standingOrder.getToSortCode());

                new SetupOrderTask(api).execute(order);
            }

        } catch (ServiceException ex) {
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException sex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Builds the request that deletes the payee registered by LoadDetailsTask. It uses the
     * selected account and the app's card holder id and scheme code rather than the order's own
     * values. Type None identifies the payee by orderNumber and reference from that task; other
     * types use the bank detail id it wrote into standingOrder.
     */
    private void submitAmendment() {

        try {

            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {

                if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode()) {
                    ThirdPartyPayee basicOrder = new ThirdPartyPayee();
                    basicOrder.setAccountNumber(selectedAccount.getAccountNumberText(false));
                    basicOrder.setCardHolderId(getApp().getCardHolderId());
                    basicOrder.setFriendlyName(reference);
                    basicOrder.setSchemeCode(getApp().getSchemeCode());
                    basicOrder.setThirdPartyReferenceId(orderNumber);
                    basicOrder.setToAccountNumber(standingOrder.getToAccountNumber());
                    basicOrder.setFromSortCode(selectedAccount.getSortCode());
                    basicOrder.setToSortCode(standingOrder.getToSortCode());

                    new SimpleUpdateTask(api).execute(basicOrder);
                } else {
                    AccountTransferInfo order = new AccountTransferInfo();
                    order.setAccountNumber(selectedAccount.getAccountNumberText(false));
                    order.setBankReferenceId(standingOrder.getBankDetailId());
                    order.setCardHolderId(getApp().getCardHolderId());
                    order.setSchemeCode(getApp().getSchemeCode());
                    order.setTransferTypeId(standingOrder.getTransferType());
                    order.setSortCode(selectedAccount.getSortCode());

                    new UpdateOrderTask(api).execute(order);
                }


            }

        } catch (ServiceException ex) {
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException sex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Registers the payee before the order is saved, then chains straight into submitStandingOrder
     * on success.
     */
    private class LoadDetailsTask extends AsyncTask<TransferAccount, Void, ApiResult> {

        BankingRequests api;

        LoadDetailsTask(BankingRequests request) {
            getApp().showProgress(getApp().getHomeActivity());
            api = request;
        }

        protected ApiResult requestDetails(TransferAccount... standingOrder) {

            ApiResult loadResult = null;
            try {
                // The outer field is named explicitly because the parameter also called
                // standingOrder shadows it. Type None calls setupThirdPartyAccount, and every
                // other type calls setupBankAccount.
                loadResult = StandingOrderDetailFragment.this.standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode() ? this.api.setupThirdPartyAccount(standingOrder[0]) : this.api.setupBankAccount(standingOrder[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return loadResult;
        }

        protected void handleResponse(ApiResult result) {

            boolean isDone = false;

            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    if (result.getResponse() != null) {

                        // Marks that the chained save takes over the progress indicator, so it is
                        // not hidden below.
                        isDone = true;

                        TransferAccount transferAccount  = (TransferAccount) result.getResponse();

                        // Writes the returned identifiers onto the shared order, so
                        // submitStandingOrder sends them and submitAmendment can later delete the
                        // payee.
                        if (standingOrder.getTransferType() == AppConstants.BankRegion.None.getCode()) {
                            orderNumber = transferAccount.getTransferLocationId();
                            standingOrder.setToAccountId(transferAccount.getTargetAccountId());
                            standingOrder.setToAccountNumber(transferAccount.getTargetAccountNumber());
                            standingOrder.setToSortCode(transferAccount.getSortCode());
                            reference = transferAccount.getFriendlyName();
                        } else {
                            standingOrder.setBankDetailId(transferAccount.getBankDetailsId());
                            standingOrder.setBankBuildingSocietyReference(transferAccount.getBuildingSocietyReference());
                        }
                        // Saving starts only after the ids are in place. SetupOrderTask shows
                        // progress again and hides it when it finishes.
                        submitStandingOrder();
                    }
                } else {
                    if (!result.getCode().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }

            // On any failure no chained task will run, so the indicator is hidden here.
            if (!isDone) {
                getApp().hideProgress();
            }
        }

        @Override
        protected ApiResult doInBackground(TransferAccount... standingOrder) {
            return requestDetails(standingOrder);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }
    }

    /**
     * Order matters: bindViews looks up the buttons, and onSelectionStarted then attaches
     * listeners to them.
     */
    @Override
    protected void setupView(View v, Bundle bundle) {
        bindViews(v);
        onSelectionStarted();
    }

    public void setPayeeAccount(AccountDetails account) {
        payeeAccount = account;
    }
    /**
     * Must be called before setupView, because bindViews reads isNewOrder. A reference id of 0 or
     * less marks a new order; a positive id leaves the flag as it was, false by default.
     */
    public void setStandingOrder(StandingOrder order) {
        standingOrder = order;
        if(standingOrder.getStandingOrderReferenceId() <= 0){
            isNewOrder = true;
        }
    }
    /**
     * Called by the caller and by both lookup tasks with the server's response.
     */
    public void setOrderDetails(TransferAccount details) { orderDetails = details; }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Edit opens the create screen prefilled with this order, its details, the selected account
     * and the payee. Confirm registers the payee first when one is set, and otherwise saves
     * directly.
     */
    @Override
    public void onClick(View v) {

        if (v.equals(editButton)) {
            StandingOrderCreateFragment orderFragment = new StandingOrderCreateFragment();
            orderFragment.setStandingOrder(standingOrder);
            orderFragment.setSelectedAccount(selectedAccount);
            orderFragment.setArguments(buildArguments());
            orderFragment.setAccountFilter(orderDetails);
            orderFragment.setNavigationCallback(payeeAccount);
            orderFragment.setEnvelopeLocked(readOnly);
            getApp().showFragment(orderFragment);
        } else if (v.equals(confirmButton)) {
            if(payeeAccount != null){
                submitDetails();
            } else{
                submitStandingOrder();
            }
        }
    }

    /**
     * Stamps the app's scheme code and card holder id onto orderDetails before sending it, so
     * orderDetails must be non-null here.
     */
    private void submitDetails() {
        try {
            // Setup transaction service
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                orderDetails.setSchemeCode(getApp().getSchemeCode());
                orderDetails.setCardHolderId(getApp().getCardHolderId());
                LoadDetailsTask loadDetailsTask = new LoadDetailsTask(api);
                loadDetailsTask.execute(orderDetails);
            }
        } catch (ServiceException ex) {
            // Errors are reported the same way as in the other submit methods; no task starts in
            // either case.
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException sex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * The list order fixes the meaning of frequency codes 1 to 8 used in applyMenuTarget, so new
     * names must be appended in code order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from the container, so a null container throws here.
        context = container.getContext();

        frequencies = new ArrayList<>();
        frequencies.add("Daily");
        frequencies.add("Weekly");
        frequencies.add("Monthly");
        frequencies.add("FourWeekly");
        frequencies.add("Yearly");
        frequencies.add("Minutes");
        frequencies.add("Fortnightly");
        frequencies.add("Quarterly");

        rootView = inflater.inflate(R.layout.fragment_standing_order_detail, container, false);

        return rootView;
    }
}
