/*
 * Runs a screen where the user types a current, new and confirming MPIN, one character per box
 * across three rows of five boxes, and sends the change to the banking service. initViews
 * registers this fragment as text watcher and focus listener on every box, so typing a character
 * reaches afterTextChanged, which moves focus to the next box through handleFocusChange. The three
 * getters each read and validate one row, and each calls the getter of the row before it, so one
 * call can show several messages and clear several rows. The confirm button runs these checks row
 * by row, builds an MPinChangeRequest and hands it to ChangeMpinTask, which calls the service off
 * the main thread and reacts to the ApiResult.
 */
package com.brarovan.android.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.MPinChangeRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import org.json.JSONException;

/**
 * One instance is the TextWatcher, click listener and focus listener for all fifteen boxes and
 * both buttons, so each callback first works out which view it was called for.
 */
public class ChangeMpinFragment extends BaseAccountFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    Context context = null;
    View rootView = null;

    TextView helpTitle = null;

    TextView currentMpinLabel = null;
    TextView newMpinLabel = null;
    TextView confirmMpinLabel = null;

    /**
     * Each box holds one MPIN character; the getters join the five trimmed texts in box order to
     * rebuild the full value.
     */
    EditText currentPin1 = null;
    EditText currentPin2 = null;
    EditText currentPin3 = null;
    EditText currentPin4 = null;
    EditText currentPin5 = null;

    EditText newPin1 = null;
    EditText newPin2 = null;
    EditText newPin3 = null;
    EditText newPin4 = null;
    EditText newPin5 = null;

    EditText confirmPin1 = null;
    EditText confirmPin2 = null;
    EditText confirmPin3 = null;
    EditText confirmPin4 = null;
    EditText confirmPin5 = null;

    Button btnConfirm;
    Button btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_change_mpin, container, false);

        return rootView;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // initViews must run first: bindClickListeners sets listeners on the button fields that
        // initViews assigns, and those fields are still null before it runs.
        initViews(view);
        bindClickListeners();
    }

    @Override
    protected void loadData() {

    }

    private void initViews(View view) {
        //btn
        btnConfirm = (Button) view.findViewById(R.id.mpin_btnConfirm);
        btnConfirm.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        btnConfirm.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_BTN_CONFIRM));
        btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        btnBack = (Button) view.findViewById(R.id.mpin_btnBack);
        btnBack.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        btnBack.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_BTN_BACK));
        btnBack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        //title
        helpTitle = (TextView) view.findViewById(R.id.txt_help_top);
        helpTitle.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        helpTitle.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_MPIN_CHANGE_TITLE));
        helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));

        //labels
        currentMpinLabel = (TextView) view.findViewById(R.id.mpin_lblCurrentmPIN);
        currentMpinLabel.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        currentMpinLabel.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_CURRENT_MPIN));
        currentMpinLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        currentMpinLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        newMpinLabel = (TextView) view.findViewById(R.id.mpin_lblNewmMPIN);
        newMpinLabel.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        newMpinLabel.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_NEW_MPIN));
        newMpinLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        newMpinLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        confirmMpinLabel = (TextView) view.findViewById(R.id.mpin_lblConfirmMPIN);
        confirmMpinLabel.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        confirmMpinLabel.setText(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_CONFIRM_MPIN));
        confirmMpinLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        confirmMpinLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        //current mpin text fields
        currentPin1 = (EditText) view.findViewById(R.id.mpin_txtCurrentmPIN1);
        currentPin1.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        currentPin1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        currentPin2 = (EditText) view.findViewById(R.id.mpin_txtCurrentmPIN2);
        currentPin2.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        currentPin2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        currentPin3 = (EditText) view.findViewById(R.id.mpin_txtCurrentmPIN3);
        currentPin3.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        currentPin3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        currentPin4 = (EditText) view.findViewById(R.id.mpin_txtCurrentmPIN4);
        currentPin4.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        currentPin4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        currentPin5 = (EditText) view.findViewById(R.id.mpin_txtCurrentmPIN5);
        currentPin5.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        currentPin5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        // The same watcher serves every box, so afterTextChanged cannot tell from its Editable
        // which box changed and looks for the focused box instead.
        currentPin1.addTextChangedListener(this);
        currentPin2.addTextChangedListener(this);
        currentPin3.addTextChangedListener(this);
        currentPin4.addTextChangedListener(this);
        currentPin5.addTextChangedListener(this);

        currentPin1.setHint("*");
        currentPin2.setHint("*");
        currentPin3.setHint("*");
        currentPin4.setHint("*");
        currentPin5.setHint("*");

        currentPin1.setFocusableInTouchMode(true);
        currentPin2.setFocusableInTouchMode(true);
        currentPin3.setFocusableInTouchMode(true);
        currentPin4.setFocusableInTouchMode(true);
        currentPin5.setFocusableInTouchMode(true);

        currentPin1.setFocusable(true);
        currentPin2.setFocusable(true);
        currentPin3.setFocusable(true);
        currentPin4.setFocusable(true);
        currentPin5.setFocusable(true);

        // The focus listener empties a box when it is entered while filled and advances when it is
        // left filled; see handleFocusChange.
        currentPin1.setOnFocusChangeListener(this);
        currentPin2.setOnFocusChangeListener(this);
        currentPin3.setOnFocusChangeListener(this);
        currentPin4.setOnFocusChangeListener(this);
        currentPin5.setOnFocusChangeListener(this);

        //new mpin text fields
        newPin1 = (EditText) view.findViewById(R.id.mpin_txtNewMPIN1);
        newPin1.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        newPin1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        newPin2 = (EditText) view.findViewById(R.id.mpin_txtNewMPIN2);
        newPin2.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        newPin2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        newPin3 = (EditText) view.findViewById(R.id.mpin_txtNewMPIN3);
        newPin3.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        newPin3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        newPin4 = (EditText) view.findViewById(R.id.mpin_txtNewMPIN4);
        newPin4.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        newPin4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        newPin5 = (EditText) view.findViewById(R.id.mpin_txtNewMPIN5);
        newPin5.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        newPin5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        newPin1.addTextChangedListener(this);
        newPin2.addTextChangedListener(this);
        newPin3.addTextChangedListener(this);
        newPin4.addTextChangedListener(this);
        newPin5.addTextChangedListener(this);

        newPin1.setHint("*");
        newPin2.setHint("*");
        newPin3.setHint("*");
        newPin4.setHint("*");
        newPin5.setHint("*");

        newPin1.setFocusableInTouchMode(true);
        newPin2.setFocusableInTouchMode(true);
        newPin3.setFocusableInTouchMode(true);
        newPin4.setFocusableInTouchMode(true);
        newPin5.setFocusableInTouchMode(true);

        newPin1.setFocusable(true);
        newPin2.setFocusable(true);
        newPin3.setFocusable(true);
        newPin4.setFocusable(true);
        newPin5.setFocusable(true);

        newPin1.setOnFocusChangeListener(this);
        newPin2.setOnFocusChangeListener(this);
        newPin3.setOnFocusChangeListener(this);
        newPin4.setOnFocusChangeListener(this);
        newPin5.setOnFocusChangeListener(this);

        //confirm mpin text fields
        confirmPin1 = (EditText) view.findViewById(R.id.mpin_txtConfirmMPIN1);
        confirmPin1.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        confirmPin1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        confirmPin2 = (EditText) view.findViewById(R.id.mpin_txtConfirmMPIN2);
        confirmPin2.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        confirmPin2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        confirmPin3 = (EditText) view.findViewById(R.id.mpin_txtConfirmMPIN3);
        confirmPin3.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        confirmPin3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        confirmPin4 = (EditText) view.findViewById(R.id.mpin_txtConfirmMPIN4);
        confirmPin4.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        confirmPin4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        confirmPin5 = (EditText) view.findViewById(R.id.mpin_txtConfirmMPIN5);
        confirmPin5.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        confirmPin5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.sub_heading_text_size));

        confirmPin1.addTextChangedListener(this);
        confirmPin2.addTextChangedListener(this);
        confirmPin3.addTextChangedListener(this);
        confirmPin4.addTextChangedListener(this);
        confirmPin5.addTextChangedListener(this);

        confirmPin1.setHint("*");
        confirmPin2.setHint("*");
        confirmPin3.setHint("*");
        confirmPin4.setHint("*");
        confirmPin5.setHint("*");

        confirmPin1.setFocusableInTouchMode(true);
        confirmPin2.setFocusableInTouchMode(true);
        confirmPin3.setFocusableInTouchMode(true);
        confirmPin4.setFocusableInTouchMode(true);
        confirmPin5.setFocusableInTouchMode(true);

        confirmPin1.setFocusable(true);
        confirmPin2.setFocusable(true);
        confirmPin3.setFocusable(true);
        confirmPin4.setFocusable(true);
        confirmPin5.setFocusable(true);

        confirmPin1.setOnFocusChangeListener(this);
        confirmPin2.setOnFocusChangeListener(this);
        confirmPin3.setOnFocusChangeListener(this);
        confirmPin4.setOnFocusChangeListener(this);
        confirmPin5.setOnFocusChangeListener(this);

        // Input starts at the first current-MPIN box; that box is empty, so the focus callback
        // this triggers returns without clearing anything.
        currentPin1.requestFocus();
    }

    private void bindClickListeners() {
        btnConfirm.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back closes the fragment without reading or validating any box.
        if (view.equals(btnBack)) {
            getApp().closeFragment(this);
        } else if (view.equals(btnConfirm)) {
            EditText focusTarget = null;

            // Checks run row by row, so only the first failing row is handled here. A getter that
            // fails has already shown its error, cleared its row and returned an empty string; the
            // branch clears that row again and puts focus back on its first box.
            if (getCurrentMpin().isEmpty()) {
                onSelectionStarted();
                focusTarget = currentPin1;
            } else if (getNewMpin().isEmpty()) {
                applyMenuTarget();
                focusTarget = newPin1;
            } else if (getConfirmMpin().isEmpty()) {
                clearConfirmPin();
                focusTarget = confirmPin1;
            } else {
                // All three rows passed. The getters are called again and reread the boxes;
                // newMPin comes from the confirm row, which getConfirmMpin has already required to
                // equal the new row, ignoring case.
                MPinChangeRequest request = new MPinChangeRequest();
                request.setCardHolderId(getApp().getCardHolderId());
                request.setApplicationId(AppUtils.getInstallId(getApp()));
                request.setDeviceId(AppUtils.getDeviceId(getApp()));
                request.setMPinRegistrationId(getApp().getMpinRegistrationId());
                request.setCurrentMPin(getCurrentMpin());
                request.setNewMPin(getConfirmMpin());

                submitChange(request);

                // focusTarget is still null on this path, so returning here also keeps the
                // requestFocus below from running.
                return;
            }

            focusTarget.requestFocus();
        }
    }

    /**
     * Empties all five current-MPIN boxes. Each setText fires afterTextChanged with empty text,
     * which is ignored, so clearing never moves focus.
     */
    public void onSelectionStarted() {
        currentPin1.setText("");
        currentPin2.setText("");
        currentPin3.setText("");
        currentPin4.setText("");
        currentPin5.setText("");
    }

    /**
     * Empties all five new-MPIN boxes, with the same effect on focus as the current-row clear.
     */
    public void applyMenuTarget() {
        newPin1.setText("");
        newPin2.setText("");
        newPin3.setText("");
        newPin4.setText("");
        newPin5.setText("");
    }

    /**
     * Empties all five confirm-MPIN boxes; callers that want focus back on the row request it
     * themselves.
     */
    public void clearConfirmPin() {
        confirmPin1.setText("");
        confirmPin2.setText("");
        confirmPin3.setText("");
        confirmPin4.setText("");
        confirmPin5.setText("");
    }

    /**
     * trim drops surrounding whitespace, so a box holding only spaces adds nothing and makes the
     * joined value shorter.
     */
    public String getCurrentMpin() {
        String mPin =
                currentPin1.getText().toString().trim()
                        + currentPin2.getText().toString().trim()
                        + currentPin3.getText().toString().trim()
                        + currentPin4.getText().toString().trim()
                        + currentPin5.getText().toString().trim();

        // Any length other than the configured system_mpin_length clears the row, shows the length
        // error and returns an empty string, which callers treat as failure. For example, with a
        // configured length of 5, boxes holding 1, 2, nothing, 4 and 5 join to 1245, four
        // characters, so the row is wiped.
        if (mPin.length() != getResources().getInteger(R.integer.system_mpin_length)) {
            onSelectionStarted();

            mPin = "";
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.MPIN_ERR_MPIN_LENGTH));
        }

        return mPin;
    }

    public String getNewMpin() {
        String mPin =
                newPin1.getText().toString().trim()
                        + newPin2.getText().toString().trim()
                        + newPin3.getText().toString().trim()
                        + newPin4.getText().toString().trim()
                        + newPin5.getText().toString().trim();

        // Three checks in order: length, then that the new value differs from the current one,
        // then AppUtils.validateMpin, whose null or empty result means the value passed. Any
        // failure shows one message, clears the new row and returns an empty string.
        String message = null;

        if (mPin.length() != getResources().getInteger(R.integer.system_mpin_length)) {
            message = ResourceHelper.getString(getResources(), R.string.MPIN_ERR_MPIN_LENGTH);
        } else if (getCurrentMpin().equalsIgnoreCase(mPin)) {
            message = ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_MISMATCH_MPIN);
        } else {
            message = AppUtils.validateMpin(getResources(), mPin);

            if (message == null || message.isEmpty()) {
                return mPin;
            }
        }

        AppUtils.showMessage(getApp().getHomeActivity(), message);

        applyMenuTarget();

        return "";
    }

    public String getConfirmMpin() {
        String mPin =
                confirmPin1.getText().toString().trim()
                        + confirmPin2.getText().toString().trim()
                        + confirmPin3.getText().toString().trim()
                        + confirmPin4.getText().toString().trim()
                        + confirmPin5.getText().toString().trim();

        // Every failure path below sets mPin to an empty string before falling through, so the
        // shared tail always returns empty after showing the message, clearing the confirm row and
        // focusing confirmPin1.
        String message = null;

        if (mPin.length() != getResources().getInteger(R.integer.system_mpin_length)) {
            message = ResourceHelper.getString(getResources(), R.string.MPIN_ERR_MPIN_LENGTH);

            mPin = "";
        } else if (!mPin.equalsIgnoreCase(getNewMpin())) {
            message = ResourceHelper.getString(getResources(), R.string.MPIN_LBL_MPIN_NOT_MATCHED);

            mPin = "";
        } else {
            message = AppUtils.validateMpin(getResources(), mPin);

            if (message == null || message.isEmpty()) {
                return mPin;
            }

            mPin = "";
        }

        AppUtils.showMessage(getApp().getHomeActivity(), message);

        clearConfirmPin();

        confirmPin1.requestFocus();

        return mPin;
    }

    /**
     * getBankingRequests(true) may throw ServiceException, whose message is shown, or
     * SessionException, which is handed to onSessionExpired. A null service starts no task, so no
     * progress indicator appears and the boxes keep their text.
     */
    private void submitChange(MPinChangeRequest request) {
        try {
            BankingRequests service = getApp().getBankingRequests(true);

            if (service != null) {
                // The task constructor shows progress and AsyncTask must be started from the main
                // thread; both hold because this runs from onClick.
                new ChangeMpinTask(service).execute(request);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Real focus changes and the advance triggered by afterTextChanged both go through
        // handleFocusChange.
        handleFocusChange(v, hasFocus);
    }

    // Clears a filled box when it gains focus; once a digit is entered, moves focus to the next box
    private void handleFocusChange(View v, boolean hasFocus) {
        EditText focusTarget = null;

        // A box that gains focus while holding text is emptied, so tapping back into a filled box
        // erases its character for re-entry; an empty box is left alone.
        if (hasFocus) {
            // Clearing
            if (v.equals(currentPin1) && !currentPin1.getText().toString().isEmpty()) {
                focusTarget = currentPin1;
            } else if (v.equals(currentPin2) && !currentPin2.getText().toString().isEmpty()) {
                focusTarget = currentPin2;
            } else if (v.equals(currentPin3) && !currentPin3.getText().toString().isEmpty()) {
                focusTarget = currentPin3;
            } else if (v.equals(currentPin4) && !currentPin4.getText().toString().isEmpty()) {
                focusTarget = currentPin4;
            } else if (v.equals(currentPin5) && !currentPin5.getText().toString().isEmpty()) {
                focusTarget = currentPin5;
            } else if (v.equals(newPin1) && !newPin1.getText().toString().isEmpty()) {
                focusTarget = newPin1;
            } else if (v.equals(newPin2) && !newPin2.getText().toString().isEmpty()) {
                focusTarget = newPin2;
            } else if (v.equals(newPin3) && !newPin3.getText().toString().isEmpty()) {
                focusTarget = newPin3;
            } else if (v.equals(newPin4) && !newPin4.getText().toString().isEmpty()) {
                focusTarget = newPin4;
            } else if (v.equals(newPin5) && !newPin5.getText().toString().isEmpty()) {
                focusTarget = newPin5;
            } else if (v.equals(confirmPin1) && !confirmPin1.getText().toString().isEmpty()) {
                focusTarget = confirmPin1;
            } else if (v.equals(confirmPin2) && !confirmPin2.getText().toString().isEmpty()) {
                focusTarget = confirmPin2;
            } else if (v.equals(confirmPin3) && !confirmPin3.getText().toString().isEmpty()) {
                focusTarget = confirmPin3;
            } else if (v.equals(confirmPin4) && !confirmPin4.getText().toString().isEmpty()) {
                focusTarget = confirmPin4;
            } else if (v.equals(confirmPin5) && !confirmPin5.getText().toString().isEmpty()) {
                focusTarget = confirmPin5;
            } else {

                return;
            }

            // Clearing fires afterTextChanged with empty text, which does nothing, so focus stays
            // on this box.
            focusTarget.setText("");
        } else {
            // Advancing to the next box
            if (v.equals(currentPin1) && !currentPin1.getText().toString().isEmpty()) {
                focusTarget = currentPin2;
            } else if (v.equals(currentPin2) && !currentPin2.getText().toString().isEmpty()) {
                focusTarget = currentPin3;
            } else if (v.equals(currentPin3) && !currentPin3.getText().toString().isEmpty()) {
                focusTarget = currentPin4;
            } else if (v.equals(currentPin4) && !currentPin4.getText().toString().isEmpty()) {
                focusTarget = currentPin5;
            } else if (v.equals(currentPin5) && !currentPin5.getText().toString().isEmpty()) {
                // The fifth current box validates the whole row: on failure getCurrentMpin has
                // already cleared it and shown an error, so input restarts at currentPin1;
                // otherwise it moves on to the new row.
                if (getCurrentMpin().isEmpty()) {
                    focusTarget = currentPin1;
                } else {
                    focusTarget = newPin1;
                }
            } else if (v.equals(newPin1) && !newPin1.getText().toString().isEmpty()) {
                focusTarget = newPin2;
            } else if (v.equals(newPin2) && !newPin2.getText().toString().isEmpty()) {
                focusTarget = newPin3;
            } else if (v.equals(newPin3) && !newPin3.getText().toString().isEmpty()) {
                focusTarget = newPin4;
            } else if (v.equals(newPin4) && !newPin4.getText().toString().isEmpty()) {
                focusTarget = newPin5;
            } else if (v.equals(newPin5) && !newPin5.getText().toString().isEmpty()) {
                // getNewMpin also rereads the current row and compares against it, so leaving this
                // box can also show the current row's length error.
                if(getNewMpin().isEmpty()){
                    focusTarget = newPin1;
                } else {
                    focusTarget = confirmPin1;
                }
            } else if (v.equals(confirmPin1) && !confirmPin1.getText().toString().isEmpty()) {
                focusTarget = confirmPin2;
            } else if (v.equals(confirmPin2) && !confirmPin2.getText().toString().isEmpty()) {
                focusTarget = confirmPin3;
            } else if (v.equals(confirmPin3) && !confirmPin3.getText().toString().isEmpty()) {
                focusTarget = confirmPin4;
            } else if (v.equals(confirmPin4) && !confirmPin4.getText().toString().isEmpty()) {
                focusTarget = confirmPin5;
            } else if (v.equals(confirmPin5) && !confirmPin5.getText().toString().isEmpty()) {
                // The last confirm box ends input: the keyboard is hidden and the confirm row is
                // checked against the new row. A valid row leaves focus where it is so the user
                // can press confirm; otherwise getConfirmMpin has cleared the row and focus goes
                // back to confirmPin1.
                hideKeyboard();

                if(!getConfirmMpin().isEmpty()){
                    return;
                }

                focusTarget = confirmPin1;
            } else {

                return;
            }

            // Moving focus away from v also fires onFocusChange for v with hasFocus false, which
            // reaches this branch again and requests the same next box.
            focusTarget.requestFocus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only non-empty text advances; the empty text left by the clearing helpers and by the
        // focus-gain clearing is ignored, which keeps those clears from moving focus.
        if (s.length() > 0) {
            EditText target = null;

            // The focused box is taken as the one being typed in; if none of the fifteen boxes has
            // focus, the change is ignored.
            if (currentPin1.hasFocus()) {
                target = currentPin1;
            } else if (currentPin2.hasFocus()) {
                target = currentPin2;
            } else if (currentPin3.hasFocus()) {
                target = currentPin3;
            } else if (currentPin4.hasFocus()) {
                target = currentPin4;
            } else if (currentPin5.hasFocus()) {
                target = currentPin5;
            } else if (newPin1.hasFocus()) {
                target = newPin1;
            } else if (newPin2.hasFocus()) {
                target = newPin2;
            } else if (newPin3.hasFocus()) {
                target = newPin3;
            } else if (newPin4.hasFocus()) {
                target = newPin4;
            } else if (newPin5.hasFocus()) {
                target = newPin5;
            } else if (confirmPin1.hasFocus()) {
                target = confirmPin1;
            } else if (confirmPin2.hasFocus()) {
                target = confirmPin2;
            } else if (confirmPin3.hasFocus()) {
                target = confirmPin3;
            } else if (confirmPin4.hasFocus()) {
                target = confirmPin4;
            } else if (confirmPin5.hasFocus()) {
                target = confirmPin5;
            } else {

                return;
            }

            // Treats the typed box as if it had lost focus, which requests focus on the next box
            // and so advances after each character.
            handleFocusChange(target, false);
        }
    }

    /**
     * Sends the change request on a background thread and handles the ApiResult on the main
     * thread. Progress is shown when the task is built and hidden once the result is handled.
     */
    private class ChangeMpinTask extends AsyncTask<MPinChangeRequest, ApiResult, ApiResult> {

        BankingRequests mpinService = null;

        public ChangeMpinTask(BankingRequests service) {
            getApp().showProgress(getApp().getHomeActivity());

            this.mpinService = service;
        }

        /**
         * Only the first request is sent. A JSONException goes to the app's handler and leaves the
         * result null, which handleResponse treats as a failure that only hides progress.
         */
        protected ApiResult requestChangeMpin(MPinChangeRequest... params) {
            ApiResult result = null;

            try {
                result = mpinService.changeMPin(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return result;
        }

        protected void handleResponse(ApiResult result) {
            // A null result shows no message; progress is hidden and the boxes keep their text.
            if (result == null) {
                getApp().hideProgress();
                return;
            }

            // A success with a non-empty code clears all three rows, returns focus to currentPin1
            // and shows the code as a message; a success without a code shows a confirm dialog
            // whose button closes this fragment.
            if (result.isSuccess()) {
                if (result.getCode() != null && !result.getCode().isEmpty()) {
                    if (result.getCode() != null && !result.getCode().isEmpty()) {
                        clearConfirmPin();
                        applyMenuTarget();

                        onSelectionStarted();

                        currentPin1.requestFocus();

                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                } else {
                    AppUtils.showConfirmDialog(
                            getApp().getHomeActivity(),
                            "",
                            ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_MAPIN_CHANGED_SUCCESS),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getApp().closeFragment(ChangeMpinFragment.this);
                                }
                            });
                }
            } else {
                // sessionEndedCode is turned into a string by concatenation and compared with the
                // result message; only a match calls onSessionExpired, and any other failure just
                // hides progress without a message.
                if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }

            // Reached on every non-null result, so progress is hidden whichever branch ran above.
            getApp().hideProgress();
        }

        protected void onProgress(ApiResult... values) {

        }

        @Override
        protected ApiResult doInBackground(MPinChangeRequest... params) {
            return requestChangeMpin(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            onProgress(values);
        }
    }
}
