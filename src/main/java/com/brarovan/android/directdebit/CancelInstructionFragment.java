/*
 * Asks the user to confirm cancelling one direct debit instruction, then sends the cancellation.
 * setCancelInfo must supply the instruction before setupView runs, because the help, description
 * and note texts are all formatted from the current menu title and the instruction's service user
 * name. Yes builds an update request from the selected account and the instruction id and runs
 * SubmitCancelTask, which calls the banking API off the main thread; No closes the fragment. On
 * success with no code, the user confirms a thank-you dialog and is taken to
 * DirectDebitListFragment.
 */
package com.brarovan.android.directdebit;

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
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitUpdateRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class CancelInstructionFragment extends BaseAccountFragment implements
		View.OnClickListener {

	Context context = null;
	View rootView = null;

	TextView helpTextView = null;
	Button yesButton = null, noButton = null;
	/**
	 * Supplied through setCancelInfo; if it is still null, setupView and the request build both
	 * throw.
	 */
	DirectDebitInstruction3 cancelInfo = null;

	LinearLayout detailsLayout = null;
	LinearLayout bottomLayout = null;
	TextView descriptionView = null, noteView = null;

	@Override
	protected void loadData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		rootView = inflater.inflate(R.layout.fragment_dd_instruction_cancel,
				container, false);
		return rootView;
	}

	@Override
	protected void setupView(View view, Bundle savedInstanceState) {

		helpTextView = (TextView) rootView.findViewById(R.id.txt_help_top);
		helpTextView.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(R.integer.help_text_size));
		String helpText = ResourceHelper.getFormattedString(getResources(),
				R.string.DD_CANCEL_TITLE, getCurrentMenuItem().getTitle(),
				cancelInfo.getServiceUserName());
		helpTextView.setText(helpText);
		// The help text is built and then hidden, so it stays invisible unless its visibility is
		// changed.
		helpTextView.setVisibility(View.GONE);
		detailsLayout = (LinearLayout) view.findViewById(R.id.dd_lnrDetails);
		bottomLayout = (LinearLayout) view
				.findViewById(R.id.dd_lnrBottomView);

		yesButton = (Button) view.findViewById(R.id.dd_btnYes);
		yesButton.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		yesButton.setText(ResourceHelper.getString(getResources(),
				R.string.DD_BTN_YES));
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(R.integer.button_text_size));

		noButton = (Button) view.findViewById(R.id.dd_btnNo);
		noButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		noButton.setText(ResourceHelper.getString(getResources(),
				R.string.DD_BTN_NO));
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(R.integer.button_text_size));

		// Click event handlers for buttons
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

		descriptionView = (TextView) view.findViewById(R.id.dd_lblDescription);
		descriptionView.setTypeface(AppUtils.getRegularFont(getActivity()
				.getAssets()));
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(R.integer.lable_text_size));

		String description = ResourceHelper.getFormattedString(getResources(),
				R.string.DD_CANCEL_DESC, getCurrentMenuItem().getTitle(),
				cancelInfo.getServiceUserName());
		descriptionView.setText(description);
		descriptionView.setTextColor(getResources().getColor(
				R.color.APP_LABEL_TEXT_COLOR));

		noteView = (TextView) view.findViewById(R.id.dd_lblNote);
		noteView.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
		noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(R.integer.lable_text_size));

		String noteMsg = ResourceHelper.getFormattedString(getResources(),
				R.string.DD_WARN_CANCEL, getCurrentMenuItem().getTitle(),
				cancelInfo.getServiceUserName());
		noteView.setText(noteMsg);
		noteView.setTextColor(getResources().getColor(
				R.color.APP_LABEL_TEXT_COLOR));
	}

	public void setCancelInfo(DirectDebitInstruction3 cancelInfo) {
		this.cancelInfo = cancelInfo;
	}

	@Override
	public void onClick(View view) {
		// The buttons are matched by identity against the fields set in setupView.
		if (view.equals(noButton)) {
			// Back to previous screen
			getApp().closeFragment(this);

		} else if (view.equals(yesButton)) {
			onSelectionStarted();
		}
	}

	private void onSelectionStarted() {
		try {
			// getBankingRequests may throw ServiceException or SessionException, both handled
			// below; a null client means nothing is sent and no progress is shown.
			BankingRequests apiClient = getApp().getBankingRequests(true);

			if (apiClient != null) {
				DirectDebitUpdateRequest updateRequest = new DirectDebitUpdateRequest();

				updateRequest.setAccountNumber(selectedAccount
						.getAccountNumberText(false));
				updateRequest.setSortCode(selectedAccount.getSortCode());

				updateRequest.setInstructionId(cancelInfo.getInstructionId());
				// The reason code is always the fixed string "1".
				updateRequest.setReasonCode("1");

				// The task's constructor shows the progress indicator, so it appears as soon as
				// the task is created here on the main thread.
				SubmitCancelTask task = new SubmitCancelTask(apiClient);
				task.execute(updateRequest);
			}
		} catch (ServiceException e) {
			AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());

		} catch (SessionException e) {
			getApp().onSessionExpired();

		}
	}

	/**
	 * This fragment is closed before the list is opened; the list receives whatever buildArguments
	 * returns.
	 */
	private void applyMenuTarget() {
		getApp().closeFragment(this);

		DirectDebitListFragment fragment = new DirectDebitListFragment();

		Bundle bundle = buildArguments();
		fragment.setArguments(bundle);
		getApp().showFragment(fragment);
	}

	private class SubmitCancelTask extends
			AsyncTask<DirectDebitUpdateRequest, ApiResult, ApiResult> {

		BankingRequests apiClient = null;

		public SubmitCancelTask(BankingRequests apiClient) {

			getApp().showProgress(getApp().getHomeActivity());
			this.apiClient = apiClient;
		}

		/**
		 * A JSONException goes to the app's handler and null is returned, which onPostExecute
		 * handles by only hiding progress.
		 */
		protected ApiResult submitRequest(DirectDebitUpdateRequest... params) {
			ApiResult returnValue = null;

			try {
				returnValue = apiClient.cancelDirectDebit(params[0]);

			} catch (JSONException e) {
				getApp().handleException(e);
			}
			return returnValue;
		}

		/**
		 * Empty, so progress updates change nothing on screen; the indicator shown in the
		 * constructor is the only feedback during the call.
		 */
		protected void showProgress(ApiResult... result) {

		}

		@Override
		protected ApiResult doInBackground(DirectDebitUpdateRequest... params) {
			return submitRequest(params);
		}

		@Override
		protected void onProgressUpdate(ApiResult... values) {
			showProgress(values);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			// A null result, whether from a JSONException or from the client, only hides progress
			// and shows no message.
			if (result == null) {
				getApp().hideProgress();
				return;
			}
			showResult(result);
		}

		protected void showResult(ApiResult result) {
			if (result.isSuccess()) {

				// Success with a null or empty code is treated as a completed cancellation: the
				// thank-you dialog's button runs applyMenuTarget.
				if (result.getCode() == null || result.getCode().isEmpty()) {

					AppUtils.showConfirmDialog(getApp().getHomeActivity(),
							getResources().getString(R.string.DD_LBL_THANK_YOU), ResourceHelper.getFormattedString(getResources(),
									R.string.DD_THANKS_DESC, getCurrentMenuItem().getTitle(),
									cancelInfo.getServiceUserName()),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									applyMenuTarget();
								}
							});
				}

				// A non-empty code on success is shown as a message, and the user stays on this
				// screen.
				if (result.getCode() != null && !result.getCode().isEmpty()) {
					AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
				}

			} else {
				// A failure is acted on only when its message equals sessionEndedCode written as
				// decimal text; any other failure just hides progress with no message.
				if (("" + BankingRequests.sessionEndedCode)
						.equals(result.getMessage())) {
					getApp().onSessionExpired();
				}
			}

			// Progress is hidden on every path through showResult, after any dialog has been
			// opened.
			getApp().hideProgress();
		}

	}
}
