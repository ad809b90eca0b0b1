/*
 * Runs a currency conversion: the user picks a source currency and enters an amount, and the
 * server converts it into the account's currency, returning the converted amount, the rate and
 * conversion notes. setupView first builds an ordered list of currency codes and matching labels
 * from LookupTables. It then calls setupViews to style the controls and applyMenuTarget to wire
 * clicks, so the lists exist before the picker can open. fromCurrency is shared state: setupView
 * sets it to the first code, the picker dialog changes it, and onSelectionStarted reads it. A
 * Convert click checks and reformats the amount, then starts ConvertTask, which shows progress
 * when constructed and fills the result views before hiding it.
 */
package com.brarovan.android.converter;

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
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CurrencyConversionInfo2;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.android.customclass.RoundedLetterView;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;

public class ConverterFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View rootView = null;

    ScrollView scrollView = null;
    LinearLayout detailsLayout = null;
    LinearLayout bottomView = null;
    Button convertButton = null;

    RoundedLetterView fromCurrencyView = null;
    RoundedLetterView toCurrencyView = null;

    LinearLayout headerLayout = null;

    EditText fromAmountEdit = null;
    EditText toAmountEdit = null;

    /**
     * The picker shows currencyLabels and maps the chosen index back through currencyCodes, so
     * position i in both lists must describe the same currency.
     */
    ArrayList currencyCodes = null;
    ArrayList currencyLabels = null;
    /**
     * ISO code of the source currency. It is empty until setupView sets it to the first entry,
     * "USD".
     */
    String fromCurrency = "";
    TextView chargesText = null;
    TextView noteText = null;

    /**
     * Finds and styles every control, and hides the application header when the app reports it
     * should not be shown. The target currency is fixed to the account currency, drawn at half
     * opacity and disabled. The rate line and note start invisible until a conversion succeeds.
     */
    private void setupViews(View view) {

        headerLayout = (LinearLayout) view.findViewById(R.id.application_header);
        if (!getApp().isApplicationHeaderVisible())
        {
            headerLayout.setVisibility(View.GONE);
        }

        scrollView = (ScrollView) view.findViewById(R.id.convert_scr_Details);
        detailsLayout = (LinearLayout) view.findViewById(R.id.convert_lnr_Details);
        bottomView = (LinearLayout) view.findViewById(R.id.convert_bottomView);
        convertButton = (Button) view.findViewById(R.id.convert_btnConvert);
        convertButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        convertButton.setText(ResourceHelper.getString(getResources() , R.string.CC_BTN_CONVERT));
        convertButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.button_text_size));


        // The currency circles are sized from the screen width. On a 1080-pixel-wide display,
        // signSize = (int)(1080 * 0.2) = 216, and each circle is 216 pixels minus 2dp.
        int signSize = (int) (AppUtils.getDisplayMetrics(getContext()).widthPixels * 0.2);
        LinearLayout.LayoutParams signContainer = new LinearLayout.LayoutParams(signSize - AppUtils.dpToPx(getResources(),2), signSize - AppUtils.dpToPx(getResources(), 2));

        fromCurrencyView = (RoundedLetterView) view.findViewById(R.id.convert_btnFromCur);
        fromCurrencyView.setTextTypeface(AppUtils.getFont(getResources().getAssets(),true));
        fromCurrencyView.setTitleSize(AppUtils.dpToPx(getResources(), getResources().getInteger(R.integer.medium_text_size)));
        fromCurrencyView.setBackgroundColor(Color.TRANSPARENT);
        fromCurrencyView.setTextColor(getResources().getColor(R.color.APP_THEME_COLOR_1));
        fromCurrencyView.setViewSize(signSize - AppUtils.dpToPx(getResources(),2));
        fromCurrencyView.setTitleTextWithoutInitial(fromCurrency);


        toCurrencyView = (RoundedLetterView) view.findViewById(R.id.convert_btnToCur);
        toCurrencyView.setTextTypeface(AppUtils.getFont(getResources().getAssets(),true));
        toCurrencyView.setTitleSize(AppUtils.dpToPx(getResources() , getResources().getInteger(R.integer.medium_text_size)));
        toCurrencyView.setBackgroundColor(Color.TRANSPARENT);
        toCurrencyView.setTextColor(getResources().getColor(R.color.APP_THEME_COLOR_1));
        toCurrencyView.setAlpha(0.5f);
        toCurrencyView.setViewSize(signSize - AppUtils.dpToPx(getResources(), 2));
        toCurrencyView.setTitleTextWithoutInitial(LookupTables.getCurrencyIsoCode(getApp().getAccountCurrency()));
        toCurrencyView.setEnabled(false);

        // Both circles share one white drawable with a 2dp theme-colour stroke. A corner radius as
        // large as the whole size makes the shape fully round.
        GradientDrawable circle = new GradientDrawable();
        circle.setColor(Color.WHITE);
        circle.setCornerRadius(signSize);
        circle.setStroke(AppUtils.dpToPx(getResources(), 2), getResources().getColor(R.color.APP_THEME_COLOR_1));

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT < 16) {
            toCurrencyView.setBackgroundDrawable(circle);
            fromCurrencyView.setBackgroundDrawable(circle);
        } else
        {
            toCurrencyView.setBackground(circle);
            fromCurrencyView.setBackground(circle);

        }

        fromAmountEdit = (EditText) view.findViewById(R.id.convert_txtFromAmount);
        fromAmountEdit.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        // Amount text is 1.5 times the large text size, truncated to an int. For example, a
        // resource value of 15 gives (int)22.5 = 22 sp.
        fromAmountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (this.getResources().getInteger(R.integer.large_text_size) * 1.5));
        fromAmountEdit.setHint(ResourceHelper.getString(getResources(),R.string.CC_LBL_ENTER_AMOUNT));
        fromAmountEdit.addTextChangedListener(new AmountTextWatcher(fromAmountEdit));

        // When the field loses focus with text in it, the amount is reparsed. A value above
        // Integer.MAX_VALUE (2147483647) is cleared with a message; otherwise the text is
        // rewritten in formatAmount's format. An empty field is left alone.
        fromAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && !fromAmountEdit.getText().toString().isEmpty())
                {
                    if (AppUtils.parseAmount(fromAmountEdit.getText().toString()) > Integer.MAX_VALUE)
                    {
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources() , R.string.COMMON_INVALID_AMOUNT));
                        fromAmountEdit.setText("");
                    }
                    else {
                        fromAmountEdit.setText(AppUtils.formatAmount(AppUtils.parseAmount(fromAmountEdit.getText().toString())));
                    }
                }
            }
        });

        toAmountEdit = (EditText) view.findViewById(R.id.convert_txtToAmount);
        toAmountEdit.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        toAmountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (this.getResources().getInteger(R.integer.large_text_size) * 1.5));
        // Display-only field; only ConvertTask writes into it.
        toAmountEdit.setEnabled(false);

        noteText = (TextView) view.findViewById(R.id.convert_lblNote);
        noteText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.bottom_note_text_size));
        noteText.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        chargesText = (TextView) view.findViewById(R.id.convert_lblCharges);
        chargesText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        chargesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        chargesText.setTextColor(getResources().getColor(R.color.APP_THEME_COLOR_1));

        GradientDrawable chargeSquare = new GradientDrawable();
        // The rate box background is theme colour 2 passed through withAlphaScale with 0.2, with
        // 10dp corners.
        chargeSquare.setColor(AppUtils.withAlphaScale(getResources().getColor(R.color.APP_THEME_COLOR_2),0.2f));
        chargeSquare.setCornerRadius(AppUtils.dpToPx(getResources() , 10));

        if (Build.VERSION.SDK_INT < 16)
        {
            chargesText.setBackgroundDrawable(chargeSquare);
        }else
            chargesText.setBackground(chargeSquare);

        chargesText.setGravity(Gravity.RIGHT);
        // INVISIBLE rather than GONE keeps the space reserved, so the layout does not jump when a
        // result appears.
        chargesText.setVisibility(View.INVISIBLE);

        noteText.setVisibility(View.INVISIBLE);
        fromAmountEdit.requestFocusFromTouch();
    }

    /**
     * Only the convert button and the source-currency circle get the listener. The target circle
     * is disabled and unwired, so only the source currency can change.
     */
    private void applyMenuTarget() {
        convertButton.setOnClickListener(this);
        fromCurrencyView.setOnClickListener(this);
    }

    /**
     * Returns true only for a non-empty amount that parses above 0 and not above
     * Integer.MAX_VALUE, and it rewrites the field in formatted form on that path. Too large or
     * non-positive amounts are cleared with a message, and empty text shows the enter-amount
     * message. For example, "0" fails the second check and "2147483648" fails the first.
     */
    private boolean validateAmount() {
        if (!fromAmountEdit.getText().toString().isEmpty()) {
            if (AppUtils.parseAmount(fromAmountEdit.getText().toString()) > Integer.MAX_VALUE)
            {
                AppUtils.showMessage(
                        getApp().getHomeActivity(),
                        ResourceHelper.getString(getResources() , R.string.COMMON_INVALID_AMOUNT));
                fromAmountEdit.setText("");
            }else if (AppUtils.parseAmount(fromAmountEdit.getText().toString()) <= 0) {
                AppUtils.showMessage(
                        getApp().getHomeActivity(),
                        ResourceHelper.getString(getResources() , R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
                fromAmountEdit.setText("");
            } else {
                fromAmountEdit.setText(AppUtils.formatAmount(AppUtils.parseAmount(fromAmountEdit.getText().toString())));
                return true;
            }
        } else {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources() , R.string.PAYMENTS_ERR_ENTER_AMOUNT));
        }
        return false;
    }

    /**
     * Reads the amount with Double.parseDouble from the text as validateAmount left it. It pairs
     * that amount with fromCurrency and the account currency's ISO code, adds the account number
     * and sort code, and starts ConvertTask. A null BankingRequests sends nothing, a
     * ServiceException shows its message, and a SessionException goes to session-expired handling.
     */
    public void onSelectionStarted() {
        try {
            BankingRequests request = getApp().getBankingRequests(true);
            if (request != null) {
                CurrencyConversionInfo2 info2 = new CurrencyConversionInfo2();
                info2.setFromAmount(Double.parseDouble(fromAmountEdit.getText().toString()));

                info2.setFromCurrency(fromCurrency);
                info2.setToCurrency(LookupTables.getCurrencyIsoCode(getApp().getAccountCurrency()));

                info2.setAccountNumber(getApp().getAccountNumber());
                info2.setSortCode(getApp().getSortCode());
                new ConvertTask(request).execute(info2);
            }
        } catch (ServiceException se) {
            AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Builds the code and label lists before any view is set up, since setupViews displays
     * fromCurrency and clicks read both lists.
     */
    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        ArrayList codeList = new ArrayList();
        Set codes = LookupTables.getCurrencyNames().keySet();
        for (Object code : codes) {
            codeList.add(code);
        }

        // Copying into a String[] lets Arrays.sort order the codes alphabetically by String's
        // natural ordering.
        Object[] list = Arrays.copyOf(codeList.toArray(), codeList.toArray().length, String[].class);
        Arrays.sort(list);

        // USD and EUR come first, the rest follow in sorted order
        currencyCodes = new ArrayList();
        currencyCodes.add("USD");
        currencyCodes.add("EUR");

        // The contains check drops USD and EUR when they reappear in sorted order, so each code
        // appears once. For example, sorted [AUD, EUR, GBP, USD] becomes [USD, EUR, AUD, GBP].
        for (Object code : list) {
            if (!currencyCodes.contains((String) code)) {
                currencyCodes.add((String) code);
            }
        }

        fromCurrency = currencyCodes.get(0).toString();

        currencyLabels = new ArrayList();

        // Each label has the form "Name (CODE)" and is built only for codes found in the
        // currency-name map. A label already in the list is not added again.
        for (int i = 0; i < currencyCodes.size(); i++)
        {
            String label = "";
            String code = currencyCodes.get(i).toString();

            if (LookupTables.getCurrencyNames().containsKey(code))
            {
                label = LookupTables.getCurrencyNames().get(code) + " (" + code + ")";
                if (!currencyLabels.contains(label))
                {
                    currencyLabels.add(label);
                }
            }


        }

        // Styling comes before wiring so the listeners attach to views that have already been
        // found.
        setupViews(view);
        applyMenuTarget();
    }

    /**
     * Left empty: nothing is fetched until the user asks for a conversion.
     */
    @Override
    protected void loadData() {

    }


    /**
     * For Convert, an empty amount shows a message and focuses the field; otherwise validateAmount
     * must pass before the request starts. For the source circle, a list dialog shows
     * currencyLabels. The tapped index is looked up in currencyCodes to set fromCurrency and
     * redraw the circle.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(convertButton)) {
            if (fromAmountEdit.getText() == null || fromAmountEdit.getText().toString().isEmpty())
            {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources() , R.string.CC_ERR_ENTER_AMOUNT));
                fromAmountEdit.requestFocus();
                return;
            }

            if (validateAmount()) {
                onSelectionStarted();
            }
        } else if (v.equals(fromCurrencyView)) {
            AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources() , R.string.CC_LBL_CHOOSE_CURRENCY), currencyLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fromCurrency = currencyCodes.get(which).toString();
                    fromCurrencyView.setTitleTextWithoutInitial(fromCurrency);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_converter_view, container, false);
        return rootView;
    }

    /**
     * Sends one CurrencyConversionInfo2 through convertCurrency off the main thread, then updates
     * the views on the main thread. Progress is shown in the constructor, so an instance should be
     * created just before execute.
     */
    private class ConvertTask
            extends AsyncTask<CurrencyConversionInfo2, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public ConvertTask(BankingRequests client) {
            getApp().showProgress((Context) getApp().getHomeActivity());
            apiClient = client;
        }

        /**
         * Only the first argument is sent. A JSONException goes to the app's handler and leaves
         * the result null.
         */
        @Override
        protected ApiResult doInBackground(CurrencyConversionInfo2... params) {
            ApiResult result = null;
            try {
                result = apiClient.convertCurrency(params[0]);
            } catch (JSONException jx) {
                getApp().handleException(jx);
            }
            return result;
        }

        protected void onProgressUpdate(ApiResult... params) {
            handleProgress(params);
        }

        protected void onPostExecute(ApiResult result) {
            handleResult(result);
        }

        protected void handleProgress(ApiResult... progress) {

        }

        /**
         * On success with a response, the response is cast to CurrencyConversionInfo2 and its
         * values are shown. Success without a response but with a non-empty code shows that code
         * as a message. On failure, only a message matching sessionEndedCode in string form triggers
         * session-expired handling. Progress is hidden on every path.
         */
        protected void handleResult(ApiResult result) {
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if (result.isSuccess()) {
                if ((result.getResponse() != null)) {
                    CurrencyConversionInfo2 info2 = (CurrencyConversionInfo2) result.getResponse();
                    // String.format uses the default locale and rounds half up to four places, so
                    // 12.3456789 becomes "12.3457", with the device's decimal separator.
                    String strDouble = String.format("%.4f", info2.getToAmount());
                    toAmountEdit.setText((strDouble));

                    noteText.setVisibility(View.VISIBLE);
                    chargesText.setVisibility(View.VISIBLE);

                    String converstionTextString = "";
                    // Produces a line such as "1 USD = 0.785000 GBP", with the rate to six decimal
                    // places.
                    converstionTextString = "1 " +  info2.getFromCurrency() + " = " + String.format("%.6f", info2.getConversionRate()) + " " + info2.getToCurrency();

                    Spannable convertText = new SpannableString(converstionTextString);
                    // Both spans run from the "=" to the end, so "= 0.785000 GBP" is styled in the
                    // theme colour while "1 USD " stays plain.
                    int indexOf = converstionTextString.indexOf("=");

                    convertText.setSpan(new StyleSpan(Typeface.BOLD) , indexOf, converstionTextString.length()  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    convertText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.APP_THEME_COLOR_1)) , indexOf , converstionTextString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    chargesText.setText(convertText);

                    // The conversion information text from the server fills the note that was just
                    // made visible.
                    noteText.setText(info2.getConversionInformation());

                } else if ((result.getCode() != null) && (!result.getCode().isEmpty())) {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }

            } else if ((BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {
                getApp().onSessionExpired();
            }
            // Dismisses the indicator shown in the constructor whatever the outcome.
            getApp().hideProgress();
        }
    }
}
