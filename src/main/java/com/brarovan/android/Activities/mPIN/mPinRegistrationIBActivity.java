/*
 * Internet banking route of mPIN registration. The user enters a username and password, and
 * Continue checks that neither is empty. It then builds a TransactionRequest with the credentials
 * plus app and device values and opens mPinRegistrationMPINActivity. No server call is made on
 * this screen; the request is built and handed on straight away, with the FORGOT_MPIN and
 * FROM_FINGERPRINT flags from the launching Intent forwarded.
 */
package com.brarovan.android.Activities.mPIN;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.TransactionRequest;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.support.DeviceInfo;
import com.brarovan.smartcash.R;

public class mPinRegistrationIBActivity extends FingerprintActivity implements View.OnClickListener {

    Button continueButton;
    TextInputLayout usernameLayout = null;
    TextInputLayout passwordLayout = null;
    TextView helpText = null;
    /**
     * Read from the launching Intent in onCreate and forwarded unchanged to the next screen.
     */
    boolean forgotMpin = false;
    boolean fromFingerprint = false;

    private void setupViews(){
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        usernameLayout = (TextInputLayout)findViewById(R.id.mpin_reg_ib_txtUsername);
        passwordLayout = (TextInputLayout)findViewById(R.id.mpin_reg_ib_txtPassword);
        continueButton = (Button)findViewById(R.id.mpin_reg_ib_btn_continue);
        helpText = (TextView)findViewById(R.id.txt_help_top);


        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));

        usernameLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        usernameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));

        passwordLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        passwordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));

        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));

        helpText.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_STEP2_IB_HELP));

        continueButton.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_BTN_CONTINUE));

        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.button_text_size));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.help_text_size));
        usernameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.textbox_text_size));
        passwordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.textbox_text_size));

        usernameLayout.setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_USERNAME));
        passwordLayout.setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_PASSWORD));

        // The title depends on forgotMpin, which onCreate reads before calling setupViews.
        if(forgotMpin){
            getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_FORGOT_MPIN));
        } else {
            getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_REG_TITLE));
        }
    }

    private void bindListeners(){
        continueButton.setOnClickListener(this);
    }

    /**
     * The username goes into the secondary token and the password into the token, both as typed.
     * The other setters carry the same app and device values that the card route puts into its
     * request.
     */
    private void submitCredentials(){
        TransactionRequest request = new TransactionRequest();
        request.setSecondaryToken(usernameLayout.getEditText().getText().toString());
        request.setToken(passwordLayout.getEditText().getText().toString());
        request.setBeneficiaryAccount(ApiConfig.getProductCode());
        request.setReferenceText(DeviceInfo.getVersion());
        request.setSortCode(AppUtils.getInstallId(getApplicationContext()));
        request.setDescription(AppUtils.getDeviceId(getApplicationContext()));
        request.setCurrency(DeviceInfo.getDeviceDescription());
        request.setNarrative(DeviceInfo.getDeviceName());
        request.setAmountCode(ApiConfig.getMobileAppVersionId());
        request.setPaymentTypeId(ApiConfig.getProductTypeCode());
        request.setBranchCode(DeviceInfo.getOsVersion());
        Intent intent = new Intent();
        // The request reaches the next screen only through the constructed activity; the Intent
        // carries just the class and three extras. Registration type 0 matches the card route.
        intent.setClass(this, new mPinRegistrationMPINActivity(request).getClass());
	    intent.putExtra("FROM_FINGERPRINT", fromFingerprint);
        intent.putExtra("FORGOT_MPIN", forgotMpin);
        intent.putExtra("MPIN_REGISTRATION_TYPE", 0);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        if(v.equals(continueButton)){
            // The username is checked first, and only the first empty field is reported and
            // focused. Any non-empty text passes; there is no length or format rule.
            if(usernameLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_ERR_USERNAME));
                usernameLayout.getEditText().requestFocus();
                return;
            }
            else if(passwordLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_ERR_PASSWORD));
                passwordLayout.getEditText().requestFocus();
                return;
            }

            submitCredentials();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Extras are read after the layout is set and before setupViews, which needs forgotMpin
        // for the title.
        setContentView(R.layout.mpin_registration_internet_banking);
        forgotMpin = this.getIntent().getBooleanExtra("FORGOT_MPIN", false);
        fromFingerprint = this.getIntent().getBooleanExtra("FROM_FINGERPRINT", false);
        setupViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
