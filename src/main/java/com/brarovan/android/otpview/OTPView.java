/*
 * A compound LinearLayout that inflates a row of eight EditText fields, each paired with a View,
 * and lets the user enter a code one field at a time. A shared focus listener records the focused
 * field in currentFocusedEditText. The single TextWatcher and key listener act on that recorded
 * field, not on the field that raised the event, to decide which paired view to show or hide,
 * where focus moves, and which listener callback fires. Typing moves focus right and reports
 * onOtpChanged, filling the eighth field hides the keyboard and reports onOtpComplete, and Delete
 * on an empty field steps back left. getCode joins the fields in order, and setOTP fills them from
 * a string of exactly otpLength characters.
 */
package com.brarovan.android.otpview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

public class OTPView extends LinearLayout {

    /**
     * Updated on every focus change, whether gained or lost, so it names whichever field reported
     * last; the watcher and key listener depend on it following the typing.
     */
    private EditText currentFocusedEditText;
    private EditText editTextOne, editTextTwo, editTextThree, editTextFour;
    EditText editTextFive, editTextSix, editTextSeven, editTextEight;

    /**
     * Each view is paired by ordinal name with the field of the same position; the watcher hides
     * it while that field has text and shows it while it is empty.
     */
    private View viewOne,viewTwo,viewThree,viewFour;
    View viewFive,viewSix,viewSeven,viewEight;

    /**
     * Receives onOtpChanged and onOtpComplete; it is replaced by setOnEventListener.
     */
    private OtpEventListener listener;

    public OTPView(Context context) {
        super(context);
        initView(null);
    }

    public OTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public OTPView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * setOTP requires exactly this length, but it reads only indexes 0 to 7, so with a value of 7
     * charAt(7) would throw, and with 9 the last character would be dropped.
     */
    int otpLength = 8;
    private void initView(AttributeSet attrs) {

        //region ~ Get custom attributes
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, com.brarovan.library.R.styleable.OTPView);
        //endregion

        //region ~ Inflate the view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children to this view, which is why
        // findViewById on this can find every field and view below.
        inflater.inflate(R.layout.otp_layout, this);
        //endregion

        //region ~ Inflate the fields
        editTextOne = (EditText) findViewById(R.id.otp_one_edit_text);
        editTextTwo = (EditText) findViewById(R.id.otp_two_edit_text);
        editTextThree = (EditText) findViewById(R.id.otp_three_edit_text);
        editTextFour = (EditText) findViewById(R.id.otp_four_edit_text);
        editTextFive = (EditText) findViewById(R.id.otp_five_edit_text);
        editTextSix = (EditText) findViewById(R.id.otp_six_edit_text);
        editTextSeven = (EditText) findViewById(R.id.otp_seven_edit_text);
        editTextEight = (EditText) findViewById(R.id.otp_eight_edit_text);
        //endregion

        //region ~ Inflate the views
       viewOne = findViewById(R.id.otp_one_view);
        viewTwo = findViewById(R.id.otp_two_view);
        viewThree = findViewById(R.id.otp_three_view);
        viewFour = findViewById(R.id.otp_four_view);
        viewFive= findViewById(R.id.otp_five_view);
        viewSix = findViewById(R.id.otp_six_view);
        viewSeven = findViewById(R.id.otp_seven_view);
        viewEight = findViewById(R.id.otp_eight_view);
        //endregion

        //region ~ Setups
        setupListeners();

        //region ~ Set edit test property
        editTextOne.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        // Every field gets the typeface returned by AppUtils.getFont for the context's assets.
        editTextTwo.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        editTextThree.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        editTextFour.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        editTextFive.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        editTextSix.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        editTextSeven.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        editTextEight.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        //endregion
        //endregion

        //region ~ Recycle the styleable array
        attributes.recycle();
        //endregion

    }

    /**
     * Empty fields add nothing, so gaps collapse: a 4 in field one and a 7 in field three, with
     * the rest empty, give "47".
     */
    private String getDigits() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(editTextOne.getText().toString());
        stringBuilder.append(editTextTwo.getText().toString());
        stringBuilder.append(editTextThree.getText().toString());
        stringBuilder.append(editTextFour.getText().toString());
        stringBuilder.append(editTextFive.getText().toString());
        stringBuilder.append(editTextSix.getText().toString());
        stringBuilder.append(editTextSeven.getText().toString());
        stringBuilder.append(editTextEight.getText().toString());
        return stringBuilder.toString();
    }


    /**
     * One listener instance of each kind is shared by all eight fields.
     */
    private void setupListeners() {
        setFocusListeners();
        setTextWatchers();
        setKeyListeners();
    }

    private void setKeyListeners() {
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                // Only Delete on an already empty field is handled; Delete on a field with text is
                // left to the EditText, which removes the character.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (((EditText) v).getText().toString().length() <= 0) {

                        // Returns null when no field lies to the left, and in that case nothing
                        // happens.
                        View focusView = ((EditText) v).focusSearch(View.FOCUS_LEFT);

                        if (focusView != null) {
                            focusView.requestFocus();
                            // requestFocus runs the focus listener synchronously, so this clears
                            // the field that just gained focus, the one to the left.
                            getCurrentFoucusedEditText().setText("");
                        }
                    }
                }

                // Returning false lets the EditText also process every key, so typing and deleting
                // keep working normally.
                return false;  // Return false for all keys
            }
        };
        editTextOne.setOnKeyListener(onKeyListener);
        editTextTwo.setOnKeyListener(onKeyListener);
        editTextThree.setOnKeyListener(onKeyListener);
        editTextFour.setOnKeyListener(onKeyListener);
        editTextFive.setOnKeyListener(onKeyListener);
        editTextSix.setOnKeyListener(onKeyListener);
        editTextSeven.setOnKeyListener(onKeyListener);
        editTextEight.setOnKeyListener(onKeyListener);
    }

    private void setFocusListeners() {

        View.OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The cast relies on the listener being attached only to the eight EditText
                // fields.
                currentFocusedEditText = (EditText) view;
                // Placing the cursor at the end makes Delete remove an existing character and
                // keeps the watcher's start-of-field check from firing on a non-empty field.
                currentFocusedEditText.setSelection(currentFocusedEditText.getText().length());
            }
        };

        editTextOne.setOnFocusChangeListener(onFocusChangeListener);
        editTextTwo.setOnFocusChangeListener(onFocusChangeListener);
        editTextThree.setOnFocusChangeListener(onFocusChangeListener);
        editTextFour.setOnFocusChangeListener(onFocusChangeListener);
        editTextFive.setOnFocusChangeListener(onFocusChangeListener);
        editTextSix.setOnFocusChangeListener(onFocusChangeListener);
        editTextSeven.setOnFocusChangeListener(onFocusChangeListener);
        editTextEight.setOnFocusChangeListener(onFocusChangeListener);
    }

    private void setTextWatchers() {

        // TextWatcher callbacks do not say which field changed, so each one reads
        // currentFocusedEditText instead.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The view paired with a field is hidden while the field holds a digit
                if (currentFocusedEditText != null) {
                    int visibility = 0;
                    if (currentFocusedEditText.getText().length() >= 1) {
                        visibility = GONE;
                        // Matching is by reference, so a recorded field that is none of the eight
                        // changes no view.
                        if (currentFocusedEditText == editTextOne)
                            viewOne.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextTwo)
                            viewTwo.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextThree)
                            viewThree.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextFour)
                            viewFour.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextFive)
                            viewFive.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextSix)
                            viewSix.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextSeven)
                            viewSeven.setVisibility(visibility);
                        else if(currentFocusedEditText == editTextEight)
                            viewEight.setVisibility(visibility);

                    }
                    else {
                        visibility = VISIBLE;
                        if (currentFocusedEditText == editTextOne)
                            viewOne.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextTwo)
                            viewTwo.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextThree)
                            viewThree.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextFour)
                            viewFour.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextFive)
                            viewFive.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextSix)
                            viewSix.setVisibility(visibility);
                        else if (currentFocusedEditText == editTextSeven)
                            viewSeven.setVisibility(visibility);
                        else if(currentFocusedEditText == editTextEight)
                            viewEight.setVisibility(visibility);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (currentFocusedEditText != null) {
                    // Three cases: text in any field but the eighth, text in the eighth, or an
                    // empty field. For example, typing 5 into field three moves focus to field
                    // four.
                    int length = currentFocusedEditText.getText().length();

                    if (length >= 1 && currentFocusedEditText != editTextEight) {
                        // requestFocus updates currentFocusedEditText through the focus listener
                        // before onOtpChanged is delivered, so a listener reading
                        // getCurrentFoucusedEditText sees the next field.
                        currentFocusedEditText.focusSearch(FOCUS_RIGHT).requestFocus();
                        listener.onOtpChanged(OTPView.this);
                    } else if (length >= 1 && currentFocusedEditText == editTextEight) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (imm != null) {
                            // Uses this view's window token to close the soft keyboard once the
                            // last field has a character.
                            imm.hideSoftInputFromWindow(getWindowToken(), 0);
                        }
                        // Completion is reported only when a listener has been set.
                        if (listener != null) {
                            listener.onOtpComplete(OTPView.this);
                        }
                    }
                    else {
                        String editTextText = currentFocusedEditText.getText().toString();
                        listener.onOtpChanged(OTPView.this);
                        // When a deletion leaves the field empty with the cursor at its start,
                        // focus steps back left so further deletes continue into the previous
                        // field.
                        if(editTextText.length() <= 0 && currentFocusedEditText.getSelectionStart() <= 0) {
                            View nextView = currentFocusedEditText.focusSearch(View.FOCUS_LEFT);
                            if (nextView != null) {
                                nextView.requestFocus();
                            }
                        }
                    }

                }
            }
        };

        editTextOne.addTextChangedListener(textWatcher);
        editTextTwo.addTextChangedListener(textWatcher);
        editTextThree.addTextChangedListener(textWatcher);
        editTextFour.addTextChangedListener(textWatcher);
        editTextFive.addTextChangedListener(textWatcher);
        editTextSix.addTextChangedListener(textWatcher);
        editTextSeven.addTextChangedListener(textWatcher);
        editTextEight.addTextChangedListener(textWatcher);
    }


    /**
     * Each setText fires the shared watcher, which acts on the focused field rather than the one
     * being cleared, so onOtpChanged can be delivered several times before focus ends on the first
     * field.
     */
    public void clear() {
        editTextEight.setText("");
        editTextSeven.setText("");
        editTextSix.setText("");
        editTextFive.setText("");
        editTextFour.setText("");
        editTextThree.setText("");
        editTextTwo.setText("");
        editTextOne.setText("");
        editTextOne.requestFocus();
    }


    /**
     * Focus is requested at once, and the keyboard is shown after a 200 ms delay posted on the
     * field's queue. An exception while scheduling is printed and swallowed; the delayed run is
     * outside the try.
     */
    public static void showKeyboard( final Context context, final EditText editText){
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable(){
                public void run(){
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 200);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void focusFirstField() {
        // showKeyboard already requests focus on the first field before scheduling the keyboard.
        showKeyboard(getContext(),editTextOne);
        editTextOne.requestFocus();
    }

    /**
     * A partly filled view yields a shorter string, as getDigits shows, so callers needing a full
     * code must check the length.
     */
    public String getCode() {
        return getDigits();
    }

    /**
     * Null until some field has had a focus change.
     */
    public EditText getCurrentFoucusedEditText() {
        return currentFocusedEditText;
    }

    /**
     * Input that fails a check is ignored silently: "123" fails on length, and "1234567a" fails on
     * a field whose input type is exactly TYPE_CLASS_NUMBER.
     */
    public void setOTP(String otp) {

        if (otp.length() != otpLength) {
            return;
        }

        // Compared by equality, so an input type that combines TYPE_CLASS_NUMBER with other flags
        // does not trigger the digit check.
        if (editTextOne.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            if (!otp.matches("[0-9]+")) {
                return;
            }
        }

        // Character i goes to the field at position i. Each setText still runs the watcher, which
        // works on the focused field and may move focus or fire callbacks.
        editTextOne.setText(String.valueOf(otp.charAt(0)));
        editTextTwo.setText(String.valueOf(otp.charAt(1)));
        editTextThree.setText(String.valueOf(otp.charAt(2)));
        editTextFour.setText(String.valueOf(otp.charAt(3)));
        editTextFive.setText(String.valueOf(otp.charAt(4)));
        editTextSix.setText(String.valueOf(otp.charAt(5)));
        editTextSeven.setText(String.valueOf(otp.charAt(6)));
        editTextEight.setText(String.valueOf(otp.charAt(7)));

    }

    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    public void setOnEventListener(OtpEventListener listener) {
        this.listener = listener;
    }

}
