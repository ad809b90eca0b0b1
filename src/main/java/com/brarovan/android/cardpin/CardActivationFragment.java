/*
 * Lets the user activate a card through two server calls in sequence: the password is checked
 * first, and the CVV2 is sent with the card id only if that check passes. setCardData must be
 * called before the view is set up, because initViews puts the card's obscured number into a
 * read-only field. A confirm click checks that the CVV2 and password fields are filled, then
 * starts VerifyPasswordTask. That task's result handler starts ActivateCardTask, and a successful
 * activation ends in a dialog that closes the fragment. Each task's constructor shows the shared
 * progress indicator. The verify handler leaves the indicator visible when it hands off to
 * activation, and the activation handler hides it at the end.
 */
package com.brarovan.android.cardpin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardDetailsInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.DataInfo.PasswordRequest;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.android.support.AesCipher;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class CardActivationFragment extends BaseAccountFragment implements View.OnClickListener {
    Context context = null;
    View rootView = null;

    /**
     * The card chosen by the caller through setCardData. Both initViews and activateCard read from
     * it, so it has to be set before the view is built.
     */
    CardInfo cardData = null;

    TextView helpText = null;
    TextInputLayout cardNumberLayout = null;
    TextInputLayout cvv2Layout = null;
    TextInputLayout passwordLayout = null;
    Button confirmButton = null;
    Button backButton = null;
    ScrollView scrollView = null;
    LinearLayout bottomLayout = null;
    Integer pendingIndex = -1;
    AccountInfo sessionData = null;

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        // The account is only fetched when none is held yet, so a second setup keeps the account
        // it already has.
        if (sessionData == null) {
            sessionData = getApp().getSelectedAccount();
        }

        // initViews must run first, because onSelectionStarted attaches listeners to the buttons
        // that initViews looks up; in the other order the button fields would still be null.
        initViews(rootView);
        onSelectionStarted();
    }

    private void initViews(View view) {
        // The layout is the same one RetrievePinFragment inflates, so the PIN display panel is
        // hidden here, since activation never shows a PIN.
        view.findViewById(R.id.card_rp_lnrPinView).setVisibility(View.GONE);

        helpText = (TextView) view.findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.help_text_size));
        helpText.setText(ResourceHelper.getString(getResources(),
                R.string.MYCARD_LBL_HEADER_ACTIVATE_CARD));

        cardNumberLayout = (TextInputLayout) view.findViewById(R.id.card_rp_txtCardNumber);
        cardNumberLayout.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        cardNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        cardNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.textbox_text_size));
        cardNumberLayout.setHint(ResourceHelper.getString(getResources(),
                R.string.RP_HNT_CARD_NUMBER));

        cvv2Layout = (TextInputLayout) view.findViewById(R.id.card_rp_txtCVV2);
        cvv2Layout.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        cvv2Layout.getEditText().setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        cvv2Layout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.textbox_text_size));
        cvv2Layout.setHint(ResourceHelper.getString(getResources(),
                R.string.RP_HNT_CVV2));

        passwordLayout = (TextInputLayout) view.findViewById(R.id.card_rp_txtPassword);
        passwordLayout.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        passwordLayout.getEditText().setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        passwordLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.textbox_text_size));
        passwordLayout.setHint(ResourceHelper.getString(getResources(),
                R.string.RP_HNT_PASSWORD));

        confirmButton = (Button) view.findViewById(R.id.card_rp_btnConfirm);
        confirmButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        confirmButton.setText(ResourceHelper.getString(getResources(),
                R.string.RP_BTN_CONTINUE));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.button_text_size));

        backButton = (Button) view.findViewById(R.id.card_rp_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(),
                R.string.RP_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.button_text_size));

        scrollView = (ScrollView) view.findViewById(R.id.card_retrivePin_scroll);
        bottomLayout = (LinearLayout) view.findViewById(R.id.card_rp_bottomView);

        scrollView.setVisibility(View.VISIBLE);
        // The card number field accepts at most 19 characters. Here it is filled with the obscured
        // number and disabled, so the user can see which card is meant but cannot change it.
        cardNumberLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        cardNumberLayout.getEditText().setText(cardData.getObscuredCardNumber());
        cardNumberLayout.getEditText().setEnabled(false);
        // A weight sum of 2 is the same value RetrievePinFragment uses when both its back and
        // confirm buttons are visible.
        bottomLayout.setWeightSum(2);
    }

    public void setCardData(CardInfo cd) {
        this.cardData = cd;
    }

    public void onSelectionStarted() {
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    private void activateCard(){
        try{
            // If no request service is returned, nothing is sent and no message appears.
            BankingRequests apiService = getApp().getBankingRequests(true);
            if (apiService != null) {
                // Only the card id and the typed CVV2 go into the activation request, together
                // with the scheme code from ApiConfig; the password is not part of it.
                int accNo = cardData.getCardId();

                String strCvv2 = cvv2Layout.getEditText().getText().toString();
                CardDetailsInfo cd = new CardDetailsInfo();

                cd.setCardId(accNo);
                cd.setCvv2(strCvv2);
                cd.setSchemeCode(ApiConfig.getSchemeCode());

                // The request runs off the UI thread, and its result comes back to
                // ActivateCardTask.handleResult.
                new ActivateCardTask(apiService).execute(cd);
            }
        }catch (ServiceException ex) {
            AppUtils.showMessage(getActivity(), ex.getMessage());
        }catch (SessionException se) {
            getApp().onSessionExpired();
        }
    }


    // Re-checks the user's password before the card is activated
    private void applyMenuTarget() {
        try{
            BankingRequests apiService = getApp().getBankingRequests(true);
            if (apiService != null) {
                PasswordRequest passwordRequest = new PasswordRequest();
                // The typed password is AES-encrypted with the app's key, and only the cipher text
                // is placed in the request.
                passwordRequest.setPassword(AesCipher.encrypt(passwordLayout.getEditText().getText().toString(), getApp().getEncryptionKey()));

                new VerifyPasswordTask(apiService).execute(passwordRequest);
            }
        }catch (ServiceException ex) {
            AppUtils.showMessage(getActivity(), ex.getMessage());
        }catch (SessionException se) {
            getApp().onSessionExpired();
        } catch (Exception e) {
            getApp().handleException(e);
        }
    }


    @Override
    public void onClick(View v) {
        // The fields are checked in order, CVV2 then password. The first empty field gets an error
        // message and focus, and no request is sent.
        if (v.equals(confirmButton)){
            if (cvv2Layout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.RP_ERR_CVV2));
                cvv2Layout.requestFocus();
            }else if (passwordLayout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.RP_ERR_PASSWORD));
                passwordLayout.requestFocus();
            }else {
                applyMenuTarget();
            }
        }else if (v.equals(backButton)) {
            getApp().closeFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_card_retrive_pin, container, false);

        return rootView;
    }


    /**
     * Runs the password check in the background. Its constructor runs on the calling thread, so
     * the progress indicator appears before execute starts the work.
     */
    private class VerifyPasswordTask extends AsyncTask implements OtpDialog.OtpResultListener {
        BankingRequests apiService = null;

        VerifyPasswordTask(BankingRequests apiService){
            this.apiService = apiService;
            getApp().showProgress(getActivity());
        }

        protected ApiResult sendRequest(PasswordRequest... passwordRequests) {
            try {
                // Only the first request is used. A JSONException is reported and becomes a null
                // result, which handleResult turns into simply hiding the progress.
                return this.apiService.reAuthenticate(passwordRequests[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((PasswordRequest) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult)result);
        }

        protected void handleResult(ApiResult result) {
            // When the activation request follows, the progress stays visible
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            // Becomes true only when the activation request is started, so that the progress
            // indicator stays up for ActivateCardTask to hide.
            Boolean dialogShown = false;
            if (result.isSuccess()) {
                // A successful response with a non-empty code means the password was rejected, so
                // the field is cleared and focused for another try. An empty code means the
                // password matched, and activation begins.
                if (!result.getCode().isEmpty()){
                    AppUtils.showMessage(getActivity(),
                            ResourceHelper.getString(getResources(), R.string.COMMON_ERROR_WRONG_PASSWORD));
                    passwordLayout.getEditText().setText("");
                    passwordLayout.requestFocus();

                    }else{
                    dialogShown = true;
                    activateCard();
                }
            } else {
                // A failed result whose message equals the session-ended code, compared as text,
                // ends the session. Other failures only hide the progress.
                if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            if (!dialogShown) {
                getApp().hideProgress();
            }
        }

        @Override
        public void onResult(String obsKey) {
            activateCard();
        }
    }

    /**
     * Sends the activation request in the background and shows its outcome. Its constructor shows
     * the progress indicator again, even though the verify step may have left it visible.
     */
    private class ActivateCardTask extends AsyncTask {
        BankingRequests apiService = null;

        ActivateCardTask(BankingRequests apiService){
            getApp().showProgress(getActivity());
            this.apiService = apiService;
        }

        protected ApiResult sendRequest(CardDetailsInfo... cardDetailsInfo) {
            try {
                return this.apiService.activateCard(cardDetailsInfo[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((CardDetailsInfo) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult)result);
        }

        protected void handleResult(ApiResult result) {
            // A null result comes from a JSONException in sendRequest, which has already been
            // reported, so all that is left is to hide the progress.
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if (result.isSuccess()) {
                // Here the non-empty code is itself the error text shown to the user. Both the
                // password and CVV2 fields are cleared, so a retry must re-enter both and go
                // through the password check again.
                if (!result.getCode().isEmpty()){
                    AppUtils.showMessage(getActivity(), result.getCode());
                    passwordLayout.getEditText().setText("");
                    cvv2Layout.getEditText().setText("");
                    cvv2Layout.requestFocus();

                }else{
                    // When activation succeeds, pressing the dialog's button performs a back
                    // click, which onClick turns into closing this fragment.
                    AppUtils.showConfirmDialog(getActivity(),"",
                            ResourceHelper.getString(getActivity().getResources(),
                            R.string.MYCARD_ACTIVATE_SUCCESS),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    backButton.performClick();
                                }
                            });
                }
            } else {
                if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }
            // Every non-null result reaches this line, so the indicator is hidden whether
            // activation succeeded or failed.
            getApp().hideProgress();
        }
    }
}
