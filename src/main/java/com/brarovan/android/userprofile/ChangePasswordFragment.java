/*
 * Collects the current, new and confirmation passwords, checks them on the device, and sends a
 * password change request. onClick runs the checks in order: each field must be non-empty, the new
 * password must differ from the current one, and the confirmation must match the new one. The
 * first check that fails focuses a field and shows a message. When every check passes,
 * onSelectionStarted builds an AccessChangeRequest from the two passwords, the user name, the
 * session id and the product type code, and ChangePasswordTask sends it off the UI thread. A
 * success without a code shows a dialog that closes the fragment, and a returned code clears the
 * fields and shows that code.
 */
package com.brarovan.android.userprofile;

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

import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class ChangePasswordFragment extends BaseAccountFragment implements View.OnClickListener {
	Context context = null;
	View rootView = null;

	Button cancelButton = null;
	Button continueButton = null;

	TextInputLayout currentPasswordLayout = null;
	TextInputLayout newPasswordLayout = null;
	TextInputLayout confirmPasswordLayout = null;

	@Override
	protected void loadData() {

	}

	@Override
	protected void setupView(View savedInstanceState, Bundle savedinstance) {
		// The View parameter is searched for both buttons and the three input layouts.
		cancelButton = (Button) savedInstanceState.findViewById(R.id.up_btnCancel);
		cancelButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		cancelButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

		continueButton = (Button) savedInstanceState.findViewById(R.id.up_btnContinue);
		continueButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
		continueButton.setText(ResourceHelper.getString(getResources(), R.string.FP_BTN_CONTINUE));
		continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));


		// Both buttons share this fragment's onClick, which tells them apart by comparing the
		// clicked view.
		cancelButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);

		currentPasswordLayout = (TextInputLayout) savedInstanceState.findViewById(R.id.up_txtCurrentPassword);
		currentPasswordLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		currentPasswordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		currentPasswordLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_CURRENT_PASSWORD));
		currentPasswordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));


		newPasswordLayout = (TextInputLayout) savedInstanceState.findViewById(R.id.up_txtNewPassword);
		newPasswordLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		newPasswordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		newPasswordLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_NEW_PASSWORD));
		newPasswordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));

		confirmPasswordLayout = (TextInputLayout) savedInstanceState.findViewById(R.id.up_txtConfirmPassword);
		confirmPasswordLayout.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		confirmPasswordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
		confirmPasswordLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_CONFIRM_PASSWORD));
		confirmPasswordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
	}

	private class ChangePasswordTask extends AsyncTask<AccessChangeRequest, ApiResult, ApiResult>{
		BankingRequests client = null;
		public ChangePasswordTask(BankingRequests client){
			// Shows the indicator when the task is built. handleResult hides it on every path,
			// including a null result.
			getApp().showProgress(getApp().getHomeActivity());
			this.client = client;
		}

		@Override
		protected ApiResult doInBackground(AccessChangeRequest... params){
			return runRequest(params);
		}

		protected void onProgressUpdate(ApiResult... progress){
			onProgress(progress);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			handleResult(result);
		}

		protected ApiResult runRequest(AccessChangeRequest... params){
			ApiResult result = null;

			try{
				// A JSONException goes to the app handler, and the null result then only hides the
				// indicator.
				result = this.client.changePassword(params[0]);
			}catch(JSONException e){
				getApp().handleException(e);
			}

			return result;
		}

		protected void handleResult(ApiResult result){
			// A null result hides the indicator and returns without any message.
			if(result == null){
				getApp().hideProgress();
				return;
			}
			if(result.isSuccess()){
				// No code means the change was accepted. The fragment closes only when the user
				// acknowledges the dialog.
				if(result.getCode() == null || result.getCode().isEmpty()){
					AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.COMMON_PASSWORD_CHANGED), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int option){
							getApp().closeFragment(ChangePasswordFragment.this);
						}
					});
				}else if(result.getCode() != null){
					// A returned code clears all three fields, moves focus to the current password
					// and shows the code as the message.
					if(!result.getCode().isEmpty()){
						currentPasswordLayout.getEditText().setText("");
						newPasswordLayout.getEditText().setText("");
						confirmPasswordLayout.getEditText().setText("");

						currentPasswordLayout.requestFocus();
						AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
					}
				}
			}else{
				// A failure is acted on only when its message equals the session-ended code as
				// text; any other failure just hides the indicator.
				if((BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
					getApp().onSessionExpired();
				}
			}

			// Runs after the success dialog has been shown, so the dialog stays open while the
			// indicator goes away.
			getApp().hideProgress();
		}

		protected void onProgress(ApiResult... result){

		}
	}

	// Sends the password change request with the entered passwords.
	private void onSelectionStarted(){
		try{
			// If no client is returned, nothing is sent. A ServiceException is shown as a message,
			// and a SessionException ends the session.
			BankingRequests client = getApp().getBankingRequests(true);
			if(client != null){
				AccessChangeRequest request = new AccessChangeRequest();
				// The confirmation is not sent, because onClick has already checked that it equals
				// the new password; the user name goes in as the account number.
				request.setNewPassword(newPasswordLayout.getEditText().getText().toString());
				request.setCurrentPassword(currentPasswordLayout.getEditText().getText().toString());
				request.setAccountNumber(getApp().getUserName());
				request.setSessionToken(getApp().getSessionId());
				request.setProductType(ApiConfig.getProductTypeCode());

				new ChangePasswordTask(client).execute(request);
			}
		} catch (ServiceException e) {
			AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
		} catch (SessionException e) {
			getApp().onSessionExpired();
		}
	}

	@Override
	public void onClick(View v){
		if(v.equals(cancelButton)){
			// Cancel closes the screen without sending anything.
			getApp().closeFragment(this);
		}else if(v.equals(continueButton)){
			// The checks stop at the first failure. For example, with current "a", new empty and
			// confirmation "b", focus moves to the new password and its blank message is shown.
			if(currentPasswordLayout.getEditText().getText().toString() == null ||
			   currentPasswordLayout.getEditText().getText().toString().isEmpty()){

				currentPasswordLayout.requestFocus();
				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_CURRENT_PASSWORD));
			}else if(newPasswordLayout.getEditText().getText().toString() == null ||
					 newPasswordLayout.getEditText().getText().toString().isEmpty()){

				newPasswordLayout.requestFocus();
				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_NEW_PASSWORD));
			}else if(confirmPasswordLayout.getEditText().getText().toString() == null ||
					 confirmPasswordLayout.getEditText().getText().toString().isEmpty()){

				confirmPasswordLayout.requestFocus();
				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_CONFIRM_PASSWORD));
			}else if(currentPasswordLayout.getEditText().getText().toString().equals(newPasswordLayout.getEditText().getText().toString())){
				newPasswordLayout.requestFocus();

				newPasswordLayout.getEditText().setText("");
				confirmPasswordLayout.getEditText().setText("");

				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_MISMATCH_PASSWORDS_CURRENT_NEW));
			}else if(!confirmPasswordLayout.getEditText().getText().toString().equals(newPasswordLayout.getEditText().getText().toString())){
				confirmPasswordLayout.requestFocus();
				confirmPasswordLayout.getEditText().setText("");
				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_MISMATCH_PASSWORDS));
			}else{
				// Reached only when all three fields are filled, the new password differs from the
				// current one and the confirmation matches.
				this.onSelectionStarted();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		context = container.getContext();
		// Inflated without attaching to the container; the returned view is added by the
		// framework.
		rootView = inflater.inflate(R.layout.fragment_up_change_password, container, false);
		return rootView;
	}

}
