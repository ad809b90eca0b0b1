/*
 * Lets the user pick a savings amount, either typed or through six preset buttons, then builds a
 * PaymentRequest and hands it to SavingsDetailFragment for confirmation. onCreateView inflates the
 * layout and keeps it in the view field, and setupView reads the title from that field, so
 * onCreateView must run first. The amount field is reformatted when it loses focus, and the Save
 * path validates it again through onSelectionStarted before converting it to cents.
 * selectedAccount supplies the currency symbol for the preset buttons and the destination account
 * and currency for the request, so it must be set by the time setupView runs.
 */
package com.brarovan.android.savings;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.PaymentRequest;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.AmountTextWatcher;
import com.brarovan.smartcash.R;

import java.util.Date;
import java.util.Locale;

public class SavingsAmountFragment extends BaseAccountFragment implements View.OnClickListener{

    Context context = null;
    View view = null;
    TextView titleView7;
    TextView amountLabel;
    EditText amountInput;
    Button amount5Button, amount10Button, amount15Button, amount20Button, amount25Button, amount30Button,saveButton, backButton;

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // Falls back to the app's selected account only when none was passed in. Everything below
        // that reads its currency code needs it to be non-null.
        if(selectedAccount == null)
            selectedAccount = getApp().getSelectedAccount();

        // Looks up the title in the inflated this.view field; the other lookups use the view
        // parameter.
        titleView7 = (TextView) this.view.findViewById(R.id.txt_help_top);
        titleView7.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        titleView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        titleView7.setText(ResourceHelper.getString(getResources(),R.string.SAVINGS_LBL_TITLE));

        amountLabel = (TextView) view.findViewById(R.id.save_lblAmount);
        amountLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.lable_text_size));
        amountLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        amountLabel.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_LBL_AMOUNT));

        amountInput = (EditText) view.findViewById(R.id.save_txtAmount);
        amountInput.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        amountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.textbox_text_size));
        amountInput.setHint(ResourceHelper.getString(getResources(),R.string.SAVINGS_HNT_ENTER_AMOUNT));
        // AmountTextWatcher acts while the user types, whereas the focus listener below reformats
        // only when focus leaves the field.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Nothing happens while the field gains focus or when it is empty.
                if (!hasFocus && !amountInput.getText().toString().isEmpty()) {

                    // the amount in cents has to fit into an int
                    if (AppUtils.parseAmount(amountInput.getText().toString()) * 100 > Integer.MAX_VALUE) {
                        // When the amount is too large, the message is shown and the field is
                        // cleared rather than reformatted.
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
                        amountInput.setText("");
                    } else {
                        // Within range, the text is replaced with the parsed value run back
                        // through AppUtils.formatAmount, so the field holds a single formatted
                        // form.
                        amountInput.setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getText().toString())));
                    }
                }
            }
        });

        backButton = (Button) view.findViewById(R.id.save_btnBack);
        backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));

        saveButton = (Button) view.findViewById(R.id.save_btnSave);
        saveButton.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        saveButton.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_BTN_SAVE));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));

        amount5Button = (Button) view.findViewById(R.id.save_btnAmount5);
        amount5Button.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        // The label is the account currency's symbol followed by the amount, while the tag set
        // below holds the bare number that onClick parses.
        amount5Button.setText(CurrencyFormatter.getCurrencySymbol(this.selectedAccount.getCurrencyCode()) + "5");
        amount5Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));
        // The tag is an Integer; onClick turns it into text with toString and parses it, so tag 5
        // ends up as 5.00 in the field.
        amount5Button.setTag(5);

        amount10Button = (Button) view.findViewById(R.id.save_btnAmount10);
        amount10Button.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        amount10Button.setText(CurrencyFormatter.getCurrencySymbol(this.selectedAccount.getCurrencyCode()) + "10");

        amount10Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));
        amount10Button.setTag(10);

        amount15Button = (Button) view.findViewById(R.id.save_btnAmount15);
        amount15Button.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        amount15Button.setText(CurrencyFormatter.getCurrencySymbol(this.selectedAccount.getCurrencyCode()) + "15");
        amount15Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));
        amount15Button.setTag(15);

        amount20Button = (Button) view.findViewById(R.id.save_btnAmount20);
        amount20Button.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        amount20Button.setText(CurrencyFormatter.getCurrencySymbol(this.selectedAccount.getCurrencyCode()) + "20");
        amount20Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));
        amount20Button.setTag(20);

        amount25Button = (Button) view.findViewById(R.id.save_btnAmount25);
        amount25Button.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        amount25Button.setText(CurrencyFormatter.getCurrencySymbol(this.selectedAccount.getCurrencyCode()) + "25");
        amount25Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));
        amount25Button.setTag(25);

        amount30Button = (Button) view.findViewById(R.id.save_btnAmount30);
        amount30Button.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        amount30Button.setText(CurrencyFormatter.getCurrencySymbol(this.selectedAccount.getCurrencyCode()) + "30");
        amount30Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.button_text_size));
        amount30Button.setTag(30);

        // This fragment is the single listener for all eight buttons, and onClick tells them apart
        // by comparing against the stored fields.
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        amount5Button.setOnClickListener(this);
        amount10Button.setOnClickListener(this);
        amount15Button.setOnClickListener(this);
        amount20Button.setOnClickListener(this);
        amount25Button.setOnClickListener(this);
        amount30Button.setOnClickListener(this);
    }


    @Override
    protected void onAccountChanged() {

    }


    /**
     * Validates the typed amount in order. An empty field shows a message and returns false. A
     * value whose cents exceed Integer.MAX_VALUE, for example 30,000,000.00 giving 3,000,000,000,
     * clears the field. Zero or a negative value also clears it. Otherwise the field is
     * reformatted and true is returned.
     */
    private boolean onSelectionStarted(){
        boolean retVal = false;
        if(amountInput.getText().toString().isEmpty()) {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT));
        }
        else if(AppUtils.parseAmount(amountInput.getText().toString()) * 100 > Integer.MAX_VALUE){
            AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(), R.string.COMMON_INVALID_AMOUNT));
            amountInput.setText("");
        }
        else if(AppUtils.parseAmount(amountInput.getText().toString()) <= 0){
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0));
            amountInput.setText("");
        }
        else{
            retVal = true;
            // Reformatting happens before onClick reads the text again for the request, so the
            // request is built from the formatted value.
            amountInput.setText(AppUtils.formatAmount(AppUtils.parseAmount(amountInput.getText().toString())));
        }
        return retVal;

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Back returns home without building a request.
        if(v.equals(backButton)){
            getApp().navigateHome();
        }
        else if(v.equals(saveButton)){
            // An empty field gets the savings-specific message and focus is moved back to it, so
            // onSelectionStarted's own empty branch is not reached from here.
            if(amountInput.getText() == null || amountInput.getText().toString().isEmpty()){
                AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.SAVINGS_ERR_AMOUNT));
                amountInput.requestFocus();
            }
            else if(onSelectionStarted()){
                // The scheme client fields come from the app's own account number and sort code,
                // while the account number, sort code and currency come from selectedAccount.
                PaymentRequest request = new PaymentRequest();
                request.setSchemeClientAccountNumber(getApp().getAccountNumber());
                request.setSchemeClientSortCode(getApp().getSortCode());
                request.setAccountNumber(selectedAccount.getAccountNumberText(false));
                request.setSortCode(selectedAccount.getSortCode());
                // The amount is sent in cents, so 12.50 in the field gives 1250. The check in
                // onSelectionStarted keeps this product at or below Integer.MAX_VALUE.
                request.setAmount(AppUtils.parseAmount(amountInput.getText().toString()) * 100);
                // The transaction date is the moment Save is pressed.
                request.setTransactionDate(new Date());
                request.setCurrencyCode(selectedAccount.getCurrencyCode());

                SavingsDetailFragment detailFragment = new SavingsDetailFragment();
                // The detail fragment receives this fragment's arguments, the request and the
                // account before it is shown, because it reads the request when it builds its
                // views.
                detailFragment.setArguments(buildArguments());
                detailFragment.setRequest(request);
                detailFragment.setSelectedAccount(selectedAccount);
                getApp().showFragment(detailFragment);
            }
        }
        else if(v.equals(amount5Button) || v.equals(amount10Button) || v.equals(amount15Button) || v.equals(amount20Button) || v.equals(amount25Button) || v.equals(amount30Button)){
            // Preset buttons overwrite the field with the tag formatted to two decimals in the US
            // locale, so tag 25 becomes 25.00 with a dot as the decimal separator.
            amountInput.setText(String.format(Locale.US, "%.2f",AppUtils.parseAmount(v.getTag().toString())));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();
        // Kept in the view field because setupView reads this.view to find the title view.
        view = inflater.inflate(R.layout.fragment_save, container, false);

        return view;
    }
}
