/*
 * Collects an MPIN typed digit by digit into five input boxes, checks it with the mobile login API
 * and, once it is accepted, leads the user through the fingerprint terms and enrolment. Focus and
 * text listeners move the cursor from box to box. The confirm button builds the PIN through
 * applyMenuTarget and passes it to submitMpin, which runs MpinSubmitTask off the main thread. A
 * successful login opens the terms dialog, either directly or after an OTP step, and agreeing
 * starts fingerprint authentication with this fragment as the LoginCallback. On fingerprint
 * success the PIN still held in the boxes is saved as the credential.
 */
package com.brarovan.android.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.MobileLoginRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.fingerprint.FingerprintTermsDialog;
import com.brarovan.android.customclass.fingerprint.LoginCallback;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.android.support.DeviceInfo;
import com.brarovan.smartcash.R;

import org.json.JSONException;

/**
 * Acts as its own listener for text changes, clicks, focus changes, the fingerprint login outcome
 * and the terms dialog, so all five boxes and both buttons report to the same methods, which tell
 * the source apart by comparing views.
 */
public class MpinFingerprintFragment extends BaseAccountFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, LoginCallback, FingerprintTermsDialog.TermsListener {
	/**
	 * Set from the container in onCreateView and null until then.
	 */
	Context context = null;
	View rootView = null;
	
	TextView helpTextView = null;
	TextView currentPinLabel = null;
	
	// EditText boxes
	EditText pinInput1 = null;
	EditText pinInput2 = null;
	EditText pinInput3 = null;
	EditText pinInput4 = null;
	EditText pinInput5 = null;
	
	// Buttons
	Button confirmButton;
	Button backButton;
	
	/**
	 * Raw AsyncTask whose overrides cast Object arrays to typed ones, so the caller must pass a
	 * MobileLoginRequest array and the background step must yield an ApiResult. It also serves as
	 * the OTP dialog's listener when the server answers with the SCA code.
	 */
	private class MpinSubmitTask extends AsyncTask implements OtpDialog.OtpResultListener {
    	BankingRequests service = null;
    	
    	public MpinSubmitTask(BankingRequests service) {
    		this.service = service;
    	}
    	
        /**
         * Runs on the background thread and sends only the first request; a JSONException goes to
         * the app's handler and leaves the result null, which handleResult treats as nothing to
         * show.
         */
        protected ApiResult fetchResult(MobileLoginRequest... request) {
            ApiResult result = null;
            // call the login API
			try {
				result = service.loginMpin(request[0]);
			} catch (JSONException e) {
				getApp().handleException(e);
			}
        	return result;
        }

        protected void onProgress(ApiResult... progress) {
            
        }

        /**
         * Runs on the main thread after the login call. A successful result with a response opens
         * the terms dialog, either at once or, when the index equals
         * BankingRequests.scaRequiredCode and the response is a ScaInfo, after the OTP dialog
         * reports back to onResult. A successful result with no response but a non-empty code is
         * treated as a wrong MPIN. Any other result, null or unsuccessful, shows nothing here, and
         * the progress indicator is hidden in every case.
         */
        protected void handleResult(ApiResult result) {
        	if (result != null && result.isSuccess()) {
        		// check if a valid response is available
        		if (result.getResponse() != null) {
        			if (result.getIndex() == BankingRequests.scaRequiredCode && result.getResponse() != null && result.getResponse() instanceof ScaInfo) {
        				showOtpDialog(this, (ScaInfo) result.getResponse());
					} else {
						showTermsDialog(false);
					}
        		} else {
        			// invalid, check if result code available
        			if (result.getCode() != null && !result.getCode().isEmpty()) {
        				// Clears the boxes before the error so the user re-enters the whole PIN
        				// from the first box.
        				onSelectionStarted();
        				AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_ERROR_WRONG_MPIN));
        			}
        		}
        	}
        	// Pairs with the showProgress call made in submitMpin before the task starts.
        	getApp().hideProgress();
        }

        @Override
        protected void onPostExecute(Object result) {
            this.handleResult((ApiResult)result);
        }
        
        @Override
        protected void onProgressUpdate(Object[] progress) {
            this.onProgress((ApiResult[])progress);
        }
        
        @Override
        protected Object doInBackground(Object[] arg) {
            // The cast works because submitMpin passes a MobileLoginRequest[] as the varargs array
            // itself; a plain Object[] here would throw ClassCastException.
            return this.fetchResult((MobileLoginRequest[])arg);
        }

		/**
		 * Called by the OTP dialog with this task as its listener; the result string is not
		 * examined, so any reported result opens the terms dialog.
		 */
		@Override
		public void onResult(String result) {
			// show the fingerprint terms
			showTermsDialog(false);
		}

		
	}
	
	/**
	 * Shows the fingerprint terms with this fragment as TermsListener, so the user's answer comes
	 * back through onAgree or onDisagree. Every call in this class passes false for
	 * rememberChoice.
	 */
	public void showTermsDialog(boolean rememberChoice) {
		FingerprintTermsDialog fgTremrsDialog = new FingerprintTermsDialog();
		fgTremrsDialog.setListener(this);
		fgTremrsDialog.setRememberChoice(rememberChoice);
		// Back presses and outside touches cannot dismiss the dialog without an answer.
		fgTremrsDialog.setCancelable(false);
		fgTremrsDialog.show(getActivity().getFragmentManager(), "TERMS_DIALOG_FRAGMENT");
	}
	
	// finds and styles the views, sets the input listeners
	private void setupViews(View view) {
		// find buttons
		confirmButton = (Button) view.findViewById(R.id.settings_btnConfirm);
		// Every view gets the same regular font from assets, with its text and size read from
		// resources.
		confirmButton.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		confirmButton.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_BTN_CONFIRM));
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
		
		backButton = (Button) view.findViewById(R.id.settings_btnBack);
		backButton.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		backButton.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_BTN_BACK));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
		
		// text views
		helpTextView = (TextView) view.findViewById(R.id.txt_help_top);
		helpTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		helpTextView.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_ENTER_MPIN_ENABLE_FP));
		helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
		
		currentPinLabel = (TextView) view.findViewById(R.id.settings_lblCurrentmPIN);
		currentPinLabel.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		currentPinLabel.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_CURRENT_MPIN));
		currentPinLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
		currentPinLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		// input boxes
		pinInput1 = (EditText) view.findViewById(R.id.settings_txtCurrentmPIN1);
		pinInput1.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		pinInput1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));
		pinInput2 = (EditText) view.findViewById(R.id.settings_txtCurrentmPIN2);
		pinInput2.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		pinInput2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));
		pinInput3 = (EditText) view.findViewById(R.id.settings_txtCurrentmPIN3);
		pinInput3.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		pinInput3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));
		pinInput4 = (EditText) view.findViewById(R.id.settings_txtCurrentmPIN4);
		pinInput4.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		pinInput4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));
		pinInput5 = (EditText) view.findViewById(R.id.settings_txtCurrentmPIN5);
		pinInput5.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
		pinInput5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));
		
		// set the call backs for text changed
		pinInput1.addTextChangedListener(this);
		pinInput2.addTextChangedListener(this);
		pinInput3.addTextChangedListener(this);
		pinInput4.addTextChangedListener(this);
		pinInput5.addTextChangedListener(this);
		
		//Set default text as star
		pinInput1.setHint("*");
		pinInput2.setHint("*");
		pinInput3.setHint("*");
		pinInput4.setHint("*");
		pinInput5.setHint("*");
		
		pinInput1.setFocusableInTouchMode(true);
		pinInput2.setFocusableInTouchMode(true);
		pinInput3.setFocusableInTouchMode(true);
		pinInput4.setFocusableInTouchMode(true);
		pinInput5.setFocusableInTouchMode(true);
		
		pinInput1.setFocusable(true);
		pinInput2.setFocusable(true);
		pinInput3.setFocusable(true);
		pinInput4.setFocusable(true);
		pinInput5.setFocusable(true);
		
		// setup focus listeners
		pinInput1.setOnFocusChangeListener(this);
		pinInput2.setOnFocusChangeListener(this);
		pinInput3.setOnFocusChangeListener(this);
		pinInput4.setOnFocusChangeListener(this);
		pinInput5.setOnFocusChangeListener(this);
		
		// set focus
		pinInput1.requestFocus();
	}
	
	// moves the cursor along the mpin text boxes
	private void moveFocus(View focussedView, boolean hasFocus) {
    	// A box that gains focus while holding a digit is emptied, so tapping back into an earlier
    	// box replaces that digit instead of appending to it.
    	if (hasFocus) {
    		if (focussedView.equals(pinInput1) && !pinInput1.getText().toString().isEmpty()) {
    			pinInput1.setText("");
    		} else if (focussedView.equals(pinInput2) && !pinInput2.getText().toString().isEmpty()) {
    			pinInput2.setText("");
    		} else if (focussedView.equals(pinInput3) && !pinInput3.getText().toString().isEmpty()) {
    			pinInput3.setText("");
    		} else if (focussedView.equals(pinInput4) && !pinInput4.getText().toString().isEmpty()) {
    			pinInput4.setText("");
    		} else if (focussedView.equals(pinInput5) && !pinInput5.getText().toString().isEmpty()) { // last box on focus
    			pinInput5.setText("");
    		}
    	} else {
    		// Leaving a non-empty box hands focus to the next one, in order 1 to 5.
    		if (focussedView.equals(pinInput1) && !pinInput1.getText().toString().isEmpty()) {
    			pinInput2.requestFocus();
    		} else if (focussedView.equals(pinInput2) && !pinInput2.getText().toString().isEmpty()) {
    			pinInput3.requestFocus();
    		} else if (focussedView.equals(pinInput3) && !pinInput3.getText().toString().isEmpty()) {
    			pinInput4.requestFocus();
    		} else if (focussedView.equals(pinInput4) && !pinInput4.getText().toString().isEmpty()) {
    			pinInput5.requestFocus();
    		} else if (focussedView.equals(pinInput5) && !pinInput5.getText().toString().isEmpty()) {// last box on focus out
				// When the last box is filled, the whole PIN is built and checked. If any earlier
				// box is empty, the joined string falls short of system_mpin_length,
				// applyMenuTarget clears every box and shows the length error, and focus returns
				// to the first box.
				String pin = applyMenuTarget();
				//Check if valid pin input has all digits
				if(!pin.isEmpty()) {
					// hide the keyboard
					hideKeyboard();					
				} else {
					pinInput1.requestFocus();
				}
    		}
    	}
    }
	
	private void setListeners() {
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void setupView(View view, Bundle savedInstanceState) {
		setupViews(view);
		setListeners();
	}
	
	@Override
	protected void loadData() {
		
	}
	
	/**
	 * Joins the trimmed text of the five boxes in order and returns it only when its length equals
	 * the system_mpin_length resource. Otherwise it clears all boxes, shows the length error and
	 * returns an empty string, so callers test isEmpty() and must expect those side effects on
	 * every failed call. Example: with a configured length of 5, the digits 1, 2, 3, 4, 5 give
	 * "12345", which is returned.
	 */
	public String applyMenuTarget() {
        String mpin = pinInput1.getText().toString().trim()
                + pinInput2.getText().toString().trim()
                + pinInput3.getText().toString().trim()
                + pinInput4.getText().toString().trim()
                + pinInput5.getText().toString().trim();
        if (mpin.length() == getResources().getInteger(R.integer.system_mpin_length)) {
            return mpin;
        } else {
            // clear fields
        	onSelectionStarted();
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.MPIN_ERR_MPIN_LENGTH));
        }
        return "";
    }

	@Override
	public void afterTextChanged(Editable newText) {
		// move the cursor properly
		// if on buffer full, shift the cursor to the next place
		if (newText.length() > 0) {
			// Only non-empty text advances focus, so the setText("") calls in moveFocus and
			// onSelectionStarted never trigger a jump to the next box.
			EditText editCtrl = null;
			
			// If no box has focus, nothing happens. Example: typing 7 into box 3 while it has
			// focus calls moveFocus on box 3 with hasFocus false, which moves focus to box 4.
			if (pinInput1.hasFocus()) {
				editCtrl = pinInput1;
			} else if (pinInput2.hasFocus()) {
				editCtrl = pinInput2;
			} else if (pinInput3.hasFocus()) {
				editCtrl = pinInput3;
			} else if (pinInput4.hasFocus()) {
				editCtrl = pinInput4;
			} else if (pinInput5.hasFocus()) {
				editCtrl = pinInput5;
			} else {
				return;
			}
			moveFocus(editCtrl, false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
	
	@Override
	public void onClick(View theButton) {
		// check for back button click
		if (theButton.equals(backButton)) {
			// close this screen
			getApp().closeFragment(this);
		} else if (theButton.equals(confirmButton)) {
			// A failed check has already cleared the boxes and shown the length error before the
			// clear and refocus below.
			String mpinValue = applyMenuTarget();
			if(mpinValue.isEmpty()) {
				onSelectionStarted();
				pinInput1.requestFocus();
			} else {
				// submit the mpin
				mpinValue = applyMenuTarget();
				// The PIN is built again before submitting; with unchanged boxes it returns the
				// same value.
				if(!mpinValue.isEmpty()) {
					submitMpin(mpinValue);
				}
			}
		}
	}
	//call mpin login api here
	public void submitMpin(String mpinValue) {
		BankingRequests service = null;
		try {
			service = getApp().getBankingRequests(false);
			// With no request service available, the method returns without showing progress or a
			// message.
			if (service == null) {
				return;
			}
			// Bundles app, install, device and OS details with the PIN for the login call.
			MobileLoginRequest request = new MobileLoginRequest();
			request.setAppName(ApiConfig.getProductCode());
			request.setAppVersion(DeviceInfo.getVersion());
			request.setApplicationId(AppUtils.getInstallId(getApp()));
			request.setDeviceId(AppUtils.getDeviceId(getApp()));
			request.setMPin(mpinValue);
			request.setMobileAppVersionId(ApiConfig.getMobileAppVersionId());
			request.setMobileGroupId(ApiConfig.getProductTypeCode());
			request.setMobileOsVersion(DeviceInfo.getOsVersion());
			request.setDeviceInformation(DeviceInfo.getDeviceDescription());
			request.setSchemeCode(ApiConfig.getSchemeCode());
			
			// launch the login task
			getApp().showProgress((Context) getApp().getHomeActivity());
			// Progress is shown before the task starts and is hidden by the task's handleResult
			// once the call finishes.
			MpinSubmitTask task = new MpinSubmitTask(service);
			task.execute(new MobileLoginRequest[]{request});
		} catch (ServiceException e) {
			// Service errors show their message, while a SessionException goes to the app's
			// session-expiry handling instead.
			AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
		} catch (SessionException e) {
			getApp().onSessionExpired();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		// Fingerprint setup runs only at API level M (23) and above, where the platform
		// fingerprint APIs exist; the same guard wraps the other fingerprint calls in this class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			initFingerprint();
		}
		rootView = inflater.inflate(R.layout.fragment_mpin_fingerprint,container, false);
		return rootView;
	}

	@Override
	public void onFocusChange(View focussedView, boolean hasFocus) {
		
		// move the focus
		moveFocus(focussedView, hasFocus);
	}

	/**
	 * Resets PIN entry by clearing all boxes and putting focus on the first; the cleared text is
	 * empty, so afterTextChanged does not advance focus.
	 */
	public void onSelectionStarted() {
		pinInput1.setText("");
		pinInput2.setText("");
		pinInput3.setText("");
		pinInput4.setText("");
		pinInput5.setText("");
		
		pinInput1.requestFocus();
	}

	@Override
	public void onError(int code, CharSequence message, boolean isOnboarding) {
		// The fingerprint error message is shown as given, and dismissing the dialog closes this
		// screen.
		AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", (String) message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				getApp().closeFragment(MpinFingerprintFragment.this);
			}
		});
	}

	@Override
	public void onFailure(String message, boolean isOnboarding) {
		// An empty failure message shows nothing and leaves the screen open.
		if(!message.isEmpty()) {
			
			AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					getApp().closeFragment(MpinFingerprintFragment.this);
				}
			});
		}
	}

	@Override
	public void onSuccess(boolean isOnboarding) {
		// Enrolment completes only when the user dismisses the success dialog.
		AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_REGISTER_FINGER_PRINT_SUCCESS), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					createFingerprintKey();
				}
				// Reads the PIN back from the boxes, so this must run before onSelectionStarted
				// empties them. If the boxes no longer hold a full PIN, applyMenuTarget shows the
				// length error and an empty string is passed on.
				getApp().saveCredentials(applyMenuTarget());
				getApp().setFingerprintEnabled(true);
				onSelectionStarted();
				getApp().closeFragment(MpinFingerprintFragment.this);
			}
		});
	}

	@Override
	public void onAgree(boolean rememberChoice) {
		// Fingerprint authentication starts only when rememberChoice is false, with this fragment
		// as the LoginCallback that receives onSuccess, onFailure or onError.
		if(!rememberChoice) {
			//register the application user for fingerprint access
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				authenticateWithFingerprint(false, this);
			}
		}
	}

	@Override
	public void onDisagree(boolean isOnboarding) {
		// Outside onboarding, a cancellation notice is shown and dismissing it closes this screen;
		// during onboarding nothing happens here.
		if(!isOnboarding) {
			AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_FINGERPRINT_AGGREMENT_CANCELED), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					getApp().closeFragment(MpinFingerprintFragment.this);
				}
			});
		}
	}
}
