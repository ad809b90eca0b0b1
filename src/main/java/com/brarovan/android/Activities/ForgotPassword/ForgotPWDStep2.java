/*
 * Runs the second step of password recovery: it shows the user's security question and sends the
 * typed answer so that a new password can be generated and emailed. The record from the previous
 * step is held in the static userInfo. initViews reads it to choose the question text, and
 * requestNewPassword reads it to fill the request. Tapping continue checks that the answer is not
 * blank, then builds a SecurityAnswer and hands it to GeneratePasswordTask, which calls the
 * banking service off the UI thread and reports back on it. A success with no code ends in a
 * thank-you dialog that returns to login, while a non-empty code is shown and the answer is
 * cleared.
 */
package com.brarovan.android.Activities.ForgotPassword;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.SecurityAnswer;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class ForgotPWDStep2 extends FingerprintActivity implements View.OnClickListener
{
    Button                      continueButton          = null;

    TextView                    helpText                = null;

    TextView                    messageLabel            = null;
    TextView                    securityAnswerLabel     = null;
    TextView                    questionLabel           = null;

    EditText                    answerInput             = null;

    /**
     * Static, so a value passed through the one-argument constructor stays visible to the instance
     * Android creates with the no-argument constructor. It must be set before onCreate, because
     * initViews and requestNewPassword both dereference it.
     */
    private static SecurityAnswer userInfo = null;


    public ForgotPWDStep2()
    {
        super();
    }

    /**
     * Apart from the superclass constructor, its only effect is to replace the shared static
     * userInfo, so every instance afterwards sees this info.
     */
    public ForgotPWDStep2(SecurityAnswer info)
    {
        super();
        userInfo = info;
    }


    /**
     * Must run after setContentView, since each findViewById here searches the forgot_pwd_step2
     * layout.
     */
    private void initViews() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceHelper.getString(getResources(), R.string.FP_LBL_FORGOT_TITLE));

        continueButton = (Button) findViewById(R.id.forgot_step2_btnContinue);
        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.FP_BTN_GENERATE_PWD));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        helpText = (TextView) findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpText.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_SECURITY_QUESTION_HEADER));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));

        messageLabel = (TextView) findViewById(R.id.forgot_step2_lblMessage);
        messageLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        messageLabel.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_EMAIL_WITH_LOGIN_DETAIL));
        messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        messageLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        securityAnswerLabel = (TextView) findViewById(R.id.forgot_step2_lblSecurityAns);
        securityAnswerLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        securityAnswerLabel.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_SECURITY_ANSWER));
        securityAnswerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        securityAnswerLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // The question text comes from LookupTables, keyed by the encoded question id in userInfo.
        // requestNewPassword sends that same encoded id back with the answer.
        String question = LookupTables.getSecurityQuestion(userInfo.getQuestionIdEncoded());
        // The "* " prefix makes the span range 0 to 1 cover exactly the asterisk. Only that
        // character turns red and bold, while the rest keeps the label colour set below.
        SpannableStringBuilder questionStr = new SpannableStringBuilder("* " + question);
        ForegroundColorSpan greenForegroundColorSpan = new ForegroundColorSpan(Color.RED);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        questionStr.setSpan(greenForegroundColorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        questionStr.setSpan(boldSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        questionLabel = (TextView) findViewById(R.id.forgot_step2_lblQuestion);
        questionLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        questionLabel.setText(questionStr);
        questionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        questionLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        answerInput = (EditText) findViewById(R.id.forgot_step2_txtAnswer);
        answerInput.setTypeface(AppUtils.getRegularFont(getAssets()));
        answerInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        answerInput.setHint(ResourceHelper.getString(getResources(), R.string.FP_HINT_SECURITY_ANSWER));
    }


    private void setListeners() {
        continueButton.setOnClickListener(this);
    }


    /**
     * If getBankingRequests returns null, nothing is sent and no progress is shown. Otherwise the
     * progress shown here is hidden again in showResult.
     */
    public void requestNewPassword()
    {
        try {
            BankingRequests service =
                    getApp().getBankingRequests(false);
            if (service != null)
            {
                SecurityAnswer securityAnswer = new SecurityAnswer();
                securityAnswer.setSchemeCode(ApiConfig.getSchemeCode());
                securityAnswer.setCardHolderId(userInfo.getCardHolderId());
                securityAnswer.setQuestionId(userInfo.getQuestionIdEncoded());
                securityAnswer.setAnswer(answerInput.getText().toString());

                getApp().showProgress(this);
                new GeneratePasswordTask(service).execute(securityAnswer);
            }
        } catch (ServiceException e) {
            // A service error is shown as a message, and no task is started.
            AppUtils.showMessage(this,e.getMessage());
        }
        catch (SessionException e) {
            // An expired session is handed to the app instead of sending the answer.
            getApp().onSessionExpired();
        }
    }


    @Override
    public void onClick(View v)
    {
        if (v.equals(continueButton))
        {
            // Only the empty string counts as blank here, so an answer made only of spaces is
            // still sent.
            if (answerInput.getText().toString().isEmpty()) {
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.FP_BLANK_SECURITY_ANSWER));
                answerInput.requestFocus();
                return;
            }

            requestNewPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and those views must exist
        // before setListeners attaches the click handler.
        setContentView(R.layout.forgot_pwd_step2);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * doInBackground runs changePasswordByEmail on a worker thread, and onPostExecute delivers the
     * ApiResult to showResult on the UI thread.
     */
    private class GeneratePasswordTask extends AsyncTask<SecurityAnswer, ApiResult, ApiResult>
    {
        BankingRequests service = null;


        public GeneratePasswordTask(BankingRequests service)
        {
            super();
            this.service = service;
        }

        /**
         * When the service throws JSONException, the exception goes to the app's handler and null
         * is returned. showResult treats null like a failed result.
         */
        protected ApiResult fetchResponse(SecurityAnswer... info)
        {
            ApiResult response = null;
            try {
                response = service.changePasswordByEmail(info[0]);
            }
            catch (JSONException e) {
                getApp().handleException(e);
            }

            return response;
        }

        protected void showProgress(ApiResult... update)
        {
        }

        protected void showResult(ApiResult response)
        {
            // A null or unsuccessful result shows nothing and falls through to hiding the progress
            // indicator.
            if (response != null && response.isSuccess())
            {
                // On a successful result, a non-empty code is treated as a message for the user.
                // It is shown and the answer field is cleared so that another answer can be typed.
                if (response.getCode() != null && !response.getCode().isEmpty()) {
                    if (response.getCode() != null && !response.getCode().isEmpty()) {
                        AppUtils.showMessage(ForgotPWDStep2.this, response.getCode());
                        answerInput.setText("");
                    }
                }
                else {
                    // A null or empty code means the request went through. After the user
                    // confirms, the app goes to login and this activity is finished.
                    AppUtils.showConfirmDialog(ForgotPWDStep2.this, "",
                            ResourceHelper.getString(getResources(), R.string.FP_MSG_THANK_YOU),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getApp().goToLogin(ForgotPWDStep2.this);
                            finish();
                        }
                    });
                }
            }
            // Runs on every path, balancing the showProgress call in requestNewPassword.
            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(SecurityAnswer... info) {
            return fetchResponse(info);
        }

        @Override
        protected void onProgressUpdate(ApiResult... update) {
            showProgress(update);
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            showResult(response);

        }
    }
}
