/*
 * Runs a contact form: it collects name, phone, email, comments and a callback choice, checks them
 * on submit, and sends them as a CallbackRequest on a background task. onCreateView inflates the
 * layout into rootView, and setupView reads the header from that field, so onCreateView must run
 * first. onClick checks the fields in a fixed order, and only an input that passes every check
 * reaches onSelectionStarted. That method builds the request from the field text and the app's
 * account details and starts SubmitTask. The task shows progress when it is constructed and hides
 * it in handleResult after reacting to the server's answer.
 */
package com.brarovan.android.contactus;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CallbackRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class ContactUsFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View rootView = null;
    TextInputLayout nameLayout = null;
    TextInputLayout phoneLayout = null;
    TextInputLayout emailLayout = null;
    TextInputLayout commentLayout = null;
    TextView headerText = null;
    Button cancelButton = null;
    Button submitButton = null;
    LinearLayout bottomView = null;
    ScrollView scrollView = null;
    CheckBox callbackCheckBox = null;

    /**
     * Builds the request from the current text of the four inputs, the checkbox state, and the
     * app's cardholder id, account number and sort code, then hands it to a new SubmitTask. It is
     * called only from onClick, after every field has passed validation. If getBankingRequests
     * returns null, nothing is sent and no message appears. A ServiceException shows its own
     * message, and a SessionException goes to the app's session-expired handling.
     */
    public void onSelectionStarted() {
        try {
            BankingRequests request = getApp().getBankingRequests(true);
            if (request != null) {
                CallbackRequest callbackRequest = new CallbackRequest();
                callbackRequest.setCardHolderId(getApp().getCardHolderId());

                callbackRequest.setAccountNumber(getApp().getAccountNumber());
                callbackRequest.setEmailAddress(emailLayout.getEditText().getText().toString());
                callbackRequest.setPhoneNumber(phoneLayout.getEditText().getText().toString());
                callbackRequest.setName(nameLayout.getEditText().getText().toString());
                callbackRequest.setComments(commentLayout.getEditText().getText().toString());
                callbackRequest.setCallBackRequired(callbackCheckBox.isChecked());
                callbackRequest.setSortCode(getApp().getSortCode());

                // The task's constructor shows the progress indicator before execute starts the
                // background call, so the indicator covers the whole request.
                new SubmitTask(request).execute(callbackRequest);
            }
        } catch (ServiceException se) {
            AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Gives each control the app's regular font, a size read from an integer resource, and its
     * localized text, then routes both buttons to this fragment's onClick. The header is looked up
     * through rootView rather than the passed view, so it relies on onCreateView having stored
     * rootView already.
     */
    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        headerText = (TextView) rootView.findViewById(R.id.txt_help_top);
        headerText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));
        headerText.setText(ResourceHelper.getString(getResources(), R.string.CONTACTUS_LBL_HEADER));

        nameLayout = (TextInputLayout) view.findViewById(R.id.cu_txtName);
        nameLayout.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        nameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        // Sizes come from integer resources applied in scaled pixels, so they follow the user's
        // font-scale setting.
        nameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP , getResources().getInteger(R.integer.textbox_text_size));
        nameLayout.setHint(ResourceHelper.getString(getResources(), R.string.CONTACTUS_HNT_NAME));

        emailLayout = (TextInputLayout) view.findViewById(R.id.cu_txtEmailAddress);
        emailLayout.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        emailLayout.getEditText().setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        emailLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        emailLayout.setHint(ResourceHelper.getString(getResources(), R.string.CONTACTUS_HNT_EMAIL));

        phoneLayout = (TextInputLayout) view.findViewById(R.id.cu_txtPhonenumber);
        phoneLayout.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        phoneLayout.getEditText().setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        phoneLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        phoneLayout.setHint(ResourceHelper.getString(getResources(), R.string.CONTACTUS_HNT_TEL));

        commentLayout = (TextInputLayout) view.findViewById(R.id.cu_txtDescription);
        commentLayout.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        commentLayout.getEditText().setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        commentLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        commentLayout.setHint(ResourceHelper.getString(getResources(), R.string.CONTACTUS_LBL_COMMENTS));

        submitButton = (Button) view.findViewById(R.id.cu_btnSubmit);
        submitButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        submitButton.setText(ResourceHelper.getString(getResources(), R.string.CONTACTUS_BTN_SBUMIT));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        cancelButton = (Button) view.findViewById(R.id.cu_btnCancel);
        cancelButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        cancelButton.setText(ResourceHelper.getString(getResources(), R.string.CONTACTUS_CONTACTUS_BTN_CANCEL));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        scrollView = (ScrollView) view.findViewById(R.id.cu_scr_Details);
        bottomView = (LinearLayout) view.findViewById(R.id.cu_lnrBottomView);

        // Both buttons share one listener, and onClick tells them apart by comparing the clicked
        // view with the stored fields.
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        callbackCheckBox = (CheckBox) view.findViewById(R.id.cu_chk_callback);

        callbackCheckBox.setText(ResourceHelper.getString(getResources() , R.string.CONTACTUS_LBL_CALL_BACK));
        callbackCheckBox.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        callbackCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP , getResources().getInteger(R.integer.lable_text_size));
        callbackCheckBox.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));


    }

    /**
     * Left empty: the form starts blank and fetches nothing before it is shown.
     */
    @Override
    protected void loadData() {

    }


    /**
     * Cancel navigates back. Submit checks, in order, name present, phone present, phone length,
     * email present, email format and comments present. It stops at the first failure, shows that
     * field's message and moves focus to that field. Only when every check passes does it call
     * onSelectionStarted and return early.
     */
    @Override
    public void onClick(View v) {

        // Holds the field that failed a check. It stays null only on the all-valid path, which
        // returns before the focus step reads it.
        TextInputLayout inputLayout = null;

        if (v.equals(cancelButton)) {
            getApp().navigateHome();


        } else if (v.equals(submitButton)) {


            if(nameLayout.getEditText().getText().toString()== null || nameLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.CONTACTUS_ERR_NAME));
                inputLayout = nameLayout;
            }else if (phoneLayout.getEditText().getText().toString() == null || phoneLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.CONTACTUS_ERR_TEL));
                inputLayout = phoneLayout;
            }else if((phoneLayout.getEditText().getText().toString().length() < 5) || (phoneLayout.getEditText().getText().toString().length() > 15)){
                AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.CONTACTUS_ERR_TEL_LENGTH));
                inputLayout = phoneLayout;
            }else if(emailLayout.getEditText().getText().toString() == null || emailLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.CONTACTUS_ERR_EMAIL));
                inputLayout = emailLayout;
            }else if(!AppUtils.isValidEmail(emailLayout.getEditText().getText().toString())){
                AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.CONTACTUS_ERR_VALID_EMAIL));
                inputLayout = emailLayout;
            }else if(commentLayout.getEditText().getText().toString() == null || commentLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.CONTACTUS_ERR_COMMENTS));
                inputLayout = commentLayout;
            }else{
                onSelectionStarted();
                return;
            }
            // Focus lands on the first failing field so the user can correct it straight away.
            inputLayout.getEditText().requestFocus();
        }
    }

    /**
     * Inflates with attachToRoot false because the fragment system attaches the returned view
     * itself. The container's context is kept in context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        return rootView;
    }

    /**
     * Sends one CallbackRequest through enquireCardHolder off the main thread, then reacts on the
     * main thread. Progress is shown in the constructor, so an instance should be created just
     * before execute.
     */
    private class SubmitTask
            extends AsyncTask<CallbackRequest, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public SubmitTask(BankingRequests client) {
            getApp().showProgress((Context) getApp().getHomeActivity());
            apiClient = client;
        }

        /**
         * Only the first argument is sent. A JSONException goes to the app's exception handler and
         * leaves the result null.
         */
        @Override
        protected ApiResult doInBackground(CallbackRequest... params) {
            ApiResult result = null;
            try {
                result = apiClient.enquireCardHolder(params[0]);
            } catch (JSONException jx) {
                getApp().handleException(jx);
            }
            return result;
        }

        /**
         * No publishProgress call appears in this task, so this hook and handleProgress do no work
         * here.
         */
        protected void onProgressUpdate(ApiResult... params) {
            handleProgress(params);
        }

        protected void onPostExecute(ApiResult result) {
            handleResult(result);
        }

        protected void handleProgress(ApiResult... progress) {

        }

        /**
         * On success, a null or empty code is treated as acceptance: a confirmation dialog
         * appears, and tapping it navigates back. A non-empty code instead clears all four fields,
         * unchecks the callback box, and shows the code text as a message. On failure, only a
         * message equal to sessionEndedCode in string form triggers session-expired handling; any other
         * failure shows nothing.
         */
        protected void handleResult(ApiResult result) {
            if (result != null && result.isSuccess()) {

                if ((result.getCode() == null) || (result.getCode().isEmpty())) {
                    AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources() , R.string.CONTACTUS_RESP_POSITIVE), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getApp().navigateHome();
                        }
                    });

                } else if ((result.getCode() != null) && (!result.getCode().isEmpty())) {
                    commentLayout.getEditText().setText("");
                    phoneLayout.getEditText().setText("");
                    emailLayout.getEditText().setText("");
                    nameLayout.getEditText().setText("");
                    callbackCheckBox.setChecked(false);
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }

            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }
            // Runs on every path, including silent failures, so the indicator shown in the
            // constructor is always dismissed.
            getApp().hideProgress();
        }
    }
}
