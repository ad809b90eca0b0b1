/*
 * Lets a signed-in user set a new username and password. setupViews styles four text inputs and
 * the continue button, onClick validates them in a fixed order, and submitChange packs the values
 * into an AccessChangeRequest. That request goes through BankingRequests.changePassword on a
 * background ChangeUsernameTask. The progress indicator shown before the task starts is hidden in
 * handleResponse whatever the outcome. On success a confirmation dialog leads to
 * SecurityQuestionActivity or HomeActivity, chosen by the securityAnswerRequired flag read from
 * the launching intent, and this screen then finishes.
 */
package com.brarovan.android.Activities.ChangeUsername;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class ChangeUsernameActivity extends FingerprintActivity implements View.OnClickListener {

    Button continueButton = null;
    TextView helpText = null;

    TextInputLayout newUsernameLayout = null;
    TextInputLayout currentPasswordLayout = null;
    TextInputLayout newPasswordLayout = null;
    TextInputLayout confirmPasswordLayout = null;

    /**
     * Set once in onCreate from the SECURITY_ANSWER_REQUIRED intent extra and read only after a
     * successful change, to pick the next screen.
     */
    private boolean securityAnswerRequired = false;

    /**
     * Must run after setContentView, since every findViewById here resolves against the
     * activity_change_username layout. Each input gets the same regular font, a dip text size from
     * an integer resource and a localized hint.
     */
    private void setupViews()
    {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(ResourceHelper.getString(getResources(), R.string.FP_LBL_CHANGE_CREDENTIALS));

        continueButton = (Button) findViewById(R.id.cun_btnContinue);
        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.FP_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        helpText = (TextView) findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpText.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_CHANGE_PASSWORD_TITIE));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));

        newUsernameLayout = (TextInputLayout) findViewById(R.id.cun_txtNewUsername);
        newUsernameLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        newUsernameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        newUsernameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        newUsernameLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_NEW_USERNAME));

        currentPasswordLayout = (TextInputLayout) findViewById(R.id.cun_txtCurrentPassword);
        currentPasswordLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        currentPasswordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        currentPasswordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        currentPasswordLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_CURRENT_PASSWORD));

        newPasswordLayout = (TextInputLayout) findViewById(R.id.cun_txtNewPassword);
        newPasswordLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        newPasswordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        newPasswordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        newPasswordLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_NEW_PASSWORD));

        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.cun_txtNewConfirmPassword);
        confirmPasswordLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmPasswordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmPasswordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        confirmPasswordLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_CONFIRM_PASSWORD));
    }

    /**
     * Wires only the continue button, so every validation and submission starts from onClick.
     */
    private void setListeners()
    {
        continueButton.setOnClickListener(this);
    }

    /**
     * Reads three of the inputs and sends them in one AccessChangeRequest; the confirm field is
     * not sent because onClick already required it to equal the new password. A ServiceException
     * from getBankingRequests is shown as a message, a SessionException goes to the app's
     * session-expired handling, and a null api leaves the screen unchanged with no progress shown.
     */
    public void submitChange()
    {
        try
        {
            BankingRequests api = getApp().getBankingRequests(false);
            if (api != null)
            {
                AccessChangeRequest changeRequest = new AccessChangeRequest();
                changeRequest.setLoginType(getApp().getLoginType());
                // The current password goes into the sort code slot, the new password into the
                // card number slot and the new username into the mobile number slot of the
                // request, so whatever reads the request must use the same mapping.
                changeRequest.setSortCode(currentPasswordLayout.getEditText().getText().toString());
                changeRequest.setCardNumber(newPasswordLayout.getEditText().getText().toString());
                changeRequest.setMobileNumber(newUsernameLayout.getEditText().getText().toString());

                // Progress is shown before the task starts; in this file
                // ChangeUsernameTask.handleResponse is the only place that hides it.
                getApp().showProgress(this);
                // The task runs changePassword off the main thread and delivers its result back on
                // the main thread through onPostExecute.
                new ChangeUsernameTask(api).execute(new AccessChangeRequest[] { changeRequest });
            }
        }
        catch (ServiceException ex)
        {
            AppUtils.showMessage(this, ex.getMessage());
        }
        catch (SessionException ex)
        {
            getApp().onSessionExpired();
        }
    }

    @Override
    public void onClick(View v) {

        // Checks stop at the first failure, which focuses that field, shows its message and
        // returns, so only one error appears per tap. The order is username, current password, new
        // password, confirm, then the two comparisons.
        if (v.equals(continueButton))
        {
            // Validate fields
            if (newUsernameLayout.getEditText().getText().toString().isEmpty())
            {
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.FP_ERR_USER_NAME));
                newUsernameLayout.requestFocus();
                return;
            }

            else if (currentPasswordLayout.getEditText().getText().toString() == null || currentPasswordLayout.getEditText().getText().toString().isEmpty())
            {
                currentPasswordLayout.requestFocus();
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_CURRENT_PASSWORD));
                return;
            }

            else if (newPasswordLayout.getEditText().getText().toString() == null || newPasswordLayout.getEditText().getText().toString().isEmpty())
            {
                newPasswordLayout.requestFocus();
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_NEW_PASSWORD));
                return;
            }

            else if (confirmPasswordLayout.getEditText().getText().toString() == null || confirmPasswordLayout.getEditText().getText().toString().isEmpty())
            {
                confirmPasswordLayout.requestFocus();
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.COMMON_BLANK_CONFIRM_PASSWORD));
                return;
            }

            else if (currentPasswordLayout.getEditText().getText().toString().equals(newPasswordLayout.getEditText().getText().toString()))
            {
                newPasswordLayout.requestFocus();
                newPasswordLayout.getEditText().setText("");
                confirmPasswordLayout.getEditText().setText("");
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.COMMON_MISMATCH_PASSWORDS_CURRENT_NEW));
                return;
            }

            else if (!confirmPasswordLayout.getEditText().getText().toString().equals(newPasswordLayout.getEditText().getText().toString()))
            {
                confirmPasswordLayout.requestFocus();
                confirmPasswordLayout.getEditText().setText("");
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.COMMON_MISMATCH_PASSWORDS));
                return;
            }

            else
            {
                // Update server with change
                submitChange();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_username);

        // getBoolean falls back to false when this key is missing from the extras.
        securityAnswerRequired = getIntent().getExtras().getBoolean("SECURITY_ANSWER_REQUIRED", false);

        // setupViews must precede setListeners, which uses the continueButton assigned there.
        setupViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Carries one AccessChangeRequest to the server; request runs on the background thread and
     * handleResponse on the main thread, where touching views and starting activities is allowed.
     */
    private class ChangeUsernameTask extends AsyncTask<AccessChangeRequest, ApiResult, ApiResult>
    {
        BankingRequests api = null;

        public ChangeUsernameTask(BankingRequests _api) {
            super();
            api = _api;
        }

        @Override
        protected ApiResult doInBackground(AccessChangeRequest... params) {

            return request(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {

            handleResponse(result);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            handleProgress(values);
        }

        /**
         * Only params[0] is sent. A JSONException is passed to the app's handler and the method
         * returns null, which handleResponse treats as a failure.
         */
        protected ApiResult request(AccessChangeRequest... params) {

            ApiResult apiResult = null;

            try
            {
                apiResult = api.changePassword(params[0]);
            }
            catch (JSONException ex)
            {
                getApp().handleException(ex);
            }

            return apiResult;
        }

        protected void handleProgress(ApiResult... updates) {

        }

        /**
         * Success needs a non-null response, isSuccess true, and an empty or null code. A
         * successful response carrying a code shows that code as a message and counts as failure;
         * a null or unsuccessful response fails without any message here.
         */
        protected void handleResponse(ApiResult response) {

            boolean succeed = false;

            if (response != null && response.isSuccess())
            {
                if (response.getCode() == null || response.getCode().isEmpty())
                {
                    succeed = true;
                }
                else
                {
                    if (response.getCode() != null && !response.getCode().isEmpty())
                    {
                        // Display error returned by server
                        AppUtils.showMessage(ChangeUsernameActivity.this, response.getCode());
                    }
                }

            }

            // Progress is hidden on both branches, so each finished task clears the indicator that
            // submitChange showed.
            if (succeed)
            {
                getApp().hideProgress();

                // Navigation waits for the user to confirm the dialog; finishing after
                // startActivity removes this screen, so back does not return to the change form.
                AppUtils.showConfirmDialog(ChangeUsernameActivity.this, "", ResourceHelper.getString(getResources(), R.string.COMMON_PASSWORD_CHANGED),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent i;
                                // When the flag is set the user goes on to choose a security
                                // answer instead of going straight home.
                                if (securityAnswerRequired)
                                {
                                    i = new Intent();
                                    i.setClass(getApplicationContext(), SecurityQuestionActivity.class);
                                }
                                else
                                {
                                    // Navigate to home
                                    i = new Intent();
                                    i.setClass(getApplicationContext(), HomeActivity.class);
                                }
                                startActivity(i);
                                // End current Activity
                                finish();
                            }
                        });
            }

            if (!succeed)
            {
                getApp().hideProgress();
            }
        }
    }
}
