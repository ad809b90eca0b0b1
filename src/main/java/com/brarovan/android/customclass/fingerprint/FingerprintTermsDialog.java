/*
 * Shows the fingerprint terms in a dialog that back and outside touches cannot dismiss. The agree
 * and disagree buttons each pass the flag set through setRememberChoice to the TermsListener and
 * then dismiss, so setListener must be called before a button is tapped. The title and body come
 * from string resources formatted with the app name, with every {BULLET} placeholder replaced by a
 * bullet character.
 */
package com.brarovan.android.customclass.fingerprint;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.smartcash.R;

/**
 * This class contains the Fingerprint Terms Dialog
 */
public class FingerprintTermsDialog extends DialogFragment {

    private Button agreeButton;
    private Button disagreeButton;
    private TextView titleText;
    private TextView contentText;
    private TermsListener listener;

    /**
     * Passed unchanged to whichever listener method a button calls; false unless setRememberChoice
     * changes it.
     */
    private boolean rememberChoice = false;

    public interface TermsListener {
        void onAgree(boolean remember);
        void onDisagree(boolean remember);
    }

    public void setListener(TermsListener listener) {
        this.listener = listener;
    }

    public void setRememberChoice(boolean rememberChoice) { this.rememberChoice = rememberChoice; }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, which keeps the listener and the
        // remember flag.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FingerPrintDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Together these leave the two buttons as the only way to close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fingerprint_terms_dialog, container, false);

        agreeButton = (Button) view.findViewById(R.id.btnAgree);
        agreeButton.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        agreeButton.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_BTN_AGREE));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the dialog dismisses itself.
                listener.onAgree(rememberChoice);
                dismiss();
            }
        });

        disagreeButton = (Button) view.findViewById(R.id.btnDisAgree);
        disagreeButton.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        disagreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        disagreeButton.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_BTN_DISAGREE));
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDisagree(rememberChoice);
                dismiss();
            }
        });

        titleText = (TextView) view.findViewById(R.id.fingerprint_terms_title);
        titleText.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        // The placeholder is replaced after formatting, so any {BULLET} left in the formatted text
        // becomes a bullet character.
        String txt = ResourceHelper.getFormattedString(getResources(),
                R.string.LOGIN_LBL_FINGERPRINT_AGGREMENT_TITLE,
                ResourceHelper.getString(getResources(), R.string.app_name)
        ).replace("{BULLET}", "\u2022");
        titleText.setText(txt);

        contentText = (TextView) view.findViewById(R.id.fingerprint_terms_content);
        // The body uses the font chosen by the false flag, while the title and buttons pass true.
        contentText.setTypeface(AppUtils.getFont(getResources().getAssets(), false));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        // The body text is built the same way as the title: formatted with the app name, then with
        // {BULLET} replaced.
        txt = ResourceHelper.getFormattedString(getResources(),
                R.string.LOGIN_LBL_FINGERPRINT_AGGREMENT,
                ResourceHelper.getString(getResources(), R.string.app_name)
        ).replace("{BULLET}", "\u2022");
        contentText.setText(txt);

        return view;
    }

    /**
     * Adds nothing beyond the superclass behaviour, as does onResume.
     */
    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
