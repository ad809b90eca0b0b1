/*
 * A screen that shows a titled description with bullet points, then moves on to
 * InternationalPaymentFragment. Back closes this fragment. Next forwards the selected account, the
 * payment method and the payment type set by the caller. setupView counts how many times the view
 * is built. From the second build onward it sets shouldPopBack, and loadData then pops the
 * fragment manager's back stack instead of showing this screen again.
 */
package com.brarovan.android.payment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class PaymentNccDescFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View rootView = null;

    TextView titleLabel = null;
    TextView nccTitleLabel = null;
    TextView nccDescLabel = null;
    Button backButton = null;
    Button nextButton = null;

    /**
     * Stays -1 until setPaymentType is called, and is passed on unchanged to
     * InternationalPaymentFragment.
     */
    private int paymentType = -1;
    /**
     * Set by the caller through setPaymentMethod. This fragment does not use it except to hand it
     * to the next screen.
     */
    private TransferAccount paymentMethod = null;
    boolean isFirstView = true;
    /**
     * Only setupView sets this, and only when the view is built a second or later time.
     */
    boolean shouldPopBack = false;

    public void setPaymentType(int typeVal) {
        this.paymentType = typeVal;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        titleLabel = (TextView) view.findViewById(R.id.txt_help_top);
        titleLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        titleLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_TITLE_PAYMENT_METHOD));

        nccDescLabel = (TextView)view.findViewById(R.id.payment_txtNCCDesc);
        nccDescLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        nccDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.help_text_size));
        String desc = ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_DESC);
        // Each {BULLET} placeholder in the resource text is replaced with the Unicode bullet
        // character before the text is shown.
        desc = desc.replace("{BULLET}", "\u2022");
        nccDescLabel.setText(desc);

        nccTitleLabel = (TextView)view.findViewById(R.id.payment_txtNCCTitle);
        nccTitleLabel.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        nccTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.help_text_size));
        nccTitleLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_TITLE));

        backButton = (Button) view.findViewById(R.id.payment_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.button_text_size));
        backButton.setOnClickListener(this);

        nextButton = (Button) view.findViewById(R.id.payment_btnNext);
        nextButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        nextButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_NEXT));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.button_text_size));
        nextButton.setOnClickListener(this);

        // When the view is built again, loadData pops this fragment off the back stack.
        if (isFirstView) {
            isFirstView = false;
        }
        else {
            shouldPopBack = true;
        }
    }

    public void setPaymentMethod(TransferAccount trAccountInfo) {
        paymentMethod = trAccountInfo;
    }

    @Override
    protected void loadData() {
        if (shouldPopBack) {
            // Pops the fragment manager's back stack, not necessarily this fragment by name.
            getFragmentManager().popBackStack();
        }
    }

    public void onClick (View v) {
        // Views are matched by identity against the two buttons, so clicks from any other view are
        // ignored.
        if (v.equals(backButton)) {
            getApp().closeFragment(this);
        }
        else if (v.equals(nextButton)) {
            InternationalPaymentFragment fragment = new InternationalPaymentFragment();
            // selectedAccount is inherited from BaseAccountFragment, which lets the next screen
            // see the same account.
            fragment.setSelectedAccount(selectedAccount);
            fragment.setPayment(paymentMethod);
            fragment.setPaymentType(paymentType);
            fragment.setArguments(buildArguments());
            getApp().showFragment(fragment);
            // Hides any progress indicator still showing once the next fragment has been shown.
            getApp().hideProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_payment_ncc_desc, container, false);

        return rootView;
    }
}
