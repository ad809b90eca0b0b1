/*
 * Converts an amount from a chosen source currency through a banking API call, then shows the
 * converted amount, the rate and a conversion note. The target badge is fixed to GBP and disabled.
 * onCreate builds the ordered currency code list and its display labels, then initViews styles the
 * screen and setListeners routes clicks on the convert button and the source badge to onClick.
 * Pressing convert validates and reformats the amount, and convert packs the amount,
 * selectedCurrency and the scheme code into a CurrencyConversionInfo that ConversionTask sends off
 * the main thread. The task shows the progress indicator when it is constructed and hides it after
 * filling the read-only output field and the labels.
 */
package com.brarovan.android.Activities.Converter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CurrencyConversionInfo;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.customclass.RoundedLetterView;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

public class ConverterActivity extends FingerprintActivity implements View.OnClickListener {

    Context context = null;
    View rootView = null;

    ScrollView detailsScroll = null;
    LinearLayout detailsLayout = null;
    LinearLayout bottomView = null;
    Button convertButton = null;
    RoundedLetterView fromCurrencyView = null;
    RoundedLetterView toCurrencyView = null;
    LinearLayout headerLayout = null;

    EditText fromAmountField = null;
    EditText toAmountField = null;

    /**
     * The dialog lists currencyLabels but reads the pick from currencyCodes at the same position,
     * so the two lists are used in parallel.
     */
    ArrayList currencyLabels = null;
    ArrayList currencyCodes = null;

    /**
     * Source currency code sent with each request; it starts as the first code, USD, and changes
     * only through the currency dialog.
     */
    String selectedCurrency = "";

    TextView chargesLabel = null;
    TextView noteLabel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_converter_view);

        //set toolbar options
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(ResourceHelper.getString(this.getResources(), R.string.MENU_CONVERTOR));

        // Copies the currency-name map keys into a String array and sorts it, so the list order is
        // alphabetical whatever order the key set uses.
        ArrayList currs = new ArrayList();
        for (String c : LookupTables.getCurrencyNames().keySet()) {
            currs.add(c);
        }
        Object[] obj1 = currs.toArray();
        String[] cArray = Arrays.copyOf(obj1, obj1.length, String[].class);
        Arrays.sort(cArray);

        // USD and EUR are pinned to the top, and the contains check keeps them from appearing
        // again at their alphabetical place; for example, keys {GBP, EUR, USD} give USD, EUR, GBP.
        currencyCodes = new ArrayList();
        currencyCodes.add("USD");
        currencyCodes.add("EUR");
        for(String c:cArray){
            if(!currencyCodes.contains(c)) {
                currencyCodes.add(c);
            }
        }
        selectedCurrency = currencyCodes.get(0).toString();

        // Each label reads as the name followed by the code in brackets. A code with no name entry
        // gets no label, and a duplicate label is dropped.
        currencyLabels = new ArrayList();
        for (int i=0;i<currencyCodes.size();i++){
            String cCode = currencyCodes.get(i).toString();
            if(LookupTables.getCurrencyNames().containsKey(cCode)) {
                String cLabel = LookupTables.getCurrencyNames().get(cCode) + " (" + cCode + ")";
                if (!currencyLabels.contains(cLabel))
                    currencyLabels.add(cLabel);
            }
        }

        initViews();
        setListeners();
    }

    private void initViews(){
        headerLayout = (LinearLayout) findViewById(R.id.application_header);
        headerLayout.setVisibility(View.GONE);
        detailsScroll = (ScrollView) findViewById(R.id.convert_scr_Details);
        detailsLayout = (LinearLayout) findViewById(R.id.convert_lnr_Details);
        bottomView = (LinearLayout) findViewById(R.id.convert_bottomView);
        convertButton = (Button) findViewById(R.id.convert_btnConvert);
        convertButton.setTypeface(AppUtils.getFont(getAssets(), false));
        convertButton.setText(ResourceHelper.getString(getResources(),R.string.CC_BTN_CONVERT));
        convertButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        // badgeSize is 20 percent of the screen width in pixels; for example, a 1080
        // px wide screen gives 216, and each badge is then sized to that minus 2 dp.
        DisplayMetrics metrics = AppUtils.getDisplayMetrics(ConverterActivity.this);
        int badgeSize = (int) (metrics.widthPixels * 0.20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(badgeSize - AppUtils.dpToPx(getResources(),2), badgeSize - AppUtils.dpToPx(getResources(),2));

        fromCurrencyView = (RoundedLetterView) findViewById(R.id.convert_btnFromCur);
        fromCurrencyView.setTextTypeface(AppUtils.getFont(getResources().getAssets(), true));
        fromCurrencyView.setTitleSize(AppUtils.dpToPx(getResources(), getResources().getInteger(R.integer.medium_text_size)));
        fromCurrencyView.setBackgroundColor(Color.TRANSPARENT);
        fromCurrencyView.setTextColor(getResources().getColor(R.color.APP_THEME_COLOR_1));
        fromCurrencyView.setViewSize(badgeSize - AppUtils.dpToPx(getResources(),2));
        fromCurrencyView.setTitleTextWithoutInitial(selectedCurrency);

        toCurrencyView = (RoundedLetterView) findViewById(R.id.convert_btnToCur);
        toCurrencyView.setTextTypeface(AppUtils.getFont(getResources().getAssets(), true));
        toCurrencyView.setTitleSize(AppUtils.dpToPx(getResources(), getResources().getInteger(R.integer.medium_text_size)));
        toCurrencyView.setBackgroundColor(Color.TRANSPARENT);
        toCurrencyView.setTextColor(getResources().getColor(R.color.APP_THEME_COLOR_1));
        // The target badge is dimmed and disabled, so only the source currency can be changed.
        toCurrencyView.setAlpha(0.5f);
        toCurrencyView.setViewSize(badgeSize - AppUtils.dpToPx(getResources(),2));
        toCurrencyView.setTitleTextWithoutInitial("GBP");
        toCurrencyView.setEnabled(false);

        // One white drawable with a 2 dp theme-coloured border backs both badges; a corner radius
        // equal to the badge width makes it fully round.
        int fillColor = Color.WHITE;
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(fillColor);
        myGrad.setCornerRadius(badgeSize);
        myGrad.setStroke(AppUtils.dpToPx(getResources(), 2), getResources().getColor(R.color.APP_THEME_COLOR_1));

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT < 16) {
            toCurrencyView.setBackgroundDrawable(myGrad);
            fromCurrencyView.setBackgroundDrawable(myGrad);
        }
        else {
            toCurrencyView.setBackground(myGrad);
            fromCurrencyView.setBackground(myGrad);
        }

        fromAmountField = (EditText) findViewById(R.id.convert_txtFromAmount);
        fromAmountField.setTypeface(AppUtils.getRegularFont(getAssets()));
        fromAmountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (getResources().getInteger(R.integer.large_text_size) * 1.5));
        fromAmountField.setHint(ResourceHelper.getString(getResources(),R.string.CC_LBL_ENTER_AMOUNT));
        // When the field loses focus, a non-empty amount is normalised through parseAmount and
        // formatAmount, or cleared with a message if it exceeds Integer.MAX_VALUE. An empty field
        // is left as it is.
        fromAmountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!fromAmountField.getText().toString().isEmpty()) {
                        if (AppUtils.parseAmount(fromAmountField.getText().toString()) > Integer.MAX_VALUE) {
                            AppUtils.showMessage(ConverterActivity.this, ResourceHelper.getString(getResources(),R.string.COMMON_INVALID_AMOUNT));
                            fromAmountField.setText("");
                        } else {
                            fromAmountField.setText(AppUtils.formatAmount(AppUtils.parseAmount(fromAmountField.getText().toString())));
                        }
                    }
                }
            }
        });

        toAmountField = (EditText) findViewById(R.id.convert_txtToAmount);
        toAmountField.setTypeface(AppUtils.getRegularFont(getAssets()));
        toAmountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (getResources().getInteger(R.integer.large_text_size) * 1.5));
        // Disabled because only ConversionTask writes the converted amount here.
        toAmountField.setEnabled(false);

        noteLabel = (TextView) findViewById(R.id.convert_lblNote);
        noteLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        noteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.note_text_size));
        noteLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        chargesLabel = (TextView) findViewById(R.id.convert_lblCharges);
        chargesLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        chargesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        chargesLabel.setTextColor(getResources().getColor(R.color.APP_THEME_COLOR_1));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppUtils.withAlphaScale(getResources().getColor(R.color.APP_THEME_COLOR_2),0.2f));
        drawable.setCornerRadius(AppUtils.dpToPx(getResources(), 10));

        if (Build.VERSION.SDK_INT < 16) {
            chargesLabel.setBackgroundDrawable(drawable);
        }
        else {
            chargesLabel.setBackground(drawable);
        }
        chargesLabel.setGravity(Gravity.RIGHT);
        // INVISIBLE rather than GONE keeps the layout space for the rate and note labels until a
        // successful conversion fills them.
        chargesLabel.setVisibility(View.INVISIBLE);
        noteLabel.setVisibility(View.INVISIBLE);
    }

    private void setListeners(){
        convertButton.setOnClickListener(this);
        fromCurrencyView.setOnClickListener(this);
    }

    /**
     * Returns true only when the amount is non-empty, greater than zero and no larger than
     * Integer.MAX_VALUE, and then rewrites the field in formatted form. Every failure shows a
     * message, and an amount that is too large or not positive also clears the field; for example,
     * 0 shows the greater-than-zero error and returns false.
     */
    private boolean validateAmount(){
        if (!fromAmountField.getText().toString().isEmpty()) {
            if(AppUtils.parseAmount(fromAmountField.getText().toString())>Integer.MAX_VALUE){
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                fromAmountField.setText("");
            }else {
                if (AppUtils.parseAmount(fromAmountField.getText().toString()) > 0) {
                    fromAmountField.setText(AppUtils.formatAmount(AppUtils.parseAmount(fromAmountField.getText().toString())));
                    return true;
                } else {
                    AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                    fromAmountField.setText("");
                    return false;
                }
            }
        }else{
            AppUtils.showMessage(this, ResourceHelper.getString(getResources(),R.string.PAYMENTS_ERR_ENTER_AMOUNT));
        }
        return false;
    }

    /**
     * Parses the field text as validateAmount left it, in formatAmount form. No task starts if
     * getBankingRequests returns null, and a ServiceException is shown to the user as a message.
     */
    public void convert(){
        try {
            BankingRequests apiClient = getApp().getBankingRequests(false);
            if (apiClient != null) {
                CurrencyConversionInfo conversionDetails = new CurrencyConversionInfo();
                conversionDetails.setFromAmount(Double.parseDouble(fromAmountField.getText().toString()));
                conversionDetails.setFromCurrency(selectedCurrency);
                conversionDetails.setSchemeCode(ApiConfig.getSchemeCode());

                ConversionTask conversion = new ConversionTask(apiClient);
                conversion.execute(conversionDetails);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {

        }
    }

    @Override
    public void onClick(View v){
        // An empty field gets its own message and takes focus; otherwise validateAmount must pass
        // before convert runs.
        if(v.equals(convertButton)){
            if(fromAmountField.getText()!=null && !fromAmountField.getText().toString().isEmpty()){
                if (validateAmount()) {
                    convert();
                }
            }else{
                AppUtils.showMessage(this,ResourceHelper.getString(getResources(), R.string.CC_ERR_ENTER_AMOUNT));
                fromAmountField.requestFocus();
            }
        }
        else if(v.equals(fromCurrencyView)){
            // The chosen index picks the code at the same position in currencyCodes and shows it
            // on the source badge; the next convert sends that code.
            AppUtils.showListDialog(this, ResourceHelper.getString(getResources(), R.string.CC_LBL_CHOOSE_CURRENCY), currencyLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedCurrency = currencyCodes.get(which).toString();
                    fromCurrencyView.setTitleTextWithoutInitial(selectedCurrency);
                }
            });
        }
    }

    /**
     * The constructor shows the progress indicator and showResult hides it. doInBackground runs
     * fetchConversion off the main thread, and onPostExecute passes its result to showResult on
     * the main thread.
     */
    private class ConversionTask extends AsyncTask<CurrencyConversionInfo, ApiResult, ApiResult>{

        BankingRequests apiClient = null;
        public ConversionTask(BankingRequests apiClient){
            getApp().showProgress(ConverterActivity.this);
            this.apiClient = apiClient;
        }

        /**
         * Returns null when the client throws JSONException; the exception is only logged.
         */
        protected ApiResult fetchConversion(CurrencyConversionInfo... params){
            ApiResult result = null;
            try {
                result = this.apiClient.getQuickConversion(params[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return result;
        }

        protected void showResult(ApiResult result) {
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if (result.isSuccess()) {
                if(result.getResponse()!=null){
                    CurrencyConversionInfo conversion = (CurrencyConversionInfo) result.getResponse();
                    // The converted amount shows four decimals and the rate six; for example, a
                    // rate of 1.1234567 is shown as 1 USD = 1.123457 GBP when the response names
                    // those currencies.
                    String conversionFormat = "%.4f";
                    String toAmt = String.format(conversionFormat, conversion.getToAmount());
                    toAmountField.setText(toAmt);

                    noteLabel.setVisibility(View.VISIBLE);
                    chargesLabel.setVisibility(View.VISIBLE);

                    String caption = "1 "+conversion.getFromCurrency()+" = "+String.format("%.6f", conversion.getConversionRate())+" "+conversion.getToCurrency();

                    Spannable span = new SpannableString(caption);
                    span.setSpan(new StyleSpan(Typeface.BOLD),caption.indexOf("="),caption.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.APP_THEME_COLOR_1)), caption.indexOf("="),caption.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    chargesLabel.setText(span);

                    // The note text comes straight from the response's conversion information.
                    noteLabel.setText(conversion.getConversionInformation());
                }else if (result.getCode() != null && !result.getCode().isEmpty()) {
                    AppUtils.showMessage(ConverterActivity.this, result.getCode());
                }
            }else {
                String message = result.getMessage();
                String pending = "" + BankingRequests.sessionEndedCode;
            }
            // Reached on every path through showResult, so the indicator shown in the constructor
            // is always cleared here.
            getApp().hideProgress();
        }

        protected void reportProgress(ApiResult... values){}

        @Override
        protected ApiResult doInBackground(CurrencyConversionInfo params[]) {
            return fetchConversion(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values){
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            showResult(result);
        }

    }
}
