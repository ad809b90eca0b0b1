/*
 * Shows and edits an income envelope: its name, its amount, a payment frequency and, depending on
 * that frequency, either a single day picker or Monday–Friday checkboxes. onCreateView builds the
 * positional frequency and weekday lists, and setupView wires the views and prefills them from the
 * envelope given to setEnvelope, so both must have run before any click is handled. On save,
 * onClick checks the inputs in order and onSelectionStarted builds a new Envelope from the edited
 * fields plus the envelope's unchanged ones. SaveEnvelopeTask sends it off the UI thread, and on
 * success the user is returned to the envelopes list through applyMenuTarget.
 */
package com.brarovan.android.envelope;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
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

public class IncomeEntryFragment extends BaseAccountFragment implements View.OnClickListener {
    Context context=null;
    View rootView=null;
    Button backButton=null;
    Button saveButton=null;
    TextInputLayout nameInput=null;
    TextInputLayout amountInput=null;
    /**
     * Envelope being edited, supplied through setEnvelope; it must be set before setupView, which
     * reads its name, lock flag, amount, frequency and day from it, and onSelectionStarted copies
     * its unchanged fields into the envelope that is saved.
     */
    Envelope envelopeInfo=null;
    /**
     * Positional list: a label at position p stands for frequency code p + 1, and the empty
     * entries keep the named labels at those positions; empty entries are filtered out before the
     * picker is shown.
     */
    ArrayList<String> frequencyOptions=null;
    /**
     * Weekday names shown by the four-weekly day picker; the saved days value is a name's position
     * plus one.
     */
    ArrayList dayOptions=null;
    TextView helpTextView;
    /**
     * Holds Monday to Friday so that each box's array index equals its tag; stored day numbers 1
     * to 5 map to indexes 0 to 4.
     */
    CheckBox[] dayCheckBoxes=null;


    private LinearLayout frequencyGroupLayout=null;
    private LinearLayout frequencyLayout=null;
    private LinearLayout daySelectionLayout=null;
    private TextView frequencyLabel=null;
    private TextInputLayout frequencyInput=null;
    private TextView daySelectionLabel=null;
    private TextInputLayout dayInput=null;
    private LinearLayout weekSelectionLayout=null;
    private TextView weekSelectionLabel=null;
    private CheckBox mondayCheckBox=null;
    private CheckBox tuesdayCheckBox=null;
    private CheckBox wednesdayCheckBox=null;
    private CheckBox thursdayCheckBox=null;
    private CheckBox fridayCheckBox=null;

    /**
     * Builds the envelope to save and starts SaveEnvelopeTask; it is only called from the save
     * click after every input check has passed.
     */
    private void onSelectionStarted(){
        Envelope income=null;
        try{
            // When no request service is returned, nothing is saved and no message is shown.
            BankingRequests services=getApp().getBankingRequests(true);
            if(services != null){
                income=new Envelope();
                income.setCardHolderId(getApp().getCardHolderId());
                income.setAccountNumber(selectedAccount.getAccountNumberText(false));
                // The amount is stored in minor units, so "12.50" becomes 1250.0; validateAmount
                // has already rejected empty, non-positive and overflowing text.
                income.setEnvelopeLimit(Double.parseDouble(amountInput.getEditText().getText().toString()) * 100);
                // Identity, type, lock, status, dates, balance and other fields come from
                // envelopeInfo, so only the name, amount, frequency and days reflect the user's
                // edits.
                income.setEnvelopeReferenceId(envelopeInfo.getEnvelopeReferenceId());
                income.setEnvelopeName(nameInput.getEditText().getText().toString());
                income.setExpenseEnvelope(envelopeInfo.isExpenseEnvelope());
                income.setEnvelopeNameFixed(envelopeInfo.isEnvelopeNameFixed());
                income.setFundAllocationDay(envelopeInfo.getFundAllocationDay());
                income.setAmountReserved(envelopeInfo.getAmountReserved());
                income.setSortCode(selectedAccount.getSortCode());
                // Turns the chosen label back into its code through its position in
                // frequencyOptions.
                income.setFundAllocationFrequency(getFrequencyIndex(frequencyInput.getEditText().getText().toString()));
                // Monthly: the day text is a day-of-month number, stored both as the days string
                // and as dayOfMonth, so "15" gives "15" and 15.
                if(income.getFundAllocationFrequency() == AppConstants.PaymentFrequency.Monthly.getCode()){
                    income.setFundAllocationWeeks(dayInput.getEditText().getText().toString());
                    income.setFundAllocationDay(Integer.parseInt(dayInput.getEditText().getText().toString()));
                }else if(income.getFundAllocationFrequency() == AppConstants.PaymentFrequency.FourWeekly.getCode()){
                    // Four-weekly: the chosen weekday name becomes its dayOptions position plus
                    // one, so the first name gives "1"; text not found in the list gives "0".
                    income.setFundAllocationWeeks(String.format("%d", dayOptions.indexOf(dayInput.getEditText().getText().toString()) + 1));
                }else if(income.getFundAllocationFrequency() == AppConstants.PaymentFrequency.Weekly.getCode() ||
                        income.getFundAllocationFrequency() == AppConstants.PaymentFrequency.Fortnightly.getCode()){
                    // Weekly and fortnightly use the comma-separated checkbox days, such as "1,3".
                    income.setFundAllocationWeeks(buildSelectedDays());
                }
                // The call returns at once; the outcome is handled later in
                // SaveEnvelopeTask.handleResult.
                new SaveEnvelopeTask(services).execute(income);
            }
        }catch(ServiceException es){
            AppUtils.showMessage(getApp().getHomeActivity(), es.getMessage());
        }catch(SessionException ee){
            // A session failure ends the session instead of showing a message.
            getApp().onSessionExpired();
        }
    }

    /**
     * Maps a frequency label to its code as position + 1: with the list built in onCreateView, the
     * Monthly label at position 2 gives 3.
     */
    private int getFrequencyIndex(String freqName){
        int frequencyID=-1;
        // Null or empty text returns -1 instead of looking up the empty placeholder entries;
        // non-empty text not in the list gives indexOf's -1 plus 1, which is 0.
        if(freqName != null && !freqName.isEmpty()){
            frequencyID=frequencyOptions.indexOf(freqName) + 1;
        }
        return frequencyID;
    }

    /**
     * Returns to the envelopes list for the same account; used by the back button and by a
     * successful save with no server message.
     */
    private void applyMenuTarget(){
        EnvelopesFragment frag=new EnvelopesFragment();
        frag.setSelectedAccount(selectedAccount);
        Bundle bundl=buildArguments();
        bundl.putInt("SELECTED_ENV", 0);
        frag.setArguments(bundl);
        getApp().showFragment(frag);
    }

    /**
     * Checks the amount before saving: it returns true only for non-empty text whose parsed value
     * is above zero and whose minor-unit value fits in an int, and then rewrites the field in its
     * formatted form.
     */
    private boolean validateAmount(){
        if(!amountInput.getEditText().getText().toString().isEmpty()){
            // Example: 25000000.00 times 100 is 2.5e9, which is above Integer.MAX_VALUE
            // (2147483647), so the field is cleared.
            if((AppUtils.parseAmount(amountInput.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE){
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                amountInput.getEditText().setText("");
            }else if(AppUtils.parseAmount(amountInput.getEditText().getText().toString()) <= 0){
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                amountInput.getEditText().setText("");
            }else{
                // Leaves the field showing the formatted amount, which is the text
                // onSelectionStarted later parses.
                amountInput.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getEditText().getText().toString())));
                return true;
            }
        }else{
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
        }
        // Every failing path reaches here, moving focus back to the amount field before returning
        // false.
        amountInput.requestFocus();
        return false;
    }

    /**
     * Inverse of getFrequencyIndex: a stored frequency of 3 reads position 2, the Monthly label;
     * zero or negative gives an empty label.
     */
    private String getFrequencyName(){
        if(envelopeInfo.getFundAllocationFrequency() > 0){
            return frequencyOptions.get(envelopeInfo.getFundAllocationFrequency() - 1);
        }else{
            return "";
        }
    }

    /**
     * Writes the label for a DayOfWeek code into the day field; None clears it, and a code
     * matching no branch leaves the current text unchanged.
     */
    private void setDayText(int dayNumber){
        if(dayNumber == AppConstants.DayOfWeek.None.getCode()){
            dayInput.getEditText().setText("");
        }else if(dayNumber == AppConstants.DayOfWeek.Monday.getCode()){
            dayInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_MONDAY));
        }else if(dayNumber == AppConstants.DayOfWeek.Tuesday.getCode()){
            dayInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_TUESDAY));
        }else if(dayNumber == AppConstants.DayOfWeek.Wednesday.getCode()){
            dayInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_WEDNESDAY));
        }else if(dayNumber == AppConstants.DayOfWeek.Thursday.getCode()){
            dayInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_THURSEDAY));
        }else if(dayNumber == AppConstants.DayOfWeek.Friday.getCode()){
            dayInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_FRIDAY));
        }else if(dayNumber == AppConstants.DayOfWeek.Saturday.getCode()){
            dayInput.getEditText().setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_SATURDAY));
        }else if(dayNumber == AppConstants.DayOfWeek.Sunday.getCode()){
            dayInput.getEditText().setText("Sunday");
        }
    }

    /**
     * Drops the placeholder entries, turning the seven-entry list into [Weekly, Monthly,
     * Fortnightly] in order; the frequency dialog's click handler rebuilds this same list, so its
     * index points at the label that was shown.
     */
    private ArrayList<String> getNonEmptyFrequencyOptions(){
        ArrayList<String> filteredFrequencyList=new ArrayList<>();
        for(String freq : frequencyOptions){
            if(!freq.equals("")){
                filteredFrequencyList.add(freq);
            }
        }
        return filteredFrequencyList;
    }

    /**
     * Shows the controls that match the current frequency text: a day picker for monthly and
     * four-weekly, checkboxes for weekly and fortnightly, and nothing otherwise; it is called
     * after setup and after each frequency choice.
     */
    private void updateDayVisibility(){
        if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Monthly.getCode()){
            dayInput.setVisibility(View.VISIBLE);
            daySelectionLabel.setVisibility(View.VISIBLE);
            weekSelectionLayout.setVisibility(View.GONE);
            daySelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH));
            dayInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH));
            dayInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH));
        }else if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.FourWeekly.getCode()){
            dayInput.setVisibility(View.VISIBLE);
            daySelectionLabel.setVisibility(View.VISIBLE);
            weekSelectionLayout.setVisibility(View.GONE);
            // The stored four-weekly day is shown only when the envelope's days value is numeric.
            if(envelopeInfo != null && AppUtils.isNumeric(envelopeInfo.getFundAllocationWeeks())){
                setDayText(Integer.parseInt(envelopeInfo.getFundAllocationWeeks()));
            }
            daySelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
            dayInput.setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
            dayInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        }else if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Weekly.getCode() ||
                getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Fortnightly.getCode()){
            dayInput.setVisibility(View.GONE);
            daySelectionLabel.setVisibility(View.GONE);
            weekSelectionLayout.setVisibility(View.VISIBLE);
            // The single-day text is cleared because these frequencies take their days from the
            // checkboxes.
            dayInput.getEditText().setText("");
            if(envelopeInfo != null && envelopeInfo.getFundAllocationWeeks() != null && !envelopeInfo.getFundAllocationWeeks().isEmpty()){
                // Stored days "1,3" give indexes 0 and 2, checking Monday and Wednesday; values
                // outside 1 to 5 are skipped, and this loop only sets checks, it does not clear
                // boxes that are already checked.
                for(String weekID : envelopeInfo.getFundAllocationWeeks().split(",")){
                    int weekIndex=Integer.parseInt(weekID) - 1;
                    if(weekIndex >= 0 && weekIndex < dayCheckBoxes.length){
                        dayCheckBoxes[weekIndex].setChecked(true);
                    }
                }
            }
        }else if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Daily.getCode()){
            dayInput.setVisibility(View.GONE);
            daySelectionLabel.setVisibility(View.GONE);
            weekSelectionLayout.setVisibility(View.GONE);
            daySelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
            dayInput.getEditText().setText("");
        }else{
            // Empty or unmatched frequency text hides every day control and clears the day text.
            daySelectionLabel.setVisibility(View.GONE);
            dayInput.setVisibility(View.GONE);
            dayInput.getEditText().setText("");
            weekSelectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the tags of checked boxes, plus one, in Monday-to-Friday order: Monday and Wednesday
     * checked give "1,3".
     */
    private String buildSelectedDays(){
        String selectedDays="";
        for(CheckBox checkDay : dayCheckBoxes){
            if(checkDay.isChecked()){
                selectedDays += (Integer.parseInt(checkDay.getTag().toString()) + 1) + ",";
            }
        }
        // Removes the trailing comma; with no box checked the result stays empty, which the save
        // check treats as missing days.
        if(!selectedDays.isEmpty()){
            selectedDays=selectedDays.substring(0, selectedDays.length() - 1);
        }
        return selectedDays;
    }

    /**
     * Finds and styles the frequency, day and weekday views; it must run before any code reads
     * frequencyInput, dayInput or dayCheckBoxes.
     */
    private void initViews(View rootView){
        frequencyGroupLayout=(LinearLayout)rootView.findViewById(R.id.env_lnrFrequencyGroup);

        //frequency layout
        frequencyLayout=(LinearLayout)rootView.findViewById(R.id.env_lnrFrequency);
        //frequency label
        frequencyLabel=(TextView)rootView.findViewById(R.id.env_lblFrequency);
        frequencyLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        frequencyLabel.setText(ResourceHelper.getString(getResources(), R.string.SO_LBL_FREQUENCY));
        frequencyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        frequencyLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //frequency input
        frequencyInput=(TextInputLayout)rootView.findViewById(R.id.env_txtFrequency);
        frequencyInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        frequencyInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        frequencyInput.setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_FREQUENCY));
        frequencyInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.SO_LBL_FREQUENCY));
        frequencyInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        frequencyInput.getEditText().setEnabled(true);
        // The field cannot take focus but stays clickable, so a tap reaches onClick and opens a
        // list dialog instead of a keyboard.
        frequencyInput.getEditText().setFocusable(false);
        frequencyInput.getEditText().setClickable(true);
        frequencyInput.getEditText().setOnClickListener(this);

        //day selection layout
        daySelectionLayout=(LinearLayout)rootView.findViewById(R.id.env_lnrDaySelection);
        //day selection label
        daySelectionLabel=(TextView)rootView.findViewById(R.id.env_lblDaySelection);
        daySelectionLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        daySelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        daySelectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        daySelectionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //day selection input
        dayInput=(TextInputLayout)rootView.findViewById(R.id.env_txtDaySelection);
        dayInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        dayInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        dayInput.setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        dayInput.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        dayInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        dayInput.getEditText().setEnabled(true);
        dayInput.getEditText().setFocusable(false);
        dayInput.getEditText().setClickable(true);
        // The day field works as a picker in the same way, through onClick.
        dayInput.getEditText().setOnClickListener(this);

        weekSelectionLayout=(LinearLayout)rootView.findViewById(R.id.env_lnrWeekSelection);
        //week selection label
        weekSelectionLabel=(TextView)rootView.findViewById(R.id.env_lblWeekSelection);
        weekSelectionLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        weekSelectionLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));
        weekSelectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        weekSelectionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //week selection monday
        mondayCheckBox=(CheckBox)rootView.findViewById(R.id.env_chkMonday);
        mondayCheckBox.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_MONDAY));
        mondayCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        mondayCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        mondayCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //week selection tuesday
        tuesdayCheckBox=(CheckBox)rootView.findViewById(R.id.env_chkTuesday);
        tuesdayCheckBox.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_TUESDAY));
        tuesdayCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        tuesdayCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        tuesdayCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //week selection wednesday
        wednesdayCheckBox=(CheckBox)rootView.findViewById(R.id.env_chkWednesday);
        wednesdayCheckBox.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_WEDNESDAY));
        wednesdayCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        wednesdayCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        wednesdayCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //week selection thursday
        thursdayCheckBox=(CheckBox)rootView.findViewById(R.id.env_chkThursday);
        thursdayCheckBox.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_THURSEDAY));
        thursdayCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        thursdayCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        thursdayCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //week selection friday
        fridayCheckBox=(CheckBox)rootView.findViewById(R.id.env_chkFriday);
        fridayCheckBox.setText(ResourceHelper.getString(getResources(), R.string.ENV_CHK_FRIDAY));
        fridayCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        fridayCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        fridayCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        //tag monday to friday with index 0 to 4
        mondayCheckBox.setTag(0);
        tuesdayCheckBox.setTag(1);
        wednesdayCheckBox.setTag(2);
        thursdayCheckBox.setTag(3);
        fridayCheckBox.setTag(4);
        // The array order matches the tags, so updateDayVisibility can index boxes by stored day
        // number minus one.
        dayCheckBoxes=new CheckBox[5];
        dayCheckBoxes[0]=mondayCheckBox;
        dayCheckBoxes[1]=tuesdayCheckBox;
        dayCheckBoxes[2]=wednesdayCheckBox;
        dayCheckBoxes[3]=thursdayCheckBox;
        dayCheckBoxes[4]=fridayCheckBox;
    }

    /**
     * Builds the buttons, the name and amount fields, the remaining inputs and the help text, then
     * prefills them from envelopeInfo; it reads envelopeInfo without a null check.
     */
    @Override
    protected void setupView(View rootView, Bundle savedInstanceState){
        //set buttons
        backButton=(Button)rootView.findViewById(R.id.env_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        saveButton=(Button)rootView.findViewById(R.id.env_btnSave);
        saveButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        saveButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_SAVE));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        //setup name text
        nameInput=(TextInputLayout)rootView.findViewById(R.id.env_txtEnvelopeName);
        nameInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        nameInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        nameInput.setHint(ResourceHelper.getString(getResources(), R.string.ENV_HNT_ENVELOPE_NAME));
        nameInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        // A name-locked envelope shows its name but cannot be edited.
        nameInput.getEditText().setEnabled(!envelopeInfo.isEnvelopeNameFixed());
        nameInput.getEditText().setFocusable(!envelopeInfo.isEnvelopeNameFixed());
        nameInput.getEditText().setFocusableInTouchMode(!envelopeInfo.isEnvelopeNameFixed());
        nameInput.getEditText().setText(envelopeInfo.getEnvelopeName());
        //setup amount text
        amountInput=(TextInputLayout)rootView.findViewById(R.id.env_txtEnvelopeAmount);
        amountInput.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountInput.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountInput.setHint(ResourceHelper.getFormattedString(getResources(), R.string.ENV_HNT_AMOUNT,
                CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())));
        amountInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        amountInput.getEditText().addTextChangedListener(new AmountTextWatcher(amountInput.getEditText()));
        // When the field loses focus, an overflowing amount is cleared and any other amount is
        // reformatted; amounts of zero or below are only rejected at save by validateAmount.
        amountInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus){
                if(!hasFocus && !amountInput.getEditText().getText().toString().isEmpty()){
                    if((AppUtils.parseAmount(amountInput.getEditText().getText().toString()) * 100) > Integer.MAX_VALUE){
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                        amountInput.getEditText().setText("");
                    }else{
                        amountInput.getEditText().setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getEditText().getText().toString())));
                    }
                }
            }
        });
        //init view
        initViews(rootView);
        // An amount above zero is taken as an existing setup: a stored 1250 shows as the formatted
        // 12.5, and the frequency label and, for monthly, the day of month are filled in.
        if(envelopeInfo.getEnvelopeLimit() > 0){
            amountInput.getEditText().setText(AppUtils.formatAmount((double)envelopeInfo.getEnvelopeLimit() / 100));
            frequencyInput.getEditText().setText(getFrequencyName());
            if(envelopeInfo.getFundAllocationFrequency() == AppConstants.PaymentFrequency.Monthly.getCode()){
                dayInput.getEditText().setText(envelopeInfo.getFundAllocationDay().toString());
            }
        }
        //init help
        helpTextView=(TextView)this.rootView.findViewById(R.id.txt_help_top);
        helpTextView.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        helpTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_INCOME_HEADER));
        // Runs last so the visible controls match the frequency that was just prefilled.
        updateDayVisibility();
    }

    /**
     * Must be called before the view is set up, since setupView reads the envelope straight away.
     */
    public void setEnvelope(Envelope env){
        envelopeInfo=env;
    }

    @Override
    protected void loadData(){
        getApp().setScreenTitle(ResourceHelper.getString(getResources(), R.string.MENU_MANAGE_INCOME));
    }

    @Override
    public void onClick(View view){
        if(view.equals(backButton)){
            applyMenuTarget();
        }else if(view.equals(frequencyInput.getEditText())){
            hideKeyboard();
            AppUtils.showListDialog(getApp().getHomeActivity(),
                    ResourceHelper.getString(getResources(), R.string.SO_HNT_FREQUENCY),
                    getNonEmptyFrequencyOptions(),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // Takes the label from a newly filtered list that matches the one
                            // shown in the dialog.
                            frequencyInput.getEditText().setText(getNonEmptyFrequencyOptions().get(which));
                            // Any earlier day belonged to the previous frequency, so it is cleared
                            // before the controls are updated.
                            dayInput.getEditText().setText("");
                            updateDayVisibility();
                            if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Monthly.getCode() ||
                                    getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.FourWeekly.getCode()){
                                // For frequencies that need a single day, the day picker opens
                                // right after the frequency choice.
                                dayInput.getEditText().performClick();
                            }
                        }
                    });
        }else if(view.equals(dayInput.getEditText())){
            hideKeyboard();
            // If the frequency is neither monthly nor four-weekly, the dialog opens with an empty
            // header and an empty list.
            String dialogHeader="";
            ArrayList listItems=new ArrayList();
            if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Monthly.getCode()){
                dialogHeader=ResourceHelper.getString(getResources(), R.string.SO_LBL_DATE_EVERY_MONTH);
                listItems=AppUtils.getDayOfMonths();
            }else if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.FourWeekly.getCode()){
                dialogHeader=ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON);
                listItems=dayOptions;
            }
            AppUtils.showListDialog(getApp().getHomeActivity(),
                    dialogHeader,
                    listItems,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Monthly.getCode()){
                                ArrayList dateList=AppUtils.getDayOfMonths();
                                // Fetches the day-of-month list again to map the chosen index to
                                // its text.
                                dayInput.getEditText().setText(dateList.get(which).toString());
                            }else if(getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.FourWeekly.getCode()){
                                dayInput.getEditText().setText(dayOptions.get(which).toString());
                            }
                        }
                    });
        }else if(view.equals(saveButton)){
            hideKeyboard();
            // Save checks run in order: name, amount, frequency, then the day or the checkboxes;
            // the first failure stops the save.
            if(nameInput.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.ENV_ERR_ENVELOPE_NAME));
                nameInput.getEditText().setText("");
                nameInput.requestFocus();
            }else if(validateAmount()){//validate amount
                if(frequencyInput.getEditText().getText().toString() == null ||
                        frequencyInput.getEditText().getText().toString().isEmpty()){
                    // A missing frequency opens the frequency picker instead of showing a message.
                    frequencyInput.getEditText().performClick();
                }else if((getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Monthly.getCode() ||
                        getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.FourWeekly.getCode()) &&
                        dayInput.getEditText().getText().toString().isEmpty()){
                    // A monthly or four-weekly frequency with no day opens the day picker.
                    dayInput.getEditText().performClick();
                }else if((getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Weekly.getCode() ||
                        getFrequencyIndex(frequencyInput.getEditText().getText().toString()) == AppConstants.PaymentFrequency.Fortnightly.getCode()) &&
                        buildSelectedDays().isEmpty()){
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SO_ERR_SELECT_DAYS));
                }else{
                    // All checks passed, so the envelope is built and sent.
                    onSelectionStarted();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates the layout and builds the frequency and weekday lists that the picker methods
        // read.
        context=container.getContext();
        rootView=inflater.inflate(R.layout.fragment_envelope_income, container, false);
        // Positions matter: getFrequencyIndex and getFrequencyName turn each label's position into
        // its code and back, so entries must not be reordered or removed.
        frequencyOptions=new ArrayList<String>();
        frequencyOptions.add("");
        frequencyOptions.add(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY));
        frequencyOptions.add(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_MONTHLY));
        frequencyOptions.add("");
        frequencyOptions.add("");
        frequencyOptions.add("");
        frequencyOptions.add(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY));
        dayOptions=new ArrayList();
        dayOptions.addAll(AppUtils.getWeekdayNames());
        return rootView;
    }

    /**
     * Sends the envelope on a background thread and handles the response on the UI thread.
     */
    private class SaveEnvelopeTask extends AsyncTask<Envelope, ApiResult, ApiResult>{
        BankingRequests request=null;

        public SaveEnvelopeTask(BankingRequests srv){
            // The progress indicator appears when the task is created, before execute is called.
            getApp().showProgress(getApp().getHomeActivity());
            request=srv;
        }

        @Override
        protected ApiResult doInBackground(Envelope... param){
            ApiResult result=null;
            try{
                // Runs off the UI thread; only the first envelope passed to execute is sent.
                result=request.manageEnvelope(param[0]);
            }catch(JSONException ex){
                // A JSON failure is passed to the app and leaves the result null.
                getApp().handleException(ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result){
            // Runs on the UI thread after doInBackground returns.
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values){
            handleProgress(values);
        }

        /**
         * Does nothing; nothing in this class publishes progress.
         */
        protected void handleProgress(ApiResult... values){

        }

        /**
         * On success with no message it returns to the envelopes list; on success with a message
         * it shows the message and stays on this screen.
         */
        protected void handleResult(ApiResult result){
            if(result == null){
                getApp().hideProgress();
                return;
            }
            if(result.isSuccess()){
                if(result.getCode() == null || result.getCode().isEmpty()){
                    applyMenuTarget();
                }else if(result.getCode() != null && !result.getCode().isEmpty()){
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            }else if((BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
                getApp().onSessionExpired();
            }
            // Progress is hidden on every path that reaches this line.
            getApp().hideProgress();
        }
    }
}
