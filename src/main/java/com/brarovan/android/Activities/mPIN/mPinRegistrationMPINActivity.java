/*
 * Collects a new mPIN twice, across two rows of five single-character fields, validates both
 * entries, and sends the mPIN to the banking service to register or reset it. One TextWatcher and
 * focus listener drive entry for all ten fields: typing a character moves focus forward, focusing
 * a filled field clears it, and filling the fifth field of a row validates that row. The Continue
 * button validates both rows again and calls registerMpin, which runs RegistrationTask in the
 * background on the static request. After a successful call, the Intent extras read in onCreate
 * choose the next step: a forgotten-mPIN notice, immediate fingerprint enrolment, an offer to
 * enrol, or a plain success notice. Most of these steps end in navigateToLogin.
 */
package com.brarovan.android.Activities.mPIN;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MPinChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.fingerprint.FingerprintTermsDialog;
import com.brarovan.android.customclass.fingerprint.LoginCallback;
import com.brarovan.smartcash.R;

import org.json.JSONException;

/**
 * Acts as the text watcher, focus listener and click listener for its own views, and as the
 * callback for fingerprint authentication and the fingerprint terms dialog.
 */
public class mPinRegistrationMPINActivity extends FingerprintActivity
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, LoginCallback, FingerprintTermsDialog.TermsListener {
    Button continueButton;

    TextView helpLabel = null;
    TextView mpinLabel = null;
    TextView confirmLabel = null;

    EditText mpinField1 = null;
    EditText mpinField2 = null;
    EditText mpinField3 = null;
    EditText mpinField4 = null;
    EditText mpinField5 = null;

    EditText confirmField1 = null;
    EditText confirmField2 = null;
    EditText confirmField3 = null;
    EditText confirmField4 = null;
    EditText confirmField5 = null;

    /**
     * Static, so it is shared by all instances rather than held per screen; registerMpin reads it,
     * so it must be non-null before Continue is pressed.
     */
    public static TransactionRequest request;
    /**
     * Set from the FORGOT_MPIN extra in onCreate; it picks the title in setupViews and the success
     * path in onPostExecute, and navigateToLogin passes it on.
     */
    boolean forgotMode = false;
    int state = 0;
    /**
     * Set from the FROM_FINGERPRINT extra; after a successful registration it makes the screen
     * start fingerprint authentication straight away, unless forgotMode is also set, because
     * forgotMode is checked first.
     */
    boolean fromFingerprint=false;

    /**
     * Android creates activities through this public no-argument constructor, so request is not
     * set here.
     */
    public mPinRegistrationMPINActivity(){

    }

    /**
     * Only assigns the static request, which any later instance then reuses.
     */
    public mPinRegistrationMPINActivity(TransactionRequest req)
    {
        request=req;
    }

    /**
     * Sends the registration off the UI thread, then shows the result on the UI thread; the
     * progress shown by registerMpin is hidden at the end of onPostExecute on every outcome.
     */
    private class RegistrationTask extends AsyncTask<TransactionRequest, ApiResult, ApiResult> {
        BankingRequests service=null;

        public RegistrationTask(BankingRequests req) {
            this.service=req;
        }
        @Override
        protected ApiResult doInBackground(TransactionRequest... params) {
            ApiResult result=null;
            try
            {
                // Only the first TransactionRequest passed to execute is used.
                result=this.service.registerMpin(params[0]);

            }
            catch (JSONException ex)
            {
                // A JSONException leaves result null, so onPostExecute only hides the progress
                // indicator and shows no message.
                getApp().handleException(ex);
            }
            return result;

        }
        @Override
        protected void onProgressUpdate(ApiResult... result) {

        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // A null or unsuccessful result falls through to hideProgress with no dialog, and the
            // user stays on this screen.
            if(result != null && result.isSuccess()){
                if(result.getResponse()!=null){
                    // The response is cast without a check, so a successful result is expected to
                    // carry an MPinChangeRequest.
                    MPinChangeRequest req= (MPinChangeRequest) result.getResponse();
                    // The card holder name and registration id are saved before any dialog, so
                    // they are stored whichever of the branches below runs.
                    getApp().saveRememberedName(req.getCardHolderName());
                    getApp().setMpinRegistrationId(req.getMPinRegistrationId().toString());
                    // forgotMode takes priority over fromFingerprint; a reset clears both rows and
                    // goes to login once the user closes the dialog.
                    if(forgotMode)
                    {
                        AppUtils.showConfirmDialog(mPinRegistrationMPINActivity.this, "", ResourceHelper.getString(getResources(), R.string.MPIN_MPIN_FORGOT_SUCCESS), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearConfirmFields();
                                clearMpinFields();
                                navigateToLogin();
                            }
                        });
                    }
                    else if(fromFingerprint){
                        // Below API 23 this branch does nothing more, so the screen stays open
                        // with the progress indicator hidden.
                        if (Build.VERSION.SDK_INT >= 23) {
                            authenticateWithFingerprint(false, mPinRegistrationMPINActivity.this);
                        }
                    }
                    else {

                        // Offers fingerprint login only when a fingerprint is enrolled; Yes opens
                        // the terms dialog, whose callbacks are onAgree and onDisagree, and No
                        // goes straight to login.
                        if(hasFingerprintEnrolled()){
                            AppUtils.showDialogWithTwoButtons(mPinRegistrationMPINActivity.this,
                                "",
                                ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_REG_TOUCH_ID),
                                    ResourceHelper.getString(getResources(), R.string.DD_BTN_YES),
                                    ResourceHelper.getString(getResources(), R.string.DD_BTN_NO),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showTermsDialog(false);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        navigateToLogin();
                                    }
                                });
                        }
                        else {
                            AppUtils.showConfirmDialog(mPinRegistrationMPINActivity.this,
                                    "",
                                    ResourceHelper.getString(getResources(), R.string.MPIN_MPIN_REG_SUCCESS),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            navigateToLogin();
                                        }
                                    });
                        }

                    }

                }
                else if(result.getCode() != null && !result.getCode().isEmpty()) {
                    // Reached only when the call succeeded but carried no response; the result
                    // code is shown as the message, and an empty code shows nothing.
                    AppUtils.showMessage(mPinRegistrationMPINActivity.this, result.getCode());
                }

            }
            getApp().hideProgress();
        }
    }

    // On focus a filled digit field is cleared; once a digit is entered, focus moves to the next field.
    private void handleFieldFocus(View field, boolean hasFocus)
    {

        // Gaining focus on a filled field clears it so the digit can be typed again; the
        // setText("") then reaches afterTextChanged with an empty editable, which returns at once,
        // so clearing does not move focus.
        if(hasFocus)
        {
            if(field.equals(mpinField1)&& !mpinField1.getText().toString().isEmpty())
                mpinField1.setText("");
            else if(field.equals(mpinField2) &&!mpinField2.getText().toString().isEmpty())
                mpinField2.setText("");
            else if(field.equals(mpinField3) && !mpinField3.getText().toString().isEmpty())
                mpinField3.setText("");
            else if(field.equals(mpinField4) && !mpinField4.getText().toString().isEmpty())
                mpinField4.setText("");
            else if(field.equals(mpinField5) && !mpinField5.getText().toString().isEmpty())
                mpinField5.setText("");
            else if(field.equals(confirmField1) && !confirmField1.getText().toString().isEmpty())
                confirmField1.setText("");
            else if(field.equals(confirmField2)&& !confirmField2.getText().toString().isEmpty())
                confirmField2.setText("");
            else if(field.equals(confirmField3) && !confirmField3.getText().toString().isEmpty())
                confirmField3.setText("");
            else if(field.equals(confirmField4) && !confirmField4.getText().toString().isEmpty())
                confirmField4.setText("");
            else if(field.equals(confirmField5) && !confirmField5.getText().toString().isEmpty())
                confirmField5.setText("");
        }
        else{
            // The lost-focus branch runs from afterTextChanged after a character is typed and from
            // onFocusChange when a field loses focus; a filled field in positions one to four
            // hands focus to the next field of its row.
            EditText nextEditText = null;


            if(field.equals(mpinField1)&&!mpinField1.getText().toString().isEmpty())
                nextEditText = mpinField2;
            else if(field.equals(mpinField2)&&!mpinField2.getText().toString().isEmpty())
                nextEditText = mpinField3;
            else if(field.equals(mpinField3)&&!mpinField3.getText().toString().isEmpty())
                nextEditText = mpinField4;
            else if(field.equals(mpinField4)&&!mpinField4.getText().toString().isEmpty())
                nextEditText = mpinField5;
            else if(field.equals(mpinField5))
            {
                // An empty fifth field gives no next field, so focus is left where it is.
                if(mpinField5.getText().toString().isEmpty()){
                    // nothing typed
                }
                else{
                    // getEnteredPin shows its own message, clears the row and focuses the first
                    // field when the mPIN is invalid; it returns "" in that case, and the row is
                    // cleared again here and focus forced back by touch.
                    if (getEnteredPin().length() > 0) {
                        nextEditText = confirmField1;
                    } else {
                        clearMpinFields();
                        mpinField1.requestFocusFromTouch();
                        return;
                    }

                }
            }
            else if(field.equals(confirmField1)&&!confirmField1.getText().toString().isEmpty())
                nextEditText = confirmField2;
            else if(field.equals(confirmField2)&&!confirmField2.getText().toString().isEmpty())
                nextEditText = confirmField3;
            else if(field.equals(confirmField3)&&!confirmField3.getText().toString().isEmpty())
                nextEditText = confirmField4;
            else if(field.equals(confirmField4)&&!confirmField4.getText().toString().isEmpty())
                nextEditText = confirmField5;
            else if(field.equals(confirmField5)){
                // A filled fifth confirm field validates the confirmation row against the first
                // row; on failure the confirm row is cleared and the cursor sent back to its first
                // field, and on success focus stays put until Continue is pressed.
                if (!confirmField5.getText().toString().isEmpty()) {
                    getEnteredPin();
                    String conf = getConfirmedPin();
                    if (conf.isEmpty()) {
                        clearConfirmFields();
                        confirmField1.requestFocus();
                        return;
                    }
                }

            }

            // Stays null for an empty field, so focus only moves forward past a field that holds a
            // character.
            if(nextEditText != null)
                nextEditText.requestFocus();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The empty case is skipped, so clearing a field with setText("") never moves focus.
        if(editable.length() > 0){

            EditText field = null;
            // The Editable does not say which field changed, so the focused field is taken as its
            // source; if none of the ten has focus the change is ignored.
            if(mpinField1.hasFocus()) field = mpinField1;
            else if(mpinField2.hasFocus()) field = mpinField2;
            else if(mpinField3.hasFocus()) field = mpinField3;
            else if(mpinField4.hasFocus()) field = mpinField4;
            else if(mpinField5.hasFocus()) field = mpinField5;
            else if(confirmField1.hasFocus())field = confirmField1;
            else  if(confirmField2.hasFocus()) field = confirmField2;
            else if(confirmField3.hasFocus()) field = confirmField3;
            else if(confirmField4.hasFocus()) field = confirmField4;
            else if(confirmField5.hasFocus()) field = confirmField5;
            else return;



            // Reuses the lost-focus logic so a typed character moves focus as if the user had left
            // the field.
            handleFieldFocus(field, false);

        }
    }

    /**
     * Each setText("") fires afterTextChanged with empty text, which changes nothing.
     */
    public void clearMpinFields() {
        mpinField1.setText("");
        mpinField2.setText("");
        mpinField3.setText("");
        mpinField4.setText("");
        mpinField5.setText("");
    }

    public void clearConfirmFields() {
        confirmField1.setText("");
        confirmField2.setText("");
        confirmField3.setText("");
        confirmField4.setText("");
        confirmField5.setText("");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Must run after setContentView and after forgotMode is read, as onCreate does, because it
     * looks up views by id and picks the title from forgotMode.
     */
    private void setupViews()
    {
        if(forgotMode)
            getSupportActionBar().setTitle(ResourceHelper.getString(getResources(), R.string.MPIN_LBL_FORGOT_MPIN));
        else
            getSupportActionBar().setTitle(ResourceHelper.getString(getResources(), R.string.MPIN_LBL_REG_TITLE));
        // Shows the Up arrow in the action bar.
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        continueButton = (Button)findViewById(R.id.mpin_reg_btn_continue);
        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.MPIN_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        helpLabel = (TextView)findViewById(R.id.txt_help_top);
        helpLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpLabel.setText(ResourceHelper.getString(getResources(), R.string.MPIN_LBL_STEP3_HELP));
        helpLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));

        mpinLabel = (TextView)findViewById(R.id.mpin_reg_card3_lblmPIN);
        mpinLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        mpinLabel.setText(ResourceHelper.getString(getResources(), R.string.MPIN_LBL_SET_MPIN));
        mpinLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        mpinLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        confirmLabel = (TextView)findViewById(R.id.mpin_reg_card3_lblConfirmMPIN);
        confirmLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmLabel.setText(ResourceHelper.getString(getResources(), R.string.MPIN_LBL_CONFIRM_MPIN));
        confirmLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        confirmLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        mpinField1 = (EditText)findViewById(R.id.mpin_txtmPIN1);
        mpinField1.setTypeface(AppUtils.getRegularFont(getAssets()));
        mpinField1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mpinField2 = (EditText)findViewById(R.id.mpin_txtmPIN2);
        mpinField2.setTypeface(AppUtils.getRegularFont(getAssets()));
        mpinField2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mpinField3 = (EditText)findViewById(R.id.mpin_txtmPIN3);
        mpinField3.setTypeface(AppUtils.getRegularFont(getAssets()));
        mpinField3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mpinField4 = (EditText)findViewById(R.id.mpin_txtmPIN4);
        mpinField4.setTypeface(AppUtils.getRegularFont(getAssets()));
        mpinField4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mpinField5 = (EditText)findViewById(R.id.mpin_txtmPIN5);
        mpinField5.setTypeface(AppUtils.getRegularFont(getAssets()));
        mpinField5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        confirmField1 = (EditText)findViewById(R.id.mpin_txtConfirmMPIN1);
        confirmField1.setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmField1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        confirmField2 = (EditText)findViewById(R.id.mpin_txtConfirmMPIN2);
        confirmField2.setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmField2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        confirmField3 = (EditText)findViewById(R.id.mpin_txtConfirmMPIN3);
        confirmField3.setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmField3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        confirmField4 = (EditText)findViewById(R.id.mpin_txtConfirmMPIN4);
        confirmField4.setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmField4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        confirmField5 = (EditText)findViewById(R.id.mpin_txtConfirmMPIN5);
        confirmField5.setTypeface(AppUtils.getRegularFont(getAssets()));
        confirmField5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mpinField1.addTextChangedListener(this);
        mpinField2.addTextChangedListener(this);
        mpinField3.addTextChangedListener(this);
        mpinField4.addTextChangedListener(this);
        mpinField5.addTextChangedListener(this);

        confirmField1.addTextChangedListener(this);
        confirmField2.addTextChangedListener(this);
        confirmField3.addTextChangedListener(this);
        confirmField4.addTextChangedListener(this);
        confirmField5.addTextChangedListener(this);

        // Each field shows "*" while it is empty.
        mpinField1.setHint("*");
        mpinField2.setHint("*");
        mpinField3.setHint("*");
        mpinField4.setHint("*");
        mpinField5.setHint("*");

        confirmField1.setHint("*");
        confirmField2.setHint("*");
        confirmField3.setHint("*");
        confirmField4.setHint("*");
        confirmField5.setHint("*");

        mpinField1.setFocusableInTouchMode(true);
        mpinField2.setFocusableInTouchMode(true);
        mpinField3.setFocusableInTouchMode(true);
        mpinField4.setFocusableInTouchMode(true);
        mpinField5.setFocusableInTouchMode(true);
        confirmField1.setFocusableInTouchMode(true);
        confirmField2.setFocusableInTouchMode(true);
        confirmField3.setFocusableInTouchMode(true);
        confirmField4.setFocusableInTouchMode(true);
        confirmField5.setFocusableInTouchMode(true);

        mpinField1.setFocusable(true);
        mpinField2.setFocusable(true);
        mpinField3.setFocusable(true);
        mpinField4.setFocusable(true);
        mpinField5.setFocusable(true);
        confirmField1.setFocusable(true);
        confirmField2.setFocusable(true);
        confirmField3.setFocusable(true);
        confirmField4.setFocusable(true);
        confirmField5.setFocusable(true);

        // Registering this class on every field lets handleFieldFocus, through onFocusChange,
        // apply the clear-on-focus and move-on-leave rules to all ten fields.
        mpinField1.setOnFocusChangeListener(this);
        mpinField2.setOnFocusChangeListener(this);
        mpinField3.setOnFocusChangeListener(this);
        mpinField4.setOnFocusChangeListener(this);
        mpinField5.setOnFocusChangeListener(this);
        confirmField1.setOnFocusChangeListener(this);
        confirmField2.setOnFocusChangeListener(this);
        confirmField3.setOnFocusChangeListener(this);
        confirmField4.setOnFocusChangeListener(this);
        confirmField5.setOnFocusChangeListener(this);

    }

    /**
     * Must run after setupViews, which assigns continueButton.
     */
    private void bindContinueButton()
    {
        continueButton.setOnClickListener(this);
    }

    /**
     * Joins the five trimmed fields in order and returns the mPIN only if it has the configured
     * system_mpin_length and AppUtils.validateMpin returns null or empty; otherwise it shows a
     * message, clears the row, focuses the first field and returns "".
     */
    public String getEnteredPin(){
        String mpin1 = mpinField1.getText().toString().trim();
        String mpin2 = mpinField2.getText().toString().trim();
        String mpin3 = mpinField3.getText().toString().trim();
        String mpin4 = mpinField4.getText().toString().trim();
        String mpin5 = mpinField5.getText().toString().trim();
        // A blank field shortens the result; for example 1, 2, blank, 4, 5 gives "1245", four
        // characters, which fails the length check unless the configured length is four.
        String pin = mpin1 + mpin2 + mpin3 + mpin4 + mpin5;

        if(pin.length() != getResources().getInteger(R.integer.system_mpin_length)){
            AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.MPIN_ERR_MPIN_LENGTH));
        }
        else {
            // validateMpin returns an error text to show, and null or empty means the mPIN passed.
            String invalid = AppUtils.validateMpin(getResources(), pin);
            if (invalid == null || invalid.isEmpty())
                return pin;
            else
                AppUtils.showMessage(this, invalid);
        }

        clearMpinFields();
        mpinField1.requestFocus();
        return "";

    }

    /**
     * Validates the confirmation row the same way as getEnteredPin and also requires it to match
     * the first row; any failure shows one message, clears only the confirm row, focuses its first
     * field and returns "".
     */
    public String getConfirmedPin(){
        String mpin1 = confirmField1.getText().toString().trim();
        String mpin2 = confirmField2.getText().toString().trim();
        String mpin3 = confirmField3.getText().toString().trim();
        String mpin4 = confirmField4.getText().toString().trim();
        String mpin5 = confirmField5.getText().toString().trim();
        String pin = mpin1 + mpin2 + mpin3 + mpin4 + mpin5;

        if(pin.length() != getResources().getInteger(R.integer.system_mpin_length)){
            AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.MPIN_ERR_MPIN_LENGTH));
        }
        else if(pin.equalsIgnoreCase(getEnteredPin())){
            String invalid = AppUtils.validateMpin(getResources(), pin);
            if(invalid == null || invalid.isEmpty())
                return pin;
            else
                AppUtils.showMessage(this, invalid);
        }
        else {
            AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.MPIN_LBL_MPIN_NOT_MATCHED));
        }

        clearConfirmFields();
        confirmField1.requestFocus();
        return "";

    }

    /**
     * Does nothing when getBankingRequests returns null: no progress is shown and no task runs.
     */
    public void registerMpin(String mpin)
    {
        try {
            BankingRequests service = getApp().getBankingRequests(false);
            if(service != null){
                // The progress shown here is hidden in RegistrationTask.onPostExecute.
                getApp().showProgress(this);
                // Puts the validated mPIN on the shared static request through setBankName before
                // the request is sent.
                request.setBankName(mpin);
                RegistrationTask task = new RegistrationTask(service);
                task.execute(request);
            }
        }
        catch (ServiceException ex){
            // A ServiceException shows its message, and the user stays on this screen with no
            // progress indicator.
            AppUtils.showMessage(this, ex.getMessage());
        }
        catch (SessionException exx){
           // A SessionException hands control to the app's session-expiry handling.
           getApp().onSessionExpired();
        }

    }


    /**
     * Only the Continue button is handled; the first row is validated before the confirmation, and
     * the call is made only when both return a non-empty mPIN.
     */
    @Override
    public void onClick(View v) {
        if(v.equals(continueButton))
        {
            String mpin = getEnteredPin();
            if(mpin.length()> 0){
                // The confirmed value replaces the entered one, and the two are equal at this
                // point because getConfirmedPin returns only a matching value.
                mpin = getConfirmedPin();
                if(mpin.length() > 0){
                    registerMpin(mpin);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The same handler serves all ten fields; handleFieldFocus tells them apart by identity.
        handleFieldFocus(v, hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Fingerprint setup runs only on API 23 or later, matching the version guards on every
        // other fingerprint call here.
        if (Build.VERSION.SDK_INT >= 23) {
            initFingerprint();
        }
        setContentView(R.layout.mpin_registration_final);

        // Both flags default to false when the extra is missing, which gives the plain
        // registration flow.
        forgotMode = this.getIntent().getBooleanExtra("FORGOT_MPIN", false);
        fromFingerprint = this.getIntent().getBooleanExtra("FROM_FINGERPRINT", false);

        this.setupViews();
        this.bindContinueButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called after fingerprint authentication succeeds; the fingerprint key is created and
     * credentials saved only after the user confirms the success dialog.
     */
    @Override
    public void onSuccess(boolean key) {
        AppUtils.showConfirmDialog(this,
                "",
                ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_REG_TOUCH_ID_SUCCESS),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            createFingerprintKey();
                        }
                        // getEnteredPin reads the five mPIN fields again, so they must still hold
                        // the registered mPIN when this runs.
                        getApp().saveCredentials(getEnteredPin());
                        navigateToLogin();
                    }
                });
    }

    /**
     * Logs the authentication error, shows its message, and goes to login once the user closes the
     * dialog.
     */
    @Override
    public void onError(int error, CharSequence message, boolean retry) {
        Log.e("onAuthFailed", (String) message);
        AppUtils.showConfirmDialog(this, "", (String) message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateToLogin();
            }
        });
    }

    @Override
    public void onFailure(String message, boolean retry) {
        // An empty message shows nothing and leaves the user on this screen.
        if(!message.isEmpty()) {
            AppUtils.showConfirmDialog(this, "", message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navigateToLogin();
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose; with this class as its listener,
     * the choice returns to onAgree or onDisagree.
     */
    public void showTermsDialog(boolean remember) {
        FingerprintTermsDialog termsDialog = new FingerprintTermsDialog();
        termsDialog.setListener(this);
        termsDialog.setRememberChoice(remember);
        termsDialog.setCancelable(false);
        termsDialog.show(this.getFragmentManager(), "TERMS_DIALOG_FRAGMENT");
    }

    /**
     * Only a false agreed value reacts, showing the plain success notice and then going to login;
     * true does nothing here.
     */
    @Override
    public void onDisagree(boolean agreed) {
        if(!agreed)
            AppUtils.showConfirmDialog(this,
                    "",
                    ResourceHelper.getString(getResources(), R.string.MPIN_MPIN_REG_SUCCESS),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateToLogin();
                        }
                    });
    }




    /**
     * When shouldNotAsk is false, fingerprint authentication starts on API 23 or later, and its
     * outcome arrives in onSuccess, onError or onFailure; when it is true, nothing happens and the
     * user stays on this screen.
     */
    @Override
    public void onAgree(boolean shouldNotAsk) {
        if(!shouldNotAsk){
            if (Build.VERSION.SDK_INT >= 23 ) {
                authenticateWithFingerprint(false, this);
            }
        }

    }

    public void navigateToLogin(){
        Intent intent=new Intent();
        intent.setClass(mPinRegistrationMPINActivity.this,LoginNewActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so the login screen becomes its root
        // and Back cannot return to this flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passes the reset flag on so the login screen can tell a reset from a new registration.
        intent.putExtra("FORGOT_MPIN",forgotMode);
        startActivity(intent);
        finish();
    }
}
