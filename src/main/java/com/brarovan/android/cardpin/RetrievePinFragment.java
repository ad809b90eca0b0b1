/*
 * Retrieves a card's PIN from the server and then shows it one digit per screen. In the first
 * phase the user enters card number, CVV2 and password. Confirm sends these through FetchPinTask,
 * with the card number AES-encrypted. When a response arrives, its encrypted PIN is decrypted into
 * pinData's secondary code, and applyMenuTarget swaps the form for the PIN panel. After that, each
 * click on the next button advances digitIndex, and showCurrentDigit renders the digit with an
 * ordinal heading and an animation. A click after the last digit closes the fragment. pinData
 * decides the phase: while it is null the form is shown, and once it is set the digit viewer is
 * shown.
 */
package com.brarovan.android.cardpin;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.support.AesCipher;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class RetrievePinFragment extends BaseAccountFragment implements View.OnClickListener {
    Context context = null;
    View rootView = null;

    CardInfo cardData = null;
    /**
     * Holds the server response once a PIN has been fetched and decrypted, and it stays null while
     * the form is shown. Its secondary code holds the plain PIN text that digitIndex walks
     * through.
     */
    CardAuthInfo pinData = null;

    TextView headerText = null;
    TextInputLayout cardNumberLayout = null;
    TextInputLayout cvv2Layout = null;
    TextInputLayout passwordLayout = null;
    Button confirmButton = null;
    Button nextButton = null;
    Button backButton = null;
    ScrollView scrollView = null;
    LinearLayout pinLayout = null;
    LinearLayout bottomLayout = null;
    TextView pinDisplay = null;
    /**
     * Position of the digit currently on screen. It starts at -1 and is reset to 0 whenever the
     * PIN panel opens.
     */
    Integer digitIndex = -1;
    AccountInfo sessionData = null;

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        if (sessionData == null) {
            sessionData = getApp().getSelectedAccount();
        }

        // initViews ends by calling applyMenuTarget, so the visible phase is already set before
        // the listeners are attached.
        initViews(rootView);


        onSelectionStarted();
    }

    private void initViews(View view) {
        headerText = (TextView) view.findViewById(R.id.txt_help_top);
        headerText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.help_text_size));
        headerText.setText(ResourceHelper.getString(getResources(),
                R.string.RP_LBL_HEADER_RETRIVE_PIN));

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
        pinLayout = (LinearLayout) view.findViewById(R.id.card_rp_lnrPinView);
        bottomLayout = (LinearLayout) view.findViewById(R.id.card_rp_bottomView);

        nextButton = (Button) view.findViewById(R.id.card_rp_btnRTVConfirm);
        nextButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        nextButton.setText(ResourceHelper.getString(getResources(),
                R.string.RP_BTN_CONTINUE));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.button_text_size));
        pinDisplay = (TextView) view.findViewById(R.id.card_rp_txtPIN);
        pinDisplay.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        pinDisplay.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.extra_large_text_size));
        // The PIN text starts empty and only receives a digit from showCurrentDigit.
        pinDisplay.setText("");

        cardNumberLayout.requestFocus();
        // While pinData is still null, as on first setup, this shows the entry form and hides the
        // PIN panel.
        applyMenuTarget();
    }

    public void setCardData(CardInfo cd) {
        this.cardData = cd;
    }

    public void onSelectionStarted() {
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    private void submitCardDetails(){
        try{
            BankingRequests apiService = getApp().getBankingRequests(true);
            if (apiService != null) {
                CardAuthInfo cardAuthInfo = new CardAuthInfo();

                // Only the card number is encrypted here; the CVV2 and password are placed in the
                // request exactly as typed.
                cardAuthInfo.setHashCardNumber(
                        AesCipher.encrypt(cardNumberLayout.getEditText().getText().toString(), getApp().getEncryptionKey()));
                cardAuthInfo.setSecurityCode(cvv2Layout.getEditText().getText().toString());
                cardAuthInfo.setPassword(passwordLayout.getEditText().getText().toString());

                // The result comes back to FetchPinTask.handleResult, which decides which phase is
                // shown next.
                new FetchPinTask(apiService).execute(cardAuthInfo);
            }
        }catch (ServiceException ex) {
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        }catch (SessionException se) {
            getApp().onSessionExpired();
        } catch (Exception e) {
            // Unlike the two exception branches above, this path also hides the progress indicator
            // before passing the error to the app.
            getApp().hideProgress();
            getApp().handleException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The fields are checked in order, card number, CVV2, then password. The first empty field
        // gets a message and focus, and nothing is submitted.
        if (v.equals(confirmButton)){
            if (cardNumberLayout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.RP_ERR_CARD_NUMBER));
                cardNumberLayout.requestFocus();
            }else if (cvv2Layout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.RP_ERR_CVV2));
                cvv2Layout.requestFocus();
            }else if (passwordLayout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.RP_ERR_PASSWORD));
                passwordLayout.requestFocus();
            }else {
                submitCardDetails();
            }
        }else if (v.equals(backButton)) {
            getApp().closeFragment(this);
        }else if (v.equals(nextButton)) {
            // Steps through the PIN one digit at a time, then leaves after the last one
            if (digitIndex < pinData.getSecondaryCode().length() - 1) {
                digitIndex++;
                // Example with a four-digit PIN: clicks move digitIndex from 0 to 1, 2 and 3.
                // Reaching 3 relabels the button as finish, and the next click fails the outer
                // check and closes the fragment.
                if (digitIndex == pinData.getSecondaryCode().length() - 1) {
                    nextButton.setText(ResourceHelper.getString(getResources(), R.string.RP_BTN_FINISH));
                }
                showCurrentDigit();
            }else{
                getApp().closeFragment(this);
            }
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
     * Chooses the screen phase from pinData alone. It runs from initViews and after every fetch
     * result, failures included, so a failed or empty fetch leaves the form visible for another
     * try.
     */
    public void applyMenuTarget() {
        if (this.pinData == null) {
            scrollView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            // In the form phase the back and confirm buttons share the bottom bar, so the weight
            // sum is 2. In the PIN phase only the next button is visible, so the weight sum is 1.
            bottomLayout.setWeightSum(2);
        }else{
            // Every entry into the PIN phase starts again at the first digit.
            digitIndex = 0;
            scrollView.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            bottomLayout.setWeightSum(1);
            headerText.setText(ResourceHelper.getString(getResources(),
                    R.string.RP_LBL_HEADER_RETRIVE_PIN));
            showCurrentDigit();
        }
    }

    public void showCurrentDigit() {
        // Takes the one character at digitIndex, so digitIndex must stay between 0 and length
        // minus 1. The next-button check in onClick keeps it in that range.
        String currentDigit = pinData.getSecondaryCode().substring(digitIndex, digitIndex + 1);
        pinDisplay.setText(currentDigit);
        // Ordinal label of the shown digit, e.g. 1st, 2nd, Last
        String nthVal = "";
        int currentIndex = digitIndex + 1;
        // The last digit is checked first, so it always reads Last. Otherwise the suffix comes
        // from the decimal text: 1 gives 1st, 2 gives 2nd, 3 gives 3rd and 4 gives 4th. Numbers
        // ending in 11, 12 or 13 get th, and 21 gives 21st.
        if (digitIndex == pinData.getSecondaryCode().length() - 1) {
            nthVal = "Last";
        }else if ((currentIndex+"").endsWith("1") && !(currentIndex+"").endsWith("11")) {
            nthVal = (currentIndex) + "st";
        }else if ((currentIndex+"").endsWith("2") && !(currentIndex+"").endsWith("12")) {
            nthVal = (currentIndex) + "nd";
        }else if ((currentIndex+"").endsWith("3") && !(currentIndex+"").endsWith("13")) {
            nthVal = (currentIndex) + "rd";
        }else{
            nthVal = (currentIndex) + "th";
        }
        String digitDesc = ResourceHelper.getFormattedString(getResources(),
                R.string.RP_DIGIT_OF_UR_PIN, nthVal);
        headerText.setText(digitDesc);

        // The animation restarts on every digit change, including the first digit shown when the
        // panel opens.
        Animation rtlAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_right_to_left);
        pinDisplay.startAnimation(rtlAnimation);
    }

    /**
     * Sends the card details in the background, and its result decides whether the form stays or
     * the PIN viewer opens.
     */
    private class FetchPinTask extends AsyncTask {
        BankingRequests apiService = null;

        public FetchPinTask(BankingRequests apiService){
            // The progress indicator is shown on the home activity rather than on this fragment's
            // own activity.
            getApp().showProgress((Context) getApp().getHomeActivity());
            this.apiService = apiService;
        }

        protected ApiResult sendRequest(CardAuthInfo... cardAuthInfos) {
            try {
                // Only the first argument is sent. A JSONException is reported and turns into a
                // null result.
                return this.apiService.retrievePin(cardAuthInfos[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((CardAuthInfo) params[0]);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgress((ApiResult[]) values);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult)result);
        }

        protected void handleProgress(ApiResult... i) {
        }

        protected void handleResult(ApiResult result) {
            // On a null result the progress is hidden and the form is shown again, because pinData
            // is unchanged.
            if (result == null) {
                getApp().hideProgress();
                applyMenuTarget();
                return;
            }
            if (result.isSuccess()) {
                // A successful result with a response carries the encrypted PIN. It is decrypted
                // with the app key and stored as the secondary code that the digit viewer reads.
                // If decryption throws, pinData goes back to null, so the form stays visible.
                if (result.getResponse() != null) {
                    pinData = ((CardAuthInfo)result.getResponse());
                    try {
                        String decryptedPin = AesCipher.decrypt(pinData.getPin(), getApp().getEncryptionKey());
                        pinData.setSecondaryCode(decryptedPin);
                    }catch(Exception ex){
                        pinData = null;
                        getApp().handleException(ex);
                    }
                }else{
                    // A successful result without a response uses its code as the message for the
                    // user. A null or empty code shows nothing.
                    if (result.getCode() != null && !result.getCode().isEmpty()) {
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                }
            } else {
                // On an ended session the user sees the expiry message first, and then the session
                // is closed.
                if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                    AppUtils.showMessage(getApp().getHomeActivity(), getResources().getString(R.string.COMMON_ERR_SESSION_EXPIRE));
                    getApp().onSessionExpired();
                }
            }
            // Every non-null result ends here: the indicator is hidden and applyMenuTarget picks
            // the phase from whatever pinData now holds.
            getApp().hideProgress();
            applyMenuTarget();
        }
    }
}
