/*
 * Lets the user set a new password, and a username when the card details ask for one, on the last
 * forgot-password screen, then sends the change to the banking service on a background task. The
 * card details sit in a static field set by the one-argument constructor. They supply the card id,
 * OTP code and reference, and decide whether the username field is shown and sent. onCreate
 * inflates the layout, initViews styles the fields and setListeners wires the button. A click
 * validates in onClick, which calls submitNewPassword only when every check passes. The task's
 * result shows either the returned code or a thank-you dialog that leads to login.
 */
package com.brarovan.android.Activities.ForgotPassword;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.CardLoginDetails;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class ForgotPWDStep4 extends FingerprintActivity implements View.OnClickListener {
    Button btnContinue = null;
    TextView txtHelpTop = null;
    TextInputLayout txtUsername = null;
    TextInputLayout txtNewPassword = null;
    TextInputLayout txtConfirmPassword = null;

    /**
     * Static, so the value set through the one-argument constructor is seen by whichever instance
     * the platform later creates. It must be non-null before onCreate, because initViews and
     * onClick both call isAutoUserName on it.
     */
    private static CardLoginDetails userInfo = null;

    public ForgotPWDStep4() {
    }

    public ForgotPWDStep4(CardLoginDetails info) {
        userInfo = info;
    }

    /**
     * Must run after setContentView, since each findViewById here returns null until the layout is
     * inflated.
     */
    private void initViews() {
        // set header
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceHelper.getString(getResources(), R.string.FP_LBL_FORGOT_TITLE));

        btnContinue = (Button) findViewById(R.id.forgot_step4_btnContinue);
        btnContinue.setTypeface(AppUtils.getRegularFont(getAssets()));
        btnContinue.setText(ResourceHelper.getString(getResources(), R.string.FP_BTN_CONTINUE));
        btnContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        txtHelpTop = (TextView) findViewById(R.id.txt_help_top);
        txtHelpTop.setTypeface(AppUtils.getRegularFont(getAssets()));
        txtHelpTop.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_SET_NEW_PWD));
        txtHelpTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));

        txtUsername = (TextInputLayout) findViewById(R.id.forgot_step4_txtUsername);
        txtUsername.setTypeface(AppUtils.getRegularFont(getAssets()));
        txtUsername.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        txtUsername.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        txtUsername.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_NEW_USERNAME));

        txtNewPassword = (TextInputLayout) findViewById(R.id.forgot_step4_txtNewPassword);
        txtNewPassword.setTypeface(AppUtils.getRegularFont(getAssets()));
        txtNewPassword.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        txtNewPassword.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        txtNewPassword.setHint(ResourceHelper.getString(getResources(),R.string.FP_HNT_NEW_PASSWORD));

        txtConfirmPassword = (TextInputLayout) findViewById(R.id.forgot_step4_txtNewConfirmPassword);
        txtConfirmPassword.setTypeface(AppUtils.getRegularFont(getAssets()));
        txtConfirmPassword.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        txtConfirmPassword.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        txtConfirmPassword.setHint(ResourceHelper.getString(getResources(),R.string.FP_HNT_CONFIRM_PASSWORD));

        // The username field is shown only when the card details report an auto username.
        // Otherwise it is GONE, so it takes no space and onClick skips its empty check.
        txtUsername.setVisibility(userInfo.isAutoUserName() ? View.VISIBLE : View.GONE);
    }

    private void setListeners() {
        btnContinue.setOnClickListener(this);
    }

    /**
     * Builds the request from the card details, ApiConfig values and the typed new password; the
     * confirm field is not sent because onClick has already matched it. If getBankingRequests
     * returns null, nothing is sent and no progress is shown.
     */
    public void submitNewPassword() {
        try {
            BankingRequests service = getApp().getBankingRequests(false);
            if (service != null) {
                AccessChangeRequest changeReq = new AccessChangeRequest();
                changeReq.setCardId(userInfo.getCardId());
                changeReq.setNewPassword(txtNewPassword.getEditText().getText().toString());
                changeReq.setSchemeCode(ApiConfig.getSchemeCode());
                changeReq.setDeviceId(ApiConfig.getDeviceId());
                changeReq.setOtpCode(userInfo.getOtpCode());
                changeReq.setReference(userInfo.getReference());

                // Only in the auto-username case is the typed username sent, and it goes into the
                // mobile number field of the request.
                if (userInfo.isAutoUserName())
                    changeReq.setMobileNumber(txtUsername.getEditText().getText().toString());

                // Progress is shown on the UI thread before execute and is hidden again in
                // handleResponse once the task finishes.
                getApp().showProgress(this);

                ChangePasswordTask pwdTask = new ChangePasswordTask(service);
                pwdTask.execute(changeReq);
            }
        } catch (ServiceException ex) {
            // A ServiceException shows its message and leaves the form as typed. A
            // SessionException skips the message and hands over to the app's session-expiry
            // handling.
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnContinue)) {
            // Checks run in a fixed order and only the first failure is shown. For example, an
            // empty username in the auto-username case is reported before an empty password. With
            // new "abc" and confirm "abd", the mismatch message appears and nothing is sent.
            String errorMessage = "";
            if(userInfo.isAutoUserName() && txtUsername.getEditText().getText().toString().isEmpty()) {
                errorMessage = ResourceHelper.getString(getResources(), R.string.FP_ERR_USER_NAME);;
            }else if (txtNewPassword.getEditText().getText().toString().isEmpty()) {// first field
                errorMessage = ResourceHelper.getString(getResources(), R.string.FP_ERR_NEW_PASSWORD);
            }else if(txtConfirmPassword.getEditText().getText().toString().isEmpty()){
                errorMessage = ResourceHelper.getString(getResources(), R.string.FP_ERR_CONFIRM_PASSWORD);
            }else if(!txtNewPassword.getEditText().getText().toString().equals(txtConfirmPassword.getEditText().getText().toString())){
                errorMessage = ResourceHelper.getString(getResources(), R.string.FP_ERR_PASSWORD_NOT_MATCHED);
            }
            else
                errorMessage = "";

            if (!errorMessage.isEmpty())
                AppUtils.showMessage(this, errorMessage);
            else
                submitNewPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.forgot_pwd_step4);

        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //==========================================================
    //  REQUEST SUBMIT TASKS
    //==========================================================

    private class ChangePasswordTask extends AsyncTask<AccessChangeRequest, ApiResult, ApiResult> {
        /**
         * The service instance is obtained in submitNewPassword and passed in, so the task does
         * not fetch its own.
         */
        BankingRequests service = null;
        public ChangePasswordTask(BankingRequests svc) {
            this.service = svc;
        }
        @Override
        protected ApiResult doInBackground(AccessChangeRequest... param) {
            return sendRequest(param);
        }
        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }
        @Override
        protected void onProgressUpdate(ApiResult... result) {
            handleProgress(result);
        }

        /**
         * Runs on the background thread. A JSONException is passed to the app's handler and null
         * is returned, which handleResponse treats as no success.
         */
        protected ApiResult sendRequest(AccessChangeRequest... param)
        {
            ApiResult response = null;
            try {
                response = this.service.changePassword(param[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return response;
        }
        protected void handleProgress(ApiResult... result)
        {

        }

        protected void handleResponse(ApiResult result)
        {
            // A successful result with a non-empty code shows that code as a message and leaves
            // the screen open. A successful result with a null or empty code shows the thank-you
            // dialog. A failed or null result shows nothing.
            if (result != null && result.isSuccess()) {
                if (result.getCode() != null && !result.getCode().isEmpty()) {
                    if (result.getCode() != null && !result.getCode().isEmpty()) {
                        AppUtils.showMessage(ForgotPWDStep4.this, result.getCode());
                    }
                }else{
                    AppUtils.showConfirmDialog(
                            ForgotPWDStep4.this,
                            "",
                            ResourceHelper.getString(getResources(), R.string.FP_LBL_THANK_YOU),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Login is opened first and then this screen is finished, so Back does
                            // not return to the completed form.
                            getApp().goToLogin(ForgotPWDStep4.this);
                            finish();
                        }
                    });
                }
            }

            // Reached on every branch, so the progress shown before execute is cleared whatever
            // the result.
            getApp().hideProgress();
        }
    }

}
