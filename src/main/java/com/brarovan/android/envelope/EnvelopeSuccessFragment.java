/*
 * Shows a summary of an Envelope (name, reserved amount, priority and monthly day), followed by
 * radio-button choices for what to do next. The Envelope must be handed in through setDataInfo
 * before setupView runs, because setupView and applyMenuTarget read it directly. setupView builds
 * the option labels and decides whether the second option is enabled. applyMenuTarget then draws
 * the detail rows and the radio group into detailsLayout. When continue is pressed, onClick turns
 * the checked button's position into a follow-up fragment, passes it the selected account, and
 * shows it through the app's showFragment.
 */
package com.brarovan.android.envelope;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.standingorder.StandingOrderCreateFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

/**
 * Registers itself as the click listener, so onClick only has to compare the clicked view against
 * continueButton.
 */
public class EnvelopeSuccessFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View rootView = null;
    Button continueButton = null;
    TextView helpTextView;
    LinearLayout detailsLayout = null;
    /**
     * Supplied by setDataInfo and null until then; setupView dereferences it, so it must be set
     * before the view is built.
     */
    Envelope dataInfo = null;

    RadioGroup optionGroup = null;
    /**
     * One slot per entry in options; sized in setupView and filled in applyMenuTarget, where each
     * button's id and tag equal its index.
     */
    AppCompatRadioButton[] optionButtons = null;
    /**
     * Raw list of option labels whose positions drive onClick: 0 envelopes list, 1 new standing
     * order, 2 card payment, 3 direct debit (present only when allowed).
     */
    ArrayList options = null;
    /**
     * When true, the second option is drawn disabled; recomputed in setupView before the options
     * are drawn.
     */
    boolean reserveDisabled = true;

    public EnvelopeSuccessFragment() {

    }


    /**
     * Nothing to fetch: the screen draws only from the Envelope given through setDataInfo and the
     * selected account.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        // The order of these adds fixes the indices onClick switches on, so new options must be
        // appended after them or onClick changed to match.
        options = new ArrayList();
        options.add(ResourceHelper.getString(getResources(), R.string.ENV_RDO_BTN_RESERVE_LATER));
        options.add(ResourceHelper.getString(getResources(), R.string.ENV_RDO_BTN_NEW_SO));
        options.add(ResourceHelper.getString(getResources(), R.string.ENV_RDO_BTN_PAY_BY_CARD));
        // The direct debit option is added last and only for accounts allowed that menu item, so
        // there are three or four options.
        if (getApp().isAccountAllowed(MenuItem2.Direct_Debit.getId(), selectedAccount)) {
            MenuState directDebitMenuState = findMenuItem(MenuItem2.Direct_Debit.getId(), ResourceHelper.getString(getResources(), R.string.MENU_DIRECT_DEBIT));
            // The label embeds the title of the MenuState that findMenuItem returns for the direct
            // debit item.
            options.add(ResourceHelper.getFormattedString(getResources(), R.string.ENV_RDO_BTN_PAY_BY_DD, directDebitMenuState.getTitle()));
        }
        // Sized after the list is final so applyMenuTarget can fill it by option position.
        optionButtons = new AppCompatRadioButton[options.size()];

        continueButton = (Button) view.findViewById(R.id.env_btnContinue);
        continueButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        continueButton.setOnClickListener(this);

        continueButton.setOnClickListener(this);
        // Looked up on rootView, which onCreateView sets, so this relies on onCreateView having
        // run first.
        helpTextView = (TextView) rootView.findViewById(R.id.txt_help_top);
        helpTextView.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        helpTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_ENV_SAVED_TITLE));
        detailsLayout = (LinearLayout) view.findViewById(R.id.env_lnr_Details);
        // Starts disabled when the envelope already has a direct debit instruction: an id of 5
        // gives true and an id of 0 gives false. A null dataInfo or null instruction id throws
        // here.
        reserveDisabled = (dataInfo.getDirectDebitInstructionId().intValue() > 0 ? true : false);

        // Only re-checked when there is no instruction yet and the account may use direct debit.
        // The second option is then disabled if the account is not allowed the standing-order
        // screen that onSelectionStarted finds. Without direct debit permission the flag stays
        // false.
        if(!reserveDisabled) {
            if (getApp().isAccountAllowed(MenuItem2.Direct_Debit.getId(), selectedAccount)) {
                reserveDisabled = !getApp().isAccountAllowed(onSelectionStarted(), selectedAccount);
            }
        }

        // Must come after options, optionButtons and reserveDisabled are set, since
        // applyMenuTarget reads all three.
        applyMenuTarget();
    }

    public void setDataInfo(Envelope obj) {
        this.dataInfo = obj;
    }

    // Builds the envelope details rows and the list of follow-up options
    private void applyMenuTarget() {

        // Clearing first keeps repeated calls from stacking duplicate rows.
        detailsLayout.removeAllViews();

        DisplayMetrics metrics = AppUtils.getDisplayMetrics(getApp());
        int screenWidth = metrics.widthPixels;

        LinearLayout.LayoutParams paramLR = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int iMargin = (int) (getResources().getDimension(R.dimen._2sdp));
        paramLR.setMargins(iMargin, iMargin, iMargin, iMargin);

        // Label and value columns split the full screen width 40/60. On a 1080-pixel-wide screen
        // that gives 432 and 648 pixels, and the label also takes a small right margin.
        LinearLayout.LayoutParams lblParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT);
        lblParams.setMargins(0, 0, (int) (getResources().getDimension(R.dimen._2sdp)), 0);

        // An empty horizontal row is added ahead of the first detail row, using the shared
        // margins.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(layout, paramLR);

        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView lbl = new TextView(getContext());
        lbl.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lbl.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        lbl.setText(ResourceHelper.getString(getResources(), R.string.ENV_HNT_ENVELOPE_NAME));
        layout.addView(lbl, lblParams);

        TextView data = new TextView(getContext());
        data.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        data.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        data.setText(dataInfo.getEnvelopeName());
        layout.addView(data, dataParams);

        detailsLayout.addView(layout, paramLR);

        // An empty row with the bottom_corner_dark_colored background goes between detail rows,
        // and the same pattern repeats after each row below.
        layout = new LinearLayout(getContext());
        layout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(layout, paramLR);

        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        lbl = new TextView(getContext());
        lbl.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lbl.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The label gets the account currency's symbol inserted, and the value below is formatted
        // with the same currency code, so both follow selectedAccount.
        lbl.setText(ResourceHelper.getFormattedString(getResources(), R.string.ENV_HNT_AMOUNT, CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())));
        layout.addView(lbl, lblParams);

        data = new TextView(getContext());
        data.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        data.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        data.setText(CurrencyFormatter.formatAmount(dataInfo.getAmountReserved().doubleValue(), selectedAccount.getCurrencyCode()));
        layout.addView(data, dataParams);

        detailsLayout.addView(layout, paramLR);

        layout = new LinearLayout(getContext());
        layout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(layout, paramLR);

        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        lbl = new TextView(getContext());
        lbl.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lbl.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        lbl.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_PRIORITY));
        layout.addView(lbl, lblParams);

        data = new TextView(getContext());
        data.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        data.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // Concatenating with an empty string turns the priority into text for setText; the day row
        // below does the same.
        data.setText(dataInfo.getFundAllocationPriority() + "");
        layout.addView(data, dataParams);

        detailsLayout.addView(layout, paramLR);

        layout = new LinearLayout(getContext());
        layout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(layout, paramLR);

        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        lbl = new TextView(getContext());
        lbl.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lbl.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        lbl.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_DATE_EVERY_MONTH));
        layout.addView(lbl, lblParams);

        data = new TextView(getContext());
        data.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        data.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        data.setText(dataInfo.getFundAllocationDay() + "");
        layout.addView(data, dataParams);

        detailsLayout.addView(layout, paramLR);

        // Options
        layout = new LinearLayout(getContext());
        layout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(layout, paramLR);

        // Full-width params for the options heading and the radio group, which span both columns
        // instead of using the 40/60 split.
        LinearLayout.LayoutParams wrapparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        lbl = new TextView(getContext());
        lbl.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lbl.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        lbl.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_RESERVE_MONEY));
        layout.addView(lbl, wrapparams);
        detailsLayout.addView(layout, paramLR);

        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Buttons go into one vertical RadioGroup, so checking one unchecks the rest.
        optionGroup = new RadioGroup(getContext());
        optionGroup.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < options.size(); i++) {
            optionButtons[i] = new AppCompatRadioButton(getContext());
            optionButtons[i].setText(options.get(i).toString());
            // Id and tag both equal the index, so the position onClick gets from indexOfChild
            // matches the order in options.
            optionButtons[i].setId(i);
            optionButtons[i].setTag(i);
            optionButtons[i].setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
            optionButtons[i].setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            optionButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            // The first option is checked by default, so pressing continue normally has a
            // selection.
            if (i == 0) {
                optionButtons[i].setChecked(true);
            }

            // Only the second option, the standing-order choice in onClick, can be disabled; every
            // other option is always enabled.
            if (i == 1 && reserveDisabled) {
                optionButtons[i].setEnabled(false);
            } else {
                optionButtons[i].setEnabled(true);
            }

            optionGroup.addView(optionButtons[i]);
        }

        layout.addView(optionGroup, wrapparams);

        detailsLayout.addView(layout, paramLR);
    }

    @Override
    public void onClick(View v) {

        // Only the continue button is handled; any other view passed in does nothing.
        if (v.equals(continueButton)) {
            BaseAccountFragment fragment = null;

            // The checked id is resolved back to its child position; because ids were set to
            // indices, both are the same number.
            int optionID = optionGroup.getCheckedRadioButtonId();
            View radioButton = optionGroup.findViewById(optionID);
            int index = optionGroup.indexOfChild(radioButton);

            if (index == 0) {
                EnvelopesFragment envelopesFragment = new EnvelopesFragment();
                fragment = envelopesFragment;
                envelopesFragment.setSelectedAccount(selectedAccount);
                Bundle arguments = buildArguments();
                // Adds SELECTED_ENV set to 1 on top of the base arguments from buildArguments.
                arguments.putInt("SELECTED_ENV", 1);
                envelopesFragment.setArguments(arguments);
            } else if (index == 1) {

                Bundle args = new Bundle();
                MenuState menuState = null;
                boolean found = false;

                {
                    // Searches the main menu items first, then the left menu, for the first
                    // standing-order screen, so its id and title can be passed on.
                    // onSelectionStarted does the same search, so the two should stay in step.
                    for (int i = 0; i < getApp().getMenuItems().size(); i++) {
                        menuState = (MenuState) getApp().getMenuItems().get(i);

                        if (menuState.getScreenId() == MenuItem2.Standing_Orders.getId() ||
                                menuState.getScreenId() == MenuItem2.Standing_Orders_HomePage.getId()) {
                            args.putInt("MenuID", menuState.getScreenId());
                            args.putString("strMenuTitle", menuState.getTitle());
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    for (int i = 0; i < getApp().getLeftMenuItems().size(); i++) {
                        menuState = (MenuState) getApp().getLeftMenuItems().get(i);

                        if (menuState.getScreenId() == MenuItem2.Standing_Orders.getId() ||
                                menuState.getScreenId() == MenuItem2.Standing_Orders_HomePage.getId()) {
                            args.putInt("MenuID", menuState.getScreenId());
                            args.putString("strMenuTitle", menuState.getTitle());
                            found = true;
                            break;
                        }
                    }
                }

                // If neither menu has a standing-order entry, fall back to the Standing_Orders id
                // and its string resource title.
                if (!found) {
                    args.putInt("MenuID", MenuItem2.Standing_Orders.getId());
                    args.putString("strMenuTitle", ResourceHelper.getString(getResources(), R.string.MENU_STANDING_ORDERS));
                }

                StandingOrderCreateFragment soFragment = new StandingOrderCreateFragment();
                fragment = soFragment;
                fragment.setSelectedAccount(selectedAccount);
                fragment.setArguments(args);
                // The new standing order is tied to this envelope, and the envelope choice is
                // locked on that screen.
                soFragment.setEnvelopeLocked(true);
                soFragment.setSelectedEnvelope(dataInfo);

                // Shown here and then returned, so this branch skips the shared showFragment call
                // at the end.
                getApp().showFragment(soFragment);
                return;
            } else if (index == 2) {
                // Pay by card
                EnvelopeCardFragment beneficiaryFragment = new EnvelopeCardFragment();
                fragment = beneficiaryFragment;
                beneficiaryFragment.setEnvelope(dataInfo);
                beneficiaryFragment.setSelectedAccount(selectedAccount);
                beneficiaryFragment.setArguments(buildArguments());
            } else if (index == 3) {
                //DD screen
                if (dataInfo.getDirectDebitInstructionId().intValue() > 0) {
                    openPendingFragment();
                } else {
                    openDefaultFragment();
                }
                return;
            } else {
                // Any other position leaves the screen unchanged.
                return;
            }

            // Reached only from branches 0 and 2, which build the fragment without showing it.
            getApp().showFragment(fragment);
        }
    }

    /**
     * Used when the envelope already has a direct debit instruction; passes on the envelope, the
     * account and the base arguments.
     */
    private void openPendingFragment() {
        EnvelopeExistingDirectDebitFragment directDebitFragment = new EnvelopeExistingDirectDebitFragment();
        directDebitFragment.setEnvelope(dataInfo);
        directDebitFragment.setSelectedAccount(selectedAccount);
        directDebitFragment.setArguments(buildArguments());
        getApp().showFragment(directDebitFragment);
    }

    /**
     * Used when there is no instruction yet; it takes the same inputs as openPendingFragment but
     * opens a different screen.
     */
    private void openDefaultFragment() {
        EnvelopeDirectDebitFragment directDebitFragment = new EnvelopeDirectDebitFragment();
        directDebitFragment.setEnvelope(dataInfo);
        directDebitFragment.setSelectedAccount(selectedAccount);
        directDebitFragment.setArguments(buildArguments());
        getApp().showFragment(directDebitFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context comes from the container. The view is inflated unattached and kept in rootView,
        // which setupView later reads.
        context = container.getContext();

        rootView = inflater.inflate(R.layout.fragment_envelope_expense_success, container, false);

        return rootView;
    }

    /**
     * Returns the screen id of the first standing-order entry, checking the main menu before the
     * left menu, or 0 when neither has one; setupView passes the result to isAccountAllowed.
     */
    public Integer onSelectionStarted() {
        for (int i = 0; i < getApp().getMenuItems().size(); i++) {
            MenuState menuState = (MenuState) getApp().getMenuItems().get(i);
            if (menuState.getScreenId() == MenuItem2.Standing_Orders.getId() ||
                    menuState.getScreenId() == MenuItem2.Standing_Orders_HomePage.getId()) {
                return menuState.getScreenId();
            }
        }

        for (int i = 0; i < getApp().getLeftMenuItems().size(); i++) {
            MenuState menuState = (MenuState) getApp().getLeftMenuItems().get(i);
            if (menuState.getScreenId() == MenuItem2.Standing_Orders.getId() ||
                    menuState.getScreenId() == MenuItem2.Standing_Orders_HomePage.getId()) {
                return menuState.getScreenId();
            }
        }

        return 0;
    }
}
