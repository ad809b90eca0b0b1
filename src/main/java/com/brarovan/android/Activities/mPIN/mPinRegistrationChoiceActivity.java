/*
 * First mPIN registration screen. It offers two radio buttons, internet banking credentials or
 * debit card, with internet banking checked by default. Continue opens the matching next screen
 * and forwards the FORGOT_MPIN and FROM_FINGERPRINT flags read from the launching Intent. In the
 * forgot-mPIN flow the same flags switch the title and hide the help text.
 */
package com.brarovan.android.Activities.mPIN;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.smartcash.R;

public class mPinRegistrationChoiceActivity extends FingerprintActivity implements View.OnClickListener {

    Button continueButton;
    RadioGroup optionGroup = null;
    RadioButton ibRadio = null;
    RadioButton cardRadio = null;
    TextView helpText = null;

    /**
     * Flags from the launching Intent, passed unchanged to whichever next screen is chosen.
     */
    boolean forgotMpin = false;
    boolean fromFingerprint = false;

    private void setupViews() {
        if (forgotMpin) {
            getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_FORGOT_MPIN));
        } else {
            getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_REG_TITLE));
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        optionGroup = (RadioGroup) findViewById(R.id.mpin_reg_rdgroup);
        ibRadio = (RadioButton) findViewById(R.id.mpin_reg_login);
        cardRadio = (RadioButton) findViewById(R.id.mpin_reg_card);

        continueButton = (Button) findViewById(R.id.mpin_reg_btn_continue);
        helpText = (TextView) findViewById(R.id.txt_help_top);

        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        ibRadio.setTypeface(AppUtils.getRegularFont(getAssets()));
        cardRadio.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));

        helpText.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_OPT_HELP));


        continueButton.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_BTN_CONTINUE));
        ibRadio.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_RD_With_IB));
        cardRadio.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_RD_With_DC));


        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.button_text_size));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.help_text_size));
        cardRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.lable_text_size));
        ibRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.lable_text_size));

        // Internet banking is preselected, so pressing Continue without changing anything goes to
        // the credentials screen.
        ibRadio.setChecked(true);
        cardRadio.setChecked(false);

        // Help text is shown only for a new registration and hidden in the forgot-mPIN flow.
        if (forgotMpin) {
            helpText.setVisibility(View.GONE);
        } else {
            helpText.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(continueButton)) {
            Intent intent = new Intent();

            // Only the checked option decides the target; if neither is checked, the press does
            // nothing.
            if (ibRadio.isChecked()) {
                intent.setClass(this, mPinRegistrationIBActivity.class);
	            intent.putExtra("FROM_FINGERPRINT", fromFingerprint);
	            intent.putExtra("FORGOT_MPIN", forgotMpin);
	            startActivity(intent);
            } else if (cardRadio.isChecked()) {
                intent.setClass(this, mPinRegistrationCardStep1Activity.class);
	            intent.putExtra("FROM_FINGERPRINT", fromFingerprint);
	            intent.putExtra("FORGOT_MPIN", forgotMpin);
                startActivity(intent);
            } else
                return;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before setupViews, because the title and help text visibility depend
        // on forgotMpin.
        setContentView(R.layout.mpin_registration_choice);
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
