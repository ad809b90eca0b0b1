/*
 * Shows the twelve most recent calendar months in a grid and opens a statement for the month the
 * user taps. setupView builds a list of first-of-month dates, binds it to the grid through
 * StatementMonthsAdapter, and wires up the back button and item clicks. A tap creates a
 * StatementFragment for the same selected account and passes it the chosen month as a dd-MM-yyyy
 * string, plus a flag saying it was opened from the month view. The back button closes this
 * fragment.
 */
package com.brarovan.android.statement;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.StatementMonthsAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ExpandableHeightGridView;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoricalMonthsFragment extends BaseAccountFragment implements View.OnClickListener{

    //region private field
    Context context = null;
    View rootView = null;
    /**
     * Holds Date objects in grid order, with index 0 as the current month; the item click listener
     * reads it by position, so it must keep the same order as the adapter's data.
     */
    ArrayList months = null;
    Button backButton;
    TextView titleLabel;
    ExpandableHeightGridView monthsGrid;
    //endregion

    //region protected method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();

        // Inflate and return the layout
        rootView = inflater.inflate(R.layout.fragment_months_statement, container, false);

        // Return the layout
        return rootView;
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {

        // Hide the header
        getApp().setScreenMode(AppConstants.ScreenName.NONE);

        // Initialize the months grid
        monthsGrid = (ExpandableHeightGridView)rootView.findViewById(R.id.stmt_lstGridMonths);
        monthsGrid.setExpanded(true);

        // Initialize the title label
        titleLabel = (TextView)this.rootView.findViewById(R.id.stmt_txtSelectMonths);
        titleLabel.setText(ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_DETAILED));
        titleLabel.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_lable_text_size));
        titleLabel.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));

        // Initialize the back button
        backButton = (Button)rootView.findViewById(R.id.stmt_btnBack);
        backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        backButton.setOnClickListener(this);

        // Initialize the last 12 months, starting at the first day of the current month
        months = new ArrayList();
        Calendar month = Calendar.getInstance();
        // Moves to day 1 at 00:00:00 of the current month so every entry starts a month; starting
        // from day 31, Calendar would clamp the day when stepping back into shorter months and
        // later entries would drift off the 1st.
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.getTime();
        // Yields twelve dates: i = 0 stores the current month, i = 1 the previous one, up to i =
        // 11, eleven months back; subtracting months also crosses year boundaries, so January
        // steps back to December of the year before.
        for (int i = 0; i < 12; i++) {
            // Add the time
            months.add(month.getTime());

            // Go back one month
            month.add(Calendar.MONTH, -1);
        }

        // Bind the months to the grid
        StatementMonthsAdapter monthsAdapter = new StatementMonthsAdapter(getActivity(), months);
        monthsGrid.setAdapter(monthsAdapter);
        monthsAdapter.notifyDataSetChanged();

        // Month selection
        monthsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open the statement of the selected month
                StatementFragment moreStatements = new StatementFragment();
                // The statement opened from here loads for the same account the months were listed
                // for.
                moreStatements.setSelectedAccount(selectedAccount);

                // Get the selected date
                Date selectedDate = (Date) months.get(position);

                // Initialize the argument values
                Bundle guaArgs = buildArguments();
                // StatementFragment reads these keys in setupView: the flag switches it to a
                // single-month request with a back button, and the date must stay in the
                // dd-MM-yyyy pattern it parses with.
                guaArgs.putBoolean("ISFROMMONTHVIEW", true);
                guaArgs.putString("STATEMENT_MONTH",AppUtils.formatDate(selectedDate,"dd-MM-yyyy"));
                guaArgs.putString("strMenuTitle",ResourceHelper.getString(getResources(), R.string.STATEMENT_TITLE_HISTORICAL));

                // Pass the arguments to the statement fragment
                moreStatements.setArguments(guaArgs);
                getApp().showFragment(moreStatements);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        if(v.equals(backButton))
        {
            getApp().closeFragment(this);
        }
    }
    //endregion
}
