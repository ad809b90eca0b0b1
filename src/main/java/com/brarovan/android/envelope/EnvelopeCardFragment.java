/*
 * Lets a user view one envelope and edit how its money is released by card: either monthly on a
 * chosen day, or weekly/fortnightly on chosen weekdays with an amount. onCreateView inflates the
 * layout, and setupView prepares the static buttons and amount field. setupView then starts
 * AddEnvelopeTask to fetch the current FundRelease schedule; when it finishes, the task stores the
 * schedule and calls onSelectionStarted to build the details screen in code. Saving runs through
 * onClick, validateAmount and submitScheduleUpdate, which sends a new FundRelease through
 * EditEnvelopeTask and, on success, returns to the envelope list. The envelope must be set with
 * setEnvelope before the view is set up, and only the fetch task fills the schedule field.
 */
package com.brarovan.android.envelope;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopeBinding;
import com.brarovan.android.MobileHelpers.DataInfo.FundRelease;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment that keeps the envelope, its loaded schedule and the controls built in code as shared
 * fields; the UI-building and request methods read and write these fields rather than passing
 * values to each other.
 */
public class EnvelopeCardFragment extends BaseAccountFragment implements View.OnClickListener {

    /**
     * Set from the container in onCreateView; the rest of the code uses getContext() instead.
     */
    Context context = null;
    View cardView = null;

    Button saveButton = null, backButton = null;
    LinearLayout detailsLayout = null;

    /**
     * Supplied through setEnvelope. Its id is sent in both requests, and its name, amounts and
     * reserve day are shown in the details.
     */
    Envelope envelope = null;
    /**
     * Release schedule returned by the fetch in AddEnvelopeTask. It stays null until that request
     * succeeds; onSelectionStarted and the frequency dialog read its release days and amount.
     */
    FundRelease schedule = null;
    /**
     * frequencyOptions holds the monthly, weekly and fortnightly labels in that order, so a dialog
     * index picks a label. weekdayNames is copied from AppUtils and decides how many day
     * checkboxes are built.
     */
    ArrayList frequencyOptions = null, weekdayNames = null;
    /**
     * One checkbox per weekday name, where array index, view id and tag are all the same position
     * i; getSelectedDays turns tag i into day number i+1.
     */
    AppCompatCheckBox[] dayCheckBoxes = null;


    /**
     * Built anew on every onSelectionStarted call. Their displayed text is the selection state
     * that onClick and submitScheduleUpdate read back.
     */
    Button dateButton = null, frequencyButton = null;
    /**
     * Inflated once from the layout, then detached in setupView and re-parented inside
     * weekdaysLayout; it holds the weekly/fortnightly amount in major units.
     */
    EditText amountField = null;
    /**
     * Container for the weekday checkboxes and the amount field, shown only for weekly or
     * fortnightly schedules.
     */
    LinearLayout weekdaysLayout = null;


    /**
     * Prepares the inflated views and starts the schedule fetch; the details section is not built
     * here but after the fetch completes.
     */
    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // Order matters: the frequency dialog's click index is used directly as an index into this
        // list.
        frequencyOptions = new ArrayList();
        frequencyOptions.add(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_MONTHLY));
        frequencyOptions.add(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY));
        frequencyOptions.add(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY));

        weekdayNames = new ArrayList();
        weekdayNames.addAll(AppUtils.getWeekdayNames());

        // Save and Back get their font, text and size from resources and both route to this
        // fragment's onClick.
        saveButton = (Button) view.findViewById(R.id.env_btnSave);
        saveButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        saveButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_SAVE));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));
        saveButton.setOnClickListener(this);

        backButton = (Button) view.findViewById(R.id.env_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));
        backButton.setOnClickListener(this);

        // Container that onSelectionStarted fills with every generated row.
        detailsLayout = (LinearLayout) view.findViewById(R.id.env_lnr_Details);


        amountField = (EditText) view.findViewById(R.id.env_txtReleaseAmount);
        amountField.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        amountField.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        amountField.setPadding(0, amountField.getPaddingTop(), 0, amountField.getPaddingBottom());
        // Hint text is the release-money label formatted with the currency symbol of the inherited
        // selectedAccount.
        amountField.setHint(ResourceHelper.getFormattedString(getResources(), R.string.ENV_LBL_RELEASE_MONEY,
                CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())));
        amountField.addTextChangedListener(new AmountTextWatcher(amountField));
        // On losing focus, a non-empty amount is either rejected as too large or rewritten in the
        // standard format. An empty field is left alone, so the checks on save report it.
        amountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!amountField.getText().toString().isEmpty()) {

                        // the amount in cents has to fit in an int
                        if ((float) (AppUtils.parseAmount(amountField.getText().toString()) * 100) > Integer.MAX_VALUE) {

                            // For example, 30000000 gives 3000000000 cents, which is over
                            // Integer.MAX_VALUE (2147483647), so the message shows and the field
                            // is cleared.
                            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                            amountField.setText("");
                        } else {
                            // Parsing and formatting again normalises what was typed, so after
                            // editing the field shows the AppUtils.formatAmount form.
                            amountField.setText(AppUtils.formatAmount(AppUtils.parseAmount(amountField.getText().toString())));
                        }
                    }


                }
            }
        });


        // the field is re-added inside the weekly/fortnightly section once the details are built
        ((ViewGroup) amountField.getParent()).removeView(amountField);
        // The fetch is started last, so the buttons and the detached amount field exist before its
        // result triggers onSelectionStarted.
        applyMenuTarget();
    }

    /**
     * Builds the whole details section in code from envelope and schedule: name, monthly and
     * reserved amounts, reserve day, frequency and date selectors, and the weekday/amount block.
     * It then wires the selectors and sets visibility from the stored frequency. It reads schedule
     * directly and is called from AddEnvelopeTask after the fetch.
     */
    private void onSelectionStarted() {
        // Clearing first lets the method rebuild the section without stacking duplicate rows if it
        // runs again.
        detailsLayout.removeAllViews();
        if (weekdaysLayout != null)
            weekdaysLayout.removeAllViews();

        DisplayMetrics displayMetrics;
        int screenWidth, margin, verticalMargin;
        LinearLayout.LayoutParams leftParams, rightParams, verticalMerginParams, defaultParams;

        displayMetrics = AppUtils.getDisplayMetrics(getApp());
        screenWidth = displayMetrics.widthPixels;

        margin = (int) getResources().getDimension(R.dimen._5sdp);
        verticalMargin = (int) getResources().getDimension(R.dimen._2sdp);

        verticalMerginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        verticalMerginParams.setMargins(margin, verticalMargin, margin, verticalMargin);

        defaultParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each column takes half the screen width, e.g. 540 px of a 1080 px display, so header and
        // value pairs line up in two columns.
        leftParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.5),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rightParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.5),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the left column gets an end margin, which separates it from the right column.
        leftParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen._5sdp), 0);

        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(headerLayout, verticalMerginParams);

        LinearLayout headerTitleLayout = new LinearLayout(getContext());
        headerTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView headerTitleLabel = new TextView(getContext());
        headerTitleLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        headerTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        headerTitleLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        headerTitleLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_TITLE_ENVELOPE_DETAILS));
        headerTitleLayout.addView(headerTitleLabel, defaultParams);
        detailsLayout.addView(headerTitleLayout, verticalMerginParams);

        // Empty rows with the bottom-corner background act as separators under each section; the
        // same pattern follows the name, amounts and status blocks.
        LinearLayout boxOneBottomPadding = new LinearLayout(getContext());
        boxOneBottomPadding.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        boxOneBottomPadding.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(boxOneBottomPadding, verticalMerginParams);

        LinearLayout accountHeaderLayout = new LinearLayout(getContext());
        accountHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView accountHeaderLabel = new TextView(getContext());
        accountHeaderLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        accountHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        accountHeaderLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        accountHeaderLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_HNT_ENVELOPE_NAME));
        accountHeaderLayout.addView(accountHeaderLabel, defaultParams);

        detailsLayout.addView(accountHeaderLayout, verticalMerginParams);

        LinearLayout accountDetailLayout = new LinearLayout(getContext());
        accountDetailLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView accountDetailLabel = new TextView(getContext());
        accountDetailLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        accountDetailLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        accountDetailLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        accountDetailLabel.setText(envelope.getEnvelopeName());
        accountDetailLayout.addView(accountDetailLabel, defaultParams);
        detailsLayout.addView(accountDetailLayout, verticalMerginParams);

        LinearLayout boxTwoBottomPadding = new LinearLayout(getContext());
        boxTwoBottomPadding.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        boxTwoBottomPadding.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(boxTwoBottomPadding, verticalMerginParams);


        LinearLayout creditHeaderLayout = new LinearLayout(getContext());
        creditHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView creditHeaderLabel = new TextView(getContext());
        creditHeaderLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        creditHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        creditHeaderLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        creditHeaderLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_AMOUNT_PER_MONTH));
        creditHeaderLayout.addView(creditHeaderLabel, leftParams);

        TextView availableHeaderLabel = new TextView(getContext());
        availableHeaderLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        availableHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        availableHeaderLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        availableHeaderLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_RESERVED_AMOUNT));
        creditHeaderLayout.addView(availableHeaderLabel, rightParams);
        detailsLayout.addView(creditHeaderLayout, verticalMerginParams);

        LinearLayout creditAmountLayout = new LinearLayout(getContext());
        creditAmountLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView creditAmountLabel = new TextView(getContext());
        creditAmountLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        creditAmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        creditAmountLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // Envelope amounts are converted to double and formatted in the selected account's
        // currency.
        creditAmountLabel.setText(CurrencyFormatter.formatAmount(envelope.getEnvelopeLimit().doubleValue(), selectedAccount.getCurrencyCode()));
        creditAmountLayout.addView(creditAmountLabel, leftParams);

        TextView availableAmountLabel = new TextView(getContext());
        availableAmountLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        availableAmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        availableAmountLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        availableAmountLabel.setText(CurrencyFormatter.formatAmount(envelope.getAmountReserved().doubleValue(), selectedAccount.getCurrencyCode()));
        creditAmountLayout.addView(availableAmountLabel, rightParams);
        detailsLayout.addView(creditAmountLayout, verticalMerginParams);

        LinearLayout creditAmountBottomPadding = new LinearLayout(getContext());
        creditAmountBottomPadding.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        creditAmountBottomPadding.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(creditAmountBottomPadding, verticalMerginParams);


        LinearLayout statusHeaderLayout = new LinearLayout(getContext());
        statusHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView statusHeaderLabel = new TextView(getContext());
        statusHeaderLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        statusHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        statusHeaderLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        statusHeaderLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_MONEY_RESERVED_ON));
        statusHeaderLayout.addView(statusHeaderLabel, defaultParams);
        detailsLayout.addView(statusHeaderLayout, verticalMerginParams);

        LinearLayout statusLayout = new LinearLayout(getContext());
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView statusLabel = new TextView(getContext());
        statusLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        statusLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // AppUtils.toOrdinal turns the reserve day number into an ordinal string, which is
        // inserted into the reserved-from text.
        String prevMonth = AppUtils.toOrdinal(envelope.getFundAllocationDay().intValue());

        statusLabel.setText(ResourceHelper.getFormattedString(getResources(), R.string.ENV_TXT_MONEY_RESERVED_FROM, prevMonth));
        statusLayout.addView(statusLabel, defaultParams);
        detailsLayout.addView(statusLayout, verticalMerginParams);

        LinearLayout statusBottomPadding = new LinearLayout(getContext());
        statusBottomPadding.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        statusBottomPadding.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(statusBottomPadding, verticalMerginParams);

        LinearLayout scheduleHeaderLayout = new LinearLayout(getContext());
        scheduleHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView scheduleHeaderLabel = new TextView(getContext());
        scheduleHeaderLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        scheduleHeaderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        scheduleHeaderLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        scheduleHeaderLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_WHEN_RELEASE_MONEY_OCCUR));
        scheduleHeaderLayout.addView(scheduleHeaderLabel, defaultParams);
        detailsLayout.addView(scheduleHeaderLayout, verticalMerginParams);

        LinearLayout.LayoutParams equalParams;
        // Width 0 with weight 1 on both buttons, together with the weight sum of 2 set below,
        // gives the frequency and date buttons half the row each.
        equalParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout payByCardFrequencyLayout = new LinearLayout(getContext());
        payByCardFrequencyLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Both buttons are styled as spinners with a down arrow; they open list dialogs and keep
        // the chosen value as their text.
        frequencyButton = new Button(getContext(), null, R.style.SpinnerButtonStyle);
        frequencyButton.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        frequencyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        frequencyButton.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        frequencyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_ic_down_arrow, 0);
        frequencyButton.setPadding(verticalMargin, verticalMargin, verticalMargin, verticalMargin);
        payByCardFrequencyLayout.addView(frequencyButton, equalParams);

        dateButton = new Button(getContext(), null, R.style.SpinnerButtonStyle);
        dateButton.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        dateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        dateButton.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_ic_down_arrow, 0);
        dateButton.setPadding(verticalMargin, verticalMargin, verticalMargin, verticalMargin);
        payByCardFrequencyLayout.addView(dateButton, equalParams);


        payByCardFrequencyLayout.setWeightSum(2);
        detailsLayout.addView(payByCardFrequencyLayout, verticalMerginParams);

        LinearLayout branchHeaderLayout = new LinearLayout(getContext());
        branchHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(branchHeaderLayout, verticalMerginParams);


        // weekdaysLayout is reassigned here, so the removeAllViews at the top of the method only
        // touches the block from the previous build.
        weekdaysLayout = new LinearLayout(getContext());
        weekdaysLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headingLayout = new LinearLayout(getContext());
        headingLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView weekdayLabel = new TextView(getContext());
        weekdayLabel.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        weekdayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        weekdayLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        weekdayLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_EVERY_WEEK_ON));

        headingLayout.addView(weekdayLabel, defaultParams);

        weekdaysLayout.addView(headingLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout boxThreeBottomPadding = new LinearLayout(getContext());
        boxThreeBottomPadding.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        boxThreeBottomPadding.setOrientation(LinearLayout.HORIZONTAL);
        weekdaysLayout.addView(boxThreeBottomPadding);


        LinearLayout weekdayCheckboxLayout = new LinearLayout(getContext());
        weekdayCheckboxLayout.setOrientation(LinearLayout.VERTICAL);

        // Array size follows weekdayNames, so the loop and getSelectedDays cover exactly the
        // listed days.
        dayCheckBoxes = new AppCompatCheckBox[weekdayNames.size()];

        for (int i = 0; i < weekdayNames.size(); i++) {

            dayCheckBoxes[i] = new AppCompatCheckBox(getContext());
            dayCheckBoxes[i].setText(weekdayNames.get(i).toString());
            // Id and tag both carry the zero-based position; getSelectedDays reads the tag to
            // rebuild the stored day numbers.
            dayCheckBoxes[i].setId(i);
            dayCheckBoxes[i].setTag(i);
            dayCheckBoxes[i].setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
            dayCheckBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            weekdayCheckboxLayout.addView(dayCheckBoxes[i], defaultParams);

        }

        weekdaysLayout.addView(weekdayCheckboxLayout);

        LinearLayout amountHeaderLayout = new LinearLayout(getContext());
        amountHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView howMuchLabel = new TextView(getContext());
        howMuchLabel.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        howMuchLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        howMuchLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        howMuchLabel.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_HOW_MUCH));

        amountHeaderLayout.addView(howMuchLabel, defaultParams);

        weekdaysLayout.addView(amountHeaderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout boxFourBottomPadding = new LinearLayout(getContext());
        boxFourBottomPadding.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        boxFourBottomPadding.setOrientation(LinearLayout.HORIZONTAL);
        weekdaysLayout.addView(boxFourBottomPadding);


        LinearLayout amountLayout = new LinearLayout(getContext());
        amountLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The field was detached in setupView, so it can be added here under a new parent.
        amountField.setVisibility(View.VISIBLE);
        amountLayout.addView(amountField, defaultParams);

        weekdaysLayout.addView(amountLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        detailsLayout.addView(weekdaysLayout, verticalMerginParams);


        // The date button keeps the placeholder label unless the stored release day is non-zero
        // and appears in AppUtils.getDayOfMonths(); a value missing from that list also leaves the
        // placeholder.
        dateButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH));
        if (schedule.getFundReleaseDay().equalsIgnoreCase("0")) {
            dateButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH));
        } else {
            if (AppUtils.getDayOfMonths().contains(schedule.getFundReleaseDay()))
                dateButton.setText(schedule.getFundReleaseDay());
        }

        String frequency = ResourceHelper.getString(getResources(), R.string.COMMON_LBL_MONTHLY);

        // Stored frequency codes 3, 2 and 7 select the monthly, weekly and fortnightly labels; any
        // other code keeps the monthly default set above. The rest of the class compares against
        // the label text, not the code.
        switch (schedule.getFundReleaseFrequencyId()) {
            case 3:
                frequency = ResourceHelper.getString(getResources(), R.string.COMMON_LBL_MONTHLY);
                break;
            case 2:
                frequency = ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY);
                break;
            case 7:
                frequency = ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY);
                break;
        }

        frequencyButton.setText(frequency);
        frequencyButton.setGravity(Gravity.CENTER_VERTICAL);
        dateButton.setGravity(Gravity.CENTER_VERTICAL);

        // Choosing a frequency only changes what is shown; nothing is sent until Save.
        frequencyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.ENV_LBL_OCCURRENCE), frequencyOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The dialog index id maps straight into frequencyOptions, whose order was
                        // fixed in setupView.
                        String frequency = frequencyOptions.get(id).toString();

                        frequencyButton.setText(frequency);

                        // Weekly and fortnightly reveal the weekday block, hide and clear the date
                        // button, and refill the amount from the loaded schedule. The amount is
                        // converted from cents to units, e.g. 1250 becomes 12.5 before formatting.
                        if (frequency.equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY)) ||
                                frequency.equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY))) {
                            weekdaysLayout.setVisibility(View.VISIBLE);
                            dateButton.setText("");
                            dateButton.setVisibility(View.GONE);
                            amountField.setText(AppUtils.formatAmount(schedule.getReleaseAmount() / 100.0));

                        } else {
                            // Switching back to monthly hides the weekday block and restores the
                            // date button to the stored release day or the placeholder, by the
                            // same rule as on build. It clears the amount field, since the monthly
                            // branch of submitScheduleUpdate sends the schedule's stored amount
                            // instead.
                            weekdaysLayout.setVisibility(View.GONE);
                            dateButton.setVisibility(View.VISIBLE);
                            dateButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH));

                            if (schedule.getFundReleaseDay().equalsIgnoreCase("0")) {
                                dateButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH));
                            } else {
                                if (AppUtils.getDayOfMonths().contains(schedule.getFundReleaseDay()))
                                    dateButton.setText(schedule.getFundReleaseDay());
                            }
                            amountField.setText("");
                        }


                    }
                });
            }
        });
        // Copy of the label chosen from the stored code, used below to pick the initial
        // visibility.
        final String finalFrequency = frequency;
        dateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The day list is fetched on each click and captured as final, so the dialog
                // callback indexes the same list it displayed.
                final List options = AppUtils.getDayOfMonths();
                AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH), options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The chosen day-of-month text becomes the button label, which
                        // submitScheduleUpdate later sends as the release day.
                        dateButton.setText((CharSequence) options.get(id));
                    }
                });
            }
        });

        // The initial state follows the stored schedule. Weekly or fortnightly shows the weekday
        // block with the stored days ticked and the stored amount; otherwise the date button is
        // shown.
        if (finalFrequency.equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY)) ||
                finalFrequency.equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY))) {
            weekdaysLayout.setVisibility(View.VISIBLE);
            dateButton.setVisibility(View.GONE);

            // stored days are 1-based, comma-separated checkbox positions
            final String[] dates = schedule.getFundReleaseDay().split(",");
            // For example, "2,5" ticks positions 1 and 4; values outside the checkbox range are
            // skipped rather than indexed.
            for (String aDate : dates) {

                Integer day = Integer.parseInt(aDate) - 1;
                if (day >= 0 && day < dayCheckBoxes.length)
                    dayCheckBoxes[day].setChecked(true);

            }
            // The stored amount is in cents, so dividing by 100.0 gives the value shown in the
            // field.
            amountField.setText(AppUtils.formatAmount(schedule.getReleaseAmount() / 100.0));
        } else {
            weekdaysLayout.setVisibility(View.GONE);
            dateButton.setVisibility(View.VISIBLE);

        }


    }


    /**
     * Must be called before the view is set up, because setupView starts a request with
     * envelope.getId() and onSelectionStarted reads the envelope's details.
     */
    public void setEnvelope(Envelope value) {
        envelope = value;
    }

    /**
     * The schedule is fetched by applyMenuTarget from setupView, so nothing is loaded in this
     * hook.
     */
    @Override
    protected void loadData() {


    }


    /**
     * Returns to the envelope list for the same account, passing the base arguments plus
     * SELECTED_ENV set to 1. Used by the Back button and after a successful save.
     */
    private void showEnvelopeSelection() {
        EnvelopesFragment view = new EnvelopesFragment();
        view.setSelectedAccount(selectedAccount);
        Bundle args = buildArguments();
        args.putInt("SELECTED_ENV", 1);
        view.setArguments(args);
        getApp().showFragment(view);
    }


    /**
     * Builds a FundRelease from the current selection and sends it with EditEnvelopeTask. It
     * expects onClick and validateAmount to have already checked the selection and the amount.
     */
    private void submitScheduleUpdate() {
        try {
            // Getting the client can throw ServiceException or SessionException, handled below; a
            // null client means nothing is sent and no progress is shown.
            BankingRequests client = getApp().getBankingRequests(true);
            if (client != null) {
                FundRelease mEditBinding = new FundRelease();
                mEditBinding.setCardHolderId(getApp().getCardHolderId());
                mEditBinding.setAccountNumber(selectedAccount.getAccountNumberText(false));

                mEditBinding.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());

                // Weekly and fortnightly send the ticked days as a 1-based comma list and the
                // field amount in cents, e.g. "12.50" becomes 1250.0.
                if (frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY))) {
                    mEditBinding.setFundReleaseFrequencyId(AppConstants.PaymentFrequency.Weekly.getCode());
                    mEditBinding.setFundReleaseDay(getSelectedDays());
                    mEditBinding.setReleaseAmount(Double.parseDouble(amountField.getText().toString()) * 100);
                } else if (frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY))) {
                    mEditBinding.setFundReleaseFrequencyId(AppConstants.PaymentFrequency.Fortnightly.getCode());
                    mEditBinding.setFundReleaseDay(getSelectedDays());
                    mEditBinding.setReleaseAmount(Double.parseDouble(amountField.getText().toString()) * 100);

                } else {
                    // Monthly is the fallback for any other label. It sends the date button text
                    // as the release day and reuses the amount from the loaded schedule.
                    mEditBinding.setFundReleaseFrequencyId(AppConstants.PaymentFrequency.Monthly.getCode());
                    mEditBinding.setFundReleaseDay(dateButton.getText().toString());
                    mEditBinding.setReleaseAmount(schedule.getReleaseAmount());
                }

                mEditBinding.setSortCode(selectedAccount.getSortCode());

                // The task's constructor shows the progress indicator before the request starts.
                new EditEnvelopeTask(client).execute(mEditBinding);
            }

        } catch (ServiceException ex) {
            // Service errors are shown to the user; session errors hand over to the activity's
            // expiry handling.
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());

        } catch (SessionException ex) {
            getApp().onSessionExpired();

        }
    }


    /**
     * Joins the 1-based numbers of ticked checkboxes in array order with commas and drops the
     * trailing comma. For example, ticks at tags 0 and 2 give "1,3", and no ticks give an empty
     * string, which onClick treats as no day selected.
     */
    private String getSelectedDays() {

        StringBuilder selectedDates = new StringBuilder();

        for (CheckBox dayCheckbox : dayCheckBoxes) {

            if (dayCheckbox.isChecked()) {

                Integer day = Integer.parseInt(dayCheckbox.getTag().toString()) + 1;
                selectedDates.append(day).append(",");

            }
        }
        String temp = selectedDates.toString();
        if (!temp.isEmpty()) {
            temp = temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    /**
     * Checks the weekly/fortnightly amount before saving and returns whether saving may go ahead.
     * Monthly passes without checks because its amount comes from the loaded schedule. An empty,
     * too large or non-positive amount shows a message; the last two also clear the field, and
     * every failure returns focus to the field.
     */
    private boolean validateAmount() {

        if (frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_MONTHLY))) {
            return true;
        }

        if (!amountField.getText().toString().isEmpty()) {

            if ((float) (AppUtils.parseAmount(amountField.getText().toString()) * 100) > Integer.MAX_VALUE) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                amountField.setText("");
            } else if ((float) (AppUtils.parseAmount(amountField.getText().toString())) <= 0) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                amountField.setText("");
            } else {
                // On success the field is rewritten in the standard format before
                // submitScheduleUpdate reads it.
                amountField.setText(AppUtils.formatAmount(AppUtils.parseAmount(amountField.getText().toString())));
                return true;
            }

        } else {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
        }
        amountField.requestFocus();
        return false;

    }

    /**
     * Handles Save and Back; setupView attaches this listener only to those two buttons.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(saveButton)) {

            // Monthly without a chosen day opens the day picker instead of saving, so the user
            // must pick a day and press Save again.
            if (frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_MONTHLY)) && (dateButton.getText().toString().isEmpty() || dateButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH)))) {
                dateButton.performClick();
            } else if ((!frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY)) &&
                    !frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY))) || !getSelectedDays().isEmpty()) {
                // Reached for monthly with a day chosen, or for weekly/fortnightly with at least
                // one day ticked; weekly/fortnightly must also have a non-empty amount before
                // validateAmount runs.
                if ((frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_WEEKLY)) ||
                        frequencyButton.getText().toString().equalsIgnoreCase(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_FORTNIGHTLY))) && (amountField.getText().toString() == null || amountField.getText().toString().isEmpty())) {
                    AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_AMOUNT));
                    amountField.requestFocus();
                } else {

                    if (validateAmount()) {
                        submitScheduleUpdate();
                    }
                }

            } else {
                // Weekly or fortnightly with no day ticked ends here.
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.ENV_ERR_SELECT_DAY));
            }

        } else if (view.equals(backButton)) {
            showEnvelopeSelection();

        }
    }


    /**
     * Starts the fetch of the envelope's card release schedule, marking the request as pay-by-card
     * and identifying the client, account, session, envelope and card. The result arrives in
     * AddEnvelopeTask, which fills schedule and builds the details.
     */
    private void applyMenuTarget() {
        try {
            BankingRequests client = getApp().getBankingRequests(true);
            if (client != null) {
                EnvelopeBinding mAddBinding = new EnvelopeBinding();

                mAddBinding.setCardHolderId(getApp().getCardHolderId());
                mAddBinding.setAccountNumber((selectedAccount.getAccountNumberText(false)));
                mAddBinding.setExpense(true);
                mAddBinding.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());
                mAddBinding.setSortCode(selectedAccount.getSortCode());
                new AddEnvelopeTask(client).execute(mAddBinding);
            }

        } catch (ServiceException ex) {
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());

        } catch (SessionException ex) {
            getApp().onSessionExpired();

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The container is dereferenced, so this expects the fragment to be placed in a parent
        // view.
        context = container.getContext();


        cardView = inflater.inflate(R.layout.fragment_envelope_payby_card, container, false);


        return cardView;
    }


    /**
     * Runs the schedule fetch off the main thread and, back on it, stores the result and builds
     * the details view. It must be created on the main thread, since its constructor shows
     * progress.
     */
    private class AddEnvelopeTask extends AsyncTask<EnvelopeBinding, ApiResult, ApiResult> {

        BankingRequests client = null;


        public AddEnvelopeTask(BankingRequests _client) {
            // The progress shown here is hidden at the end of handleResult.
            getApp().showProgress(getApp().getHomeActivity());

            client = _client;
        }

        /**
         * A JSONException is passed to the activity, and null is returned in its place.
         */
        protected ApiResult runRequest(EnvelopeBinding... params) {
            ApiResult response = null;

            try {
                response = client.getEnvelopePayByCard(params[0]);

            } catch (JSONException ex) {
                getApp().handleException(ex);

            }

            return response;
        }

        /**
         * A success with an empty code stores the returned FundRelease as schedule; a success with
         * a code shows the code as a message. A failure whose message equals
         * BankingRequests.sessionEndedCode triggers session expiry. The details are then built once a
         * schedule is held, and the progress indicator is hidden in every case.
         */
        protected void handleResult(ApiResult response) {
            if (response != null && response.isSuccess()) {
                if (response.getCode() == null || response.getCode().isEmpty()) {
                    if (response.getResponse() != null) {

                        schedule = (FundRelease) response.getResponse();

                    }
                } else {
                    if (response.getCode() != null && !response.getCode().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
                    }
                }
            } else {
                if (response != null && String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) {
                    getApp().onSessionExpired();
                }
            }

            // The details build needs a loaded schedule; without one, saving stays unavailable.
            if (schedule != null) {
                onSelectionStarted();
            } else {
                saveButton.setEnabled(false);
            }

            getApp().hideProgress();
        }

        /**
         * Runs on a background thread, so the network call stays off the main thread.
         */
        @Override
        protected ApiResult doInBackground(EnvelopeBinding... params) {
            return runRequest(params);
        }

        /**
         * Runs on the main thread, where handleResult can update views.
         */
        @Override
        protected void onPostExecute(ApiResult result) {
            handleResult(result);
        }

        protected void onProgress(ApiResult... values) {

        }

        @Override
        protected void onProgressUpdate(ApiResult[] values) {
            this.onProgress(values);
        }
    }


    /**
     * Sends the edited schedule off the main thread and, on success, returns to the envelope list.
     */
    private class EditEnvelopeTask extends AsyncTask<FundRelease, ApiResult, ApiResult> {

        BankingRequests client = null;


        public EditEnvelopeTask(BankingRequests _client) {
            getApp().showProgress(getApp().getHomeActivity());

            client = _client;
        }

        protected ApiResult runRequest(FundRelease... params) {
            ApiResult response = null;

            try {
                // Sends the FundRelease through the client's payByCard call; a JSONException is
                // passed to the activity, and null is returned in its place.
                response = client.payByCard(params[0]);


            } catch (JSONException ex) {
                getApp().handleException(ex);

            }

            return response;
        }

        /**
         * A success with an empty code leaves this screen for the envelope list; a returned code
         * is shown as a message and the user stays here. A failure matching
         * BankingRequests.sessionEndedCode triggers session expiry. The progress indicator is hidden in
         * all cases.
         */
        protected void handleResult(ApiResult response) {
            if (response != null && response.isSuccess()) {
                if (response.getCode() == null || response.getCode().isEmpty()) {


                    showEnvelopeSelection();

                } else {
                    if (response.getCode() != null && !response.getCode().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
                    }
                }
            } else {
                if (response != null && String.valueOf(BankingRequests.sessionEndedCode).equals(response.getMessage())) {
                    getApp().onSessionExpired();
                }
            }

            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(FundRelease... params) {
            return runRequest(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResult(result);
        }

        protected void onProgress(ApiResult... values) {

        }

        @Override
        protected void onProgressUpdate(ApiResult[] values) {
            onProgress(values);

        }
    }


}
