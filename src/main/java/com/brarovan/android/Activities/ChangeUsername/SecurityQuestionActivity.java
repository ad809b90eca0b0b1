/*
 * Collects one security question and its answer. setupViews builds two parallel lists of question
 * keys and labels from LookupTables, sorted by key, and preselects the first. Tapping the
 * read-only question field opens a list dialog that updates both the shown label and selectedKey
 * from the same index. On continue, the answer is checked and submitAnswer sends a SecurityAnswer
 * through BankingRequests.setSecurityAnswers on a background SecurityQuestionTask. Its
 * handleResponse hides progress and, on success, moves to HomeActivity and finishes this screen.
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
import com.brarovan.android.MobileHelpers.DataInfo.SecurityAnswer;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

public class SecurityQuestionActivity extends FingerprintActivity implements View.OnClickListener{

    Button continueButton = null;
    TextView helpText = null;

    TextInputLayout questionLayout = null;
    TextInputLayout answerLayout = null;

    /**
     * questionLabels and questionKeys are parallel: index i of one matches index i of the other,
     * which the dialog selection relies on.
     */
    ArrayList<String> questionLabels = null;
    ArrayList<String> questionKeys = null;
    /**
     * Key of the question currently shown in questionLayout; it is sent as the question id.
     */
    private String selectedKey = "";

    private void setupViews()
    {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("");

        questionLabels = new ArrayList<String>();
        questionKeys = new ArrayList<String>();
        // Collect question keys
        for (String key : LookupTables.getSecurityQuestions().keySet())
        {
            questionKeys.add(key);
        }

        // Sort keys alphabeticaly
        Object[] objects = questionKeys.toArray();
        // Arrays.copyOf with String[].class turns the Object array into a String array so
        // Arrays.sort orders keys by natural String order, e.g. "Q10" before "Q2" because '1'
        // sorts before '2'.
        String[] strings = Arrays.copyOf(objects, objects.length, String[].class);
        Arrays.sort(strings);

        questionKeys = new ArrayList<>();
        for (String k : strings)
        {
            questionKeys.add(k);
        }

        // Labels are added in sorted key order, keeping both lists aligned.
        for (String key : questionKeys)
        {
            questionLabels.add(LookupTables.getSecurityQuestion(key));
        }

        continueButton = (Button) findViewById(R.id.sq_btnContinue);
        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.FP_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        helpText = (TextView) findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpText.setText(ResourceHelper.getString(getResources(), R.string.COMMON_LBL_SECURITY_QUESTIONS));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));

        questionLayout = (TextInputLayout) findViewById(R.id.sq_txtQuestion);
        questionLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        questionLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        questionLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        questionLayout.setHint(ResourceHelper.getString(getResources(), R.string.COMMON_HNT_SELECT_SECURITY_QUESTION));
        // The field is not focusable but is clickable, so a tap fires onClick and opens the
        // question list instead of a keyboard.
        questionLayout.getEditText().setEnabled(true);
        questionLayout.getEditText().setFocusable(false);
        questionLayout.getEditText().setClickable(true);
        questionLayout.getEditText().setOnClickListener(this);

        answerLayout = (TextInputLayout) findViewById(R.id.sq_txtAnswer);
        answerLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        answerLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        answerLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        answerLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HINT_SECURITY_ANSWER));

        // Preselects the first sorted question so the field starts filled; this needs at least one
        // question in LookupTables.
        questionLayout.getEditText().setText(questionLabels.get(0));
        selectedKey = questionKeys.get(0);
    }

    private void setListeners()
    {
        continueButton.setOnClickListener(this);
    }

    /**
     * The answer is trimmed before sending, the question id is selectedKey, and the card holder id
     * is converted with Integer.valueOf. A ServiceException shows its message, a SessionException
     * goes to the app's session-expired handling, and a null api does nothing.
     */
    public void submitAnswer()
    {
        try
        {
            BankingRequests api = getApp().getBankingRequests(false);
            if (api != null)
            {
                SecurityAnswer answer = new SecurityAnswer();
                answer.setAnswer(answerLayout.getEditText().getText().toString().trim());
                answer.setQuestionId(selectedKey);

                answer.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));

                // Progress shown here is hidden only in SecurityQuestionTask.handleResponse.
                getApp().showProgress(this);
                new SecurityQuestionTask(api).execute(new SecurityAnswer[] { answer });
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

        if (v.equals(continueButton))
        {
            // Validate fields
            if (questionLayout.getEditText().getText().toString().isEmpty())
                questionLayout.getEditText().performClick();

            else if (answerLayout.getEditText().getText().toString() == null || answerLayout.getEditText().getText().toString().isEmpty())
            {
                answerLayout.requestFocus();
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.FP_BLANK_SECURITY_ANSWER));
                return;
            }

            else
            {
                // Update server with answer
                submitAnswer();
            }
        }

        else
            if (v.equals(questionLayout.getEditText()))
            {
                // which is the tapped row index in questionLabels, and the same index into
                // questionKeys gives the matching key; with sorted keys ["Q1", "Q2"], tapping the
                // second row sets selectedKey to "Q2".
                AppUtils.showListDialog(this, "", questionLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        questionLayout.getEditText().setText(questionLabels.get(which).toString());
                        selectedKey = questionKeys.get(which).toString();
                    }
                });
            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security_questions);

        setupViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class SecurityQuestionTask extends AsyncTask<SecurityAnswer, ApiResult, ApiResult>
    {
        BankingRequests api = null;

        public SecurityQuestionTask(BankingRequests _api) {
            super();
            api = _api;
        }

        @Override
        protected ApiResult doInBackground(SecurityAnswer... params) {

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

        protected ApiResult request(SecurityAnswer... params) {

            ApiResult apiResult = null;

            try
            {
                // Only params[0] is sent; a JSONException goes to the app handler and leaves the
                // result null, which handleResponse treats as failure.
                apiResult = api.setSecurityAnswers(params[0]);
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
         * Succeeds only for a non-null, successful response with an empty or null code; a
         * non-empty code is shown as the error message. Progress is hidden in every case, and
         * success goes straight to HomeActivity without a dialog, finishing this screen so back
         * does not return to it.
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
                        AppUtils.showMessage(SecurityQuestionActivity.this, response.getCode());
                    }
                }

            }

            if (succeed)
            {
                getApp().hideProgress();

                // Navigate to home
                Intent i = new Intent();
                i.setClass(getApplicationContext(), HomeActivity.class);
                startActivity(i);
                // End current Activity
                finish();
            }

            if (!succeed)
                getApp().hideProgress();
        }
    }
}
