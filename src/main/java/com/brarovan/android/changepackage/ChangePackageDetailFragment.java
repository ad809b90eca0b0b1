/*
 * Lets the user review the fees of one chosen package, pick a future effective date and confirm
 * the switch. setPackage must supply the package before setupView runs, because setupView reads
 * its name and switch interval and then calls onSelectionStarted, which starts LoadFeesTask to
 * fill the fee list. The date button opens a picker whose result is written back into the button's
 * text as dd-MMM-yyyy, and that text is the only store of the chosen date. Confirm checks the date
 * and the terms box, then submitChange sends the change through SubmitChangeTask, whose success
 * dialog returns the user home.
 */
package com.brarovan.android.changepackage;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AgreementAccount;
import com.brarovan.android.MobileHelpers.DataInfo.PackageChangeInfo;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.FeesAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class ChangePackageDetailFragment extends BaseAccountFragment
		implements DatePickerDialog.OnDateSetListener,
		View.OnClickListener {

	Context context = null;
	View view = null;

	TextView helpLabel = null;

	ListView feesList = null;
	/**
	 * Fee rows shown by FeesAdapter; the list is replaced by an empty one before each load and by
	 * the server's items on success.
	 */
	ArrayList fees = null;

	/**
	 * Package chosen on the list screen; it must be set through setPackage before setupView.
	 */
	PackageChangeInfo packageInfo = null;

	public ChangePackageDetailFragment() {
		fees = new ArrayList();
	}

	CheckBox termsCheckBox = null;

	Button scheduleDateButton = null;

	TextView scheduleDateLabel = null;
	TextView termsLabel = null;

	Button backButton = null;
	Button confirmButton = null;

	/**
	 * Opens the date picker preset to the date already on the button, or to today when the button
	 * is empty or still shows the MPIN_HNT_DOB text, and limits the choice to tomorrow or later.
	 */
	private void applyMenuTarget() {

		Calendar calendar = Calendar.getInstance();
		if (scheduleDateButton.getText().toString().isEmpty()
				|| scheduleDateButton.getText().toString()
						.equalsIgnoreCase(
								ResourceHelper.getString(getResources(),
										R.string.MPIN_HNT_DOB))) {

		} else {
			// Parses with the same dd-MMM-yyyy pattern that onDateSet writes, so changing one
			// pattern requires changing the other.
			calendar.setTime(AppUtils.parseDate(scheduleDateButton.getText()
					.toString(), "dd-MMM-yyyy"));
		}

		// Launch Date Picker Dialog
		DatePickerDialog dpd = new DatePickerDialog(getApp().getHomeActivity(),
				R.style.datePickerTheme, this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		// Earliest selectable date is tomorrow
		Calendar min = Calendar.getInstance();
		// The minimum is exactly one day after the current moment, so today can't be picked but
		// tomorrow can.
		min.add(Calendar.DATE, 1);

		// Below API 21 the calendar view is hidden and the minimum is set one second earlier than
		// on newer versions.
		if (Build.VERSION.SDK_INT < 21) {
			dpd.getDatePicker().setCalendarViewShown(false);
			dpd.getDatePicker().setMinDate(
					min.getTimeInMillis() - 1000);
		} else {
			dpd.getDatePicker().setMinDate(min.getTimeInMillis());
		}

		dpd.show();

	}

	private void submitChange() {
		try {

			// getBankingRequests may throw ServiceException, shown as a message, or
			// SessionException, which ends the session; a null service means nothing is sent.
			BankingRequests service = getApp().getBankingRequests(true);

			if (service != null) {

				// Builds a fresh request holding only the parsed effective date plus the name,
				// account, agreement and sort code of the chosen package.
				PackageChangeInfo change = new PackageChangeInfo();
				change.setPackageEffectiveDate(AppUtils.parseDate(
						scheduleDateButton.getText().toString(),
						"dd-MMM-yyyy"));
				change.setPackageDisplayName(packageInfo
						.getPackageDisplayName());
				change.setAccountNumber(packageInfo.getAccountNumber());
				change.setAgreementCode(packageInfo.getAgreementCode());
				change.setSortCode(packageInfo.getSortCode());

				new SubmitChangeTask(service).execute(change);

			}

		} catch (ServiceException ex) {
			AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
		} catch (SessionException ex) {
			getApp().onSessionExpired();
		}
	}

	/**
	 * Starts loading the fees for the chosen package. The sort code comes from selectedAccount,
	 * set by the list screen, while the account number and agreement code come from packageInfo.
	 */
	public void onSelectionStarted() {
		try {

			// Reset first, so a failed or empty response leaves the fee list empty instead of
			// showing earlier rows.
			fees = new ArrayList();

			BankingRequests service = getApp().getBankingRequests(true);

			if (service != null) {

				AgreementAccount account = new AgreementAccount();
				account.setCardHolderId(getApp().getCardHolderId());
				account.setAccountNumber(packageInfo.getAccountNumber());
				account.setSchemeCode(getApp().getSchemeCode());
				account.setAgreementCode(packageInfo.getAgreementCode());
				account.setSortCode(selectedAccount.getSortCode());

				new LoadFeesTask(service).execute(account);

			}

		} catch (ServiceException ex) {
			AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
		} catch (SessionException ex) {
			getApp().onSessionExpired();
		}
	}

	@Override
	protected void setupView(View rootView, Bundle savedInstanceState) {

		feesList = (ListView) rootView.findViewById(R.id.cp_listFees);

		// Looked up through the view field set in onCreateView rather than through rootView.
		helpLabel = (TextView) view.findViewById(R.id.txt_help_top);
		helpLabel.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		helpLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.help_text_size));
		helpLabel.setText(packageInfo.getPackageDisplayName());

		termsCheckBox = (CheckBox) rootView.findViewById(R.id.cp_chkCondition);
		// The package's switch interval, converted to a string, fills the placeholder in the
		// confirmation text; a null interval would throw.
		termsCheckBox.setText(ResourceHelper.getFormattedString(getResources(),
				R.string.CHANGEPACKAGE_CHK_PACKAGE_CONFIRM,
				packageInfo.getAllowPackageSwitchOnceInDays().toString()));
		termsCheckBox.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		termsCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.lable_text_size));
		termsCheckBox.setTextColor(getResources().getColor(
				R.color.APP_LABEL_TEXT_COLOR));

		scheduleDateButton = (Button) rootView.findViewById(R.id.cp_btnScheduleDate);
		scheduleDateButton.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		scheduleDateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.textbox_text_size));
		scheduleDateButton.setHint(ResourceHelper.getString(getResources(),
				R.string.CHANGEPACKAGE_HNT_SCHEDULE_DATE));

		scheduleDateLabel = (TextView) rootView.findViewById(R.id.cp_lblScheduleDate);
		scheduleDateLabel.setText(ResourceHelper.getString(getResources(),
				R.string.CHANGEPACKAGE_LBL_SCHEDULE_DATE));
		scheduleDateLabel.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		scheduleDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.lable_text_size));
		scheduleDateLabel.setTextColor(getResources().getColor(
				R.color.APP_LABEL_TEXT_COLOR));

		termsLabel = (TextView) rootView.findViewById(R.id.cp_lblNote);
		termsLabel.setText(ResourceHelper.getString(getResources(),
				R.string.FEES_LBL_TERMS_CONDITION));
		termsLabel.setTypeface(AppUtils.getFont(getActivity().getAssets(),
				true));
		termsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.lable_text_size));
		termsLabel.setTextColor(getResources().getColor(
				R.color.APP_LABEL_TEXT_COLOR));

		confirmButton = (Button) rootView.findViewById(R.id.cp_btnConfirm);
		confirmButton.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		confirmButton.setText(ResourceHelper.getString(getResources(),
				R.string.CHANGEPACKAGE_BTN_CONFIRM));
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.button_text_size));

		backButton = (Button) rootView.findViewById(R.id.cp_btnBack);
		backButton.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		backButton.setText(ResourceHelper.getString(getResources(),
				R.string.CHANGEPACKAGE_BTN_BACK));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.button_text_size));

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		scheduleDateButton.setOnClickListener(this);

		// Fee loading starts only once all views exist, since the task's result handler writes
		// into feesList.
		onSelectionStarted();

	}

	public void setPackage(PackageChangeInfo info) {
		this.packageInfo = info;
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void onAccountChanged() {
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			getApp().closeFragment(this);
		} else if (v.equals(confirmButton)) {
			// With no date yet, the confirm tap simulates a tap on the date button, which reaches
			// the scheduleDateButton branch below and opens the picker.
			if (scheduleDateButton.getText() == null
					|| scheduleDateButton.getText().toString().isEmpty()) {
				scheduleDateButton.performClick();
			} else if (!termsCheckBox.isChecked()) {
				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(
						getResources(), R.string.CHANGEPACKAGE_ERR_PACKAGE_CONFIRM));
			} else {
				submitChange();
			}
		} else if (v.equals(scheduleDateButton)) {
			applyMenuTarget();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		context = container.getContext();
		view = inflater.inflate(R.layout.fragment_change_package_detail,
				container, false);
		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Calendar.set keeps the current time of day. monthOfYear is zero-based, as Calendar
		// expects, so no adjustment is needed.
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.set(year, monthOfYear, dayOfMonth);
		cal.setTimeZone(TimeZone.getDefault());

		// The formatted text becomes the chosen date that submitChange and applyMenuTarget read
		// back from the button.
		String deathDate = AppUtils.formatDate(cal.getTime(), "dd-MMM-yyyy");
		scheduleDateButton.setText(deathDate);
	}

	/**
	 * Loads fees off the main thread. The progress indicator is shown in the constructor and
	 * hidden on both completion paths: directly on a null result, otherwise at the end of
	 * handleFees.
	 */
	private class LoadFeesTask extends
			AsyncTask<AgreementAccount, ApiResult, Object> {

		BankingRequests service = null;

		public LoadFeesTask(BankingRequests service) {
			getApp().showProgress(getApp().getHomeActivity());
			this.service = service;
		}

		/**
		 * A JSONException is passed to the app's handler and yields null, which onPostExecute
		 * treats as nothing to show.
		 */
		protected ApiResult requestFees(AgreementAccount... params) {
			ApiResult result = null;
			try {
				result = this.service.getSchemeFees(params[0]);
			} catch (JSONException ex) {
				getApp().handleException(ex);
			}
			return result;
		}

		protected void publishFeesProgress(ApiResult... progress) {

		}

		protected void handleFees(ApiResult result) {
			// Success with items replaces the fee list, and success without items shows the server
			// code, if any, as a message. A failure whose message equals the session-ended code,
			// as text, ends the session.
			if (result.isSuccess()) {
				if (result.getItems() != null) {
					fees = result.getItems();
				} else if (result.getCode() != null
						&& !result.getCode().isEmpty()) {
					AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
				}
			} else if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
				getApp().onSessionExpired();
			}

			// The adapter is rebuilt on every outcome, so a failure still displays the empty list
			// set in onSelectionStarted.
			FeesAdapter adapter = new FeesAdapter(getActivity(), fees);
			feesList.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			getApp().hideProgress();

		}

		@Override
		protected Object doInBackground(AgreementAccount... params) {
			return this.requestFees(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result == null) {
				getApp().hideProgress();
				return;
			}
			this.handleFees((ApiResult) result);
		}

		@Override
		protected void onProgressUpdate(ApiResult... progress) {
			this.publishFeesProgress(progress);
		}
	}

	/**
	 * Sends the package change off the main thread, with the same progress handling as
	 * LoadFeesTask.
	 */
	private class SubmitChangeTask extends
			AsyncTask<PackageChangeInfo, ApiResult, Object> {

		BankingRequests service = null;

		public SubmitChangeTask(BankingRequests service) {
			getApp().showProgress(getApp().getHomeActivity());
			this.service = service;
		}

		protected ApiResult requestChange(PackageChangeInfo... params) {
			ApiResult result = null;
			try {
				result = this.service.changePackage(params[0]);
			} catch (JSONException ex) {
				getApp().handleException(ex);
			}
			return result;
		}

		protected void publishChangeProgress(ApiResult... progress) {

		}

		protected void handleChangeResult(ApiResult result) {

			// On success, a non-empty code is shown as a message and no success dialog appears. An
			// empty or null code opens the success dialog, whose button navigates home. Other
			// failures only hide the progress indicator.
			if (result.isSuccess()) {
				if (result.getCode() != null && !result.getCode().isEmpty()) {
					if (result.getCode() != null
							&& !result.getCode().isEmpty()) {
						AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
					}
				} else {
					AppUtils.showConfirmDialog(
							getApp().getHomeActivity(),
							"",
							ResourceHelper.getString(getResources(),
									R.string.CHANGEPACKAGE_STR_SUCCESS_MESSAGE),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getApp().navigateHome();
								}
							});
				}

			} else if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
				getApp().onSessionExpired();
			}

			getApp().hideProgress();

		}

		@Override
		protected Object doInBackground(PackageChangeInfo... params) {
			return this.requestChange(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result == null) {
				getApp().hideProgress();
				return;
			}
			this.handleChangeResult((ApiResult) result);
		}

		@Override
		protected void onProgressUpdate(ApiResult... progress) {
			this.publishChangeProgress(progress);
		}
	}

}
