/*
 * Shows one direct debit instruction as a two-column grid of labels and values, with back, cancel
 * and payment-history buttons underneath. The caller hands over the instruction through
 * setInstruction and the account through the base class before the view is set up. setupView reads
 * the instruction's status to decide whether the cancel button shows, then calls
 * onSelectionStarted to build the rows by hand into detailsLayout. onCreateView inflates the
 * layout and keeps it in rootView, which setupView also reads. Button clicks arrive in onClick,
 * which closes this screen or opens the cancel or history screen for the same instruction and
 * account.
 */
package com.brarovan.android.directdebit;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.enums.AppConstants.AccountStatus;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class DirectDebitDetailFragment extends BaseAccountFragment implements View.OnClickListener {



	Context context = null;
	/**
	 * Set by onCreateView; setupView looks the help title up in it, so setupView must run after
	 * inflation.
	 */
	View rootView = null;
	TextView helpTitle = null;
	Button backButton = null;
	Button cancelButton = null;
	Button historyButton = null;
	/**
	 * Instruction being displayed; setupView and onSelectionStarted dereference it without a null
	 * check, so setInstruction must be called before the fragment is shown.
	 */
	DirectDebitInstruction3 instruction = null;
	/**
	 * Container that onSelectionStarted clears and refills with the row and divider layouts.
	 */
	LinearLayout detailsLayout = null;
	/**
	 * Button bar whose weight sum setupView changes depending on whether the cancel button is
	 * visible.
	 */
	LinearLayout bottomView = null;

	public DirectDebitDetailFragment() {
		super();
	}

	/**
	 * Rebuilds the detail grid from instruction and selectedAccount; clearing detailsLayout first
	 * means a second call replaces the rows instead of appending duplicates. Each row is a
	 * horizontal layout holding a label cell and a value cell, and each row is followed by a
	 * divider layout, so the last row also gets one.
	 */
	private void onSelectionStarted() {

		detailsLayout.removeAllViews();

		LinearLayout.LayoutParams commonParams = null;
		LinearLayout.LayoutParams leftParams = null;
		LinearLayout.LayoutParams rightParams = null;
		LinearLayout layout = null;
		LinearLayout dividerLayout = null;
		TextView textView = null;

		DisplayMetrics metrics = AppUtils.getDisplayMetrics(getApp());
		// Column widths are based on the full screen width, not on the width of detailsLayout.
		int columnWidth = metrics.widthPixels;
		int margin = (int) getResources().getDimension(R.dimen._2sdp);

		// One params object holding the small margin on all four sides, shared by every row,
		// divider and the top spacer.
		commonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		commonParams.setMargins(margin, margin, margin, margin);

		// Label and value columns split the screen 40/60; for a 1080 px wide screen that is 432 px
		// and 648 px.
		leftParams = new LinearLayout.LayoutParams((int) ( columnWidth * 0.4 ), LinearLayout.LayoutParams.WRAP_CONTENT);
		rightParams = new LinearLayout.LayoutParams((int) ( columnWidth * 0.6 ), LinearLayout.LayoutParams.WRAP_CONTENT);

		// Only the label column gets a right margin, which forms the gap between label and value.
		leftParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen._2sdp), 0);

		//added top divider
		layout = new LinearLayout(getContext());
		// Has no children and no background, so it only adds the common margins as spacing above
		// the first row.
		layout.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(layout, commonParams);

		//company row
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		//left hand column
		textView = new TextView(getContext());
		// The font flag is true for every label cell and false for every value cell, so the two
		// columns use different faces.
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		// Each label is the localized string with a colon appended.
		textView.setText(ResourceHelper.getString(getResources(), R.string.DD_LBL_COMPANY) + ":");
		layout.addView(textView, leftParams);

		//right hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		textView.setText(instruction.getServiceUserName());
		layout.addView(textView, rightParams);

		detailsLayout.addView(layout, commonParams);

		// The divider is an empty layout whose look comes entirely from its drawable background.
		dividerLayout = new LinearLayout(getContext());
		dividerLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
		dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(dividerLayout, commonParams);


		//reference row
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		//left hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		textView.setText(ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE) + ":");
		layout.addView(textView, leftParams);

		//right hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		textView.setText(instruction.getReferenceNumber());
		layout.addView(textView, rightParams);

		detailsLayout.addView(layout, commonParams);

		dividerLayout = new LinearLayout(getContext());
		dividerLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
		dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(dividerLayout, commonParams);


		//amount row
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		//left hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		textView.setText(ResourceHelper.getString(getResources(), R.string.DD_LBL_AMOUNT) + ":");
		layout.addView(textView, leftParams);

		//right hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		// Formatted with the selected account's currency code, so selectedAccount must be set as
		// well as instruction.
		textView.setText(CurrencyFormatter.formatAmount(instruction.getAmount(), selectedAccount.getCurrencyCode()));
		layout.addView(textView, rightParams);

		detailsLayout.addView(layout, commonParams);

		dividerLayout = new LinearLayout(getContext());
		dividerLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
		dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(dividerLayout, commonParams);


		//from account row
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		//left hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		textView.setText(ResourceHelper.getString(getResources(), R.string.DD_LBL_FROM_ACC) + ":");
		layout.addView(textView, leftParams);

		//right hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		// The source account comes from the selected account, not from the instruction itself.
		textView.setText(selectedAccount.getDisplayTitle());
		layout.addView(textView, rightParams);

		detailsLayout.addView(layout, commonParams);

		dividerLayout = new LinearLayout(getContext());
		dividerLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
		dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(dividerLayout, commonParams);


		//status row
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		//left hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		textView.setText(ResourceHelper.getString(getResources(), R.string.DD_LBL_STATUS) + ":");
		layout.addView(textView, leftParams);

		//right hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		// setStatusText maps the numeric code to a label; an unrecognized code leaves this cell
		// empty.
		setStatusText(instruction.getStatusCode(), textView);
		layout.addView(textView, rightParams);

		detailsLayout.addView(layout, commonParams);

		dividerLayout = new LinearLayout(getContext());
		dividerLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
		dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(dividerLayout, commonParams);


		//date of last payment row
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		//left hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		textView.setText(ResourceHelper.getString(getResources(), R.string.DD_LBL_DATE_LAST_TAKEN) + ":");
		layout.addView(textView, leftParams);

		//right hand column
		textView = new TextView(getContext());
		textView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		// A last payment date equal to the app's minimum date marks that nothing has been taken
		// yet and shows as an empty cell; any other date shows as day/month/year, for example
		// 05/03/2021.
		textView.setText(instruction.getLastPaymentDate().equals(AppUtils.getMinDate()) == false ? AppUtils.formatDate(instruction.getLastPaymentDate(), "dd/MM/yyyy") : "");
		layout.addView(textView, rightParams);

		detailsLayout.addView(layout, commonParams);

		dividerLayout = new LinearLayout(getContext());
		dividerLayout.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
		dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailsLayout.addView(dividerLayout, commonParams);
	}

	/**
	 * Parses the status string with Integer.parseInt, so a non-numeric code throws
	 * NumberFormatException. The code is then compared against each AccountStatus code in turn,
	 * and the first match sets the localized label. If none of the eight codes matches, the text
	 * view keeps whatever text it already had.
	 */
	private void setStatusText(String statusCode, TextView textView) {

		int currStatus = Integer.parseInt(statusCode);
		if (currStatus == AccountStatus.Setup.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_SETUP));
		} else if (currStatus == AccountStatus.Active.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_ACTIVE));
		} else if (currStatus == AccountStatus.Amendment.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_AMENDMENT));
		} else if (currStatus == AccountStatus.Reinstate.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_REINSTATE));
		} else if (currStatus == AccountStatus.Dormancy.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_DORMANCY));
		} else if (currStatus == AccountStatus.Expired.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_EXPIRED));
		} else if (currStatus == AccountStatus.Cancel.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_CANCEL));
		} else if (currStatus == AccountStatus.Rejected.getCode()) {
			textView.setText(ResourceHelper.getString(getResources(), R.string.DD_REJECTED));
		}
	}

	/**
	 * Opens the cancel screen for the given instruction. The new fragment receives the same
	 * arguments and selected account as this one, and the app then displays it.
	 */
	private void openCancelFragment(DirectDebitInstruction3 ddInstruction) {

		CancelInstructionFragment fragment = new CancelInstructionFragment();
		fragment.setArguments(buildArguments());
		fragment.setSelectedAccount(selectedAccount);
		fragment.setCancelInfo(ddInstruction);
		getApp().showFragment(fragment);
	}

	/**
	 * Opens the payment history for the given instruction, passing this fragment's arguments and
	 * selected account to the new screen.
	 */
	private void openHistoryFragment(DirectDebitInstruction3 ddInstruction) {

		DirectDebitPaymentsFragment fragment = new DirectDebitPaymentsFragment();
		fragment.setArguments(buildArguments());
		fragment.setSelectedAccount(selectedAccount);
		fragment.setDirectDebitInfo(ddInstruction);
		getApp().showFragment(fragment);
	}

	/**
	 * Nothing is fetched here; everything shown comes from the instruction passed in through
	 * setInstruction.
	 */
	@Override
	protected void loadData() {
	}

	@Override
	protected void setupView(View view, Bundle savedInstanceState) {

		// The help title is found through rootView, while the other views are found through the
		// view argument.
		helpTitle = (TextView) rootView.findViewById(R.id.txt_help_top);
		helpTitle.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
		// The title text is formatted with the title of the current menu item.
		helpTitle.setText(ResourceHelper.getFormattedString(getResources(), R.string.DD_VIEW_TITLE, getCurrentMenuItem().getTitle()));

		detailsLayout = (LinearLayout) view.findViewById(R.id.dd_lnrDetails);
		bottomView = (LinearLayout) view.findViewById(R.id.dd_lnrBottomView);

		backButton = (Button) view.findViewById(R.id.dd_btnBack);
		backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

		cancelButton = (Button) view.findViewById(R.id.dd_btnCancel);
		cancelButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		cancelButton.setText(ResourceHelper.getString(getResources(), R.string.DD_BTN_CANCEL_DD));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

		historyButton = (Button) view.findViewById(R.id.dd_btnHistory);
		historyButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		historyButton.setText(ResourceHelper.getString(getResources(), R.string.DD_BTN_PAYMENT_HISTORY));
		historyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);

		// Cancelled, expired and rejected instructions cannot be cancelled again, so their cancel
		// button is hidden. The bar's weight sum is 2 with two buttons visible and 3 with three.
		// The list screen's swipe menu applies the same three statuses.
		int statusCode = Integer.parseInt(instruction.getStatusCode());
		if (statusCode == AccountStatus.Cancel.getCode() || statusCode == AccountStatus.Expired.getCode() || statusCode == AccountStatus.Rejected.getCode()) {
			cancelButton.setVisibility(View.GONE);
			bottomView.setWeightSum(2);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			bottomView.setWeightSum(3);
		}


		// The rows are built last, after the buttons are set up, and need instruction and
		// selectedAccount to be in place.
		onSelectionStarted();
	}

	/**
	 * Must be called before the fragment is shown; nothing here copies or checks the instruction.
	 */
	public void setInstruction(DirectDebitInstruction3 info) {
		this.instruction = info;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = container.getContext();
		// Inflated with attachToRoot false, so the fragment framework adds the view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_dd_instruction_detail, container, false);
		return rootView;
	}

	@Override
	public void onClick(View v) {

		// Matches the clicked view against the three stored buttons. Back asks the app to close
		// this fragment; the other two open new screens for the same instruction.
		if (v.equals(backButton)) {
			getApp().closeFragment(this);
		} else if (v.equals(cancelButton)) {
			openCancelFragment(instruction);
		} else if (v.equals(historyButton)) {
			openHistoryFragment(instruction);
		}
	}
}
