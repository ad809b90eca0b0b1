/*
 * Shows the final screen after a send or request succeeds: a title, the transaction reference
 * highlighted inside its label, and a closing note, all built in code. The detail screen sets the
 * reference through setReference and the mode through the "IsSendMoney" argument before this
 * fragment is shown. Both the Continue button and the back key go to the home screen, so the user
 * cannot return to the confirmation screen.
 */
package com.brarovan.android.sendreceive;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class SendReceiveSuccessFragment extends BaseAccountFragment implements OnClickListener {

    Context context = null;
    View rootView = null;

    TextView helpText = null;
    ScrollView detailsScroll = null;
    LinearLayout detailsLayout = null;
    LinearLayout bottomView = null;
    Button continueButton = null;

    /**
     * Defaults to "". With "", indexOf gives 0 and the length is 0, so both spans in
     * applyMenuTarget cover nothing.
     */
    public String reference ="";
    boolean isSendMoney = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_send_receive_money_success, container, false);
        return rootView;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        // Requires an argument Bundle, just like the detail screen. A missing key falls back to
        // the request-money wording.
        isSendMoney = getArguments().getBoolean("IsSendMoney", false);

        this.helpText = (TextView) view.findViewById(R.id.txt_help_top);
        this.helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        this.helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));
        // applyMenuTarget replaces this text in send mode and hides the view in request mode.
        this.helpText.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_SENT_REQUEST_TITLE));

        // helpText has to be assigned before this call, because bindViews calls applyMenuTarget,
        // which writes to it.
        bindViews(view);
        onSelectionStarted();

        // The root view has to be focusable and focused to receive key events, so the listener
        // below can catch the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Both the down and the up event of the back key are consumed, but navigation
                // happens only on ACTION_UP, so one press navigates home exactly once.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(event.getAction() == KeyEvent.ACTION_UP)
                        getApp().navigateHome();
                    return true;
                }

                return false;
            }
        });
    }

    private void bindViews(View view) {
        this.detailsScroll = view.findViewById(R.id.sr_scr_Details);
        this.detailsLayout = view.findViewById(R.id.sr_lnr_Details);
        this.bottomView = view.findViewById(R.id.sr_bottomView);

        this.continueButton = view.findViewById(R.id.sr_btnContinue);
        this.continueButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        this.continueButton.setText(ResourceHelper.getString(getResources(), R.string.SR_BTN_CONTINUE));
        this.continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.button_text_size));

        // The content is built here, during setupView only, so the reference and mode have to be
        // set before the view is created.
        this.applyMenuTarget();
    }

    private void onSelectionStarted()
    {
        this.continueButton.setOnClickListener(this);
    }

    private void applyMenuTarget()
    {
        this.helpText.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_RECIEVE_MONEY));

        this.detailsLayout.removeAllViews();
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getApp());
        int width =	displayMetrics.widthPixels;
        int margin = (int)this.getResources().getDimension(R.dimen._5sdp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);

        // In request mode the top help text is hidden entirely, not just left blank.
        if(this.isSendMoney) {
            this.helpText.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_MONEY_SENT));
            this.helpText.setVisibility(View.VISIBLE);
        } else {
            this.helpText.setVisibility(View.GONE);
        }


        LinearLayout lineView = new LinearLayout(this.getContext());
        lineView.setOrientation(LinearLayout.HORIZONTAL);
        this.detailsLayout.addView(lineView, params);

        TextView textLine = new TextView(this.getContext());
        textLine.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        textLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.heading_text_size));
        textLine.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        textLine.setText(this.isSendMoney ? ResourceHelper.getString(getResources(), R.string.SR_LBL_SEND_MONEY_SUCCESS_TITLE) : ResourceHelper.getString(getResources(), R.string.SR_LBL_REQUEST_MONEY_SUCCESS_TITLE));

        this.detailsLayout.addView(textLine, params);

        lineView = new LinearLayout(this.getContext());
        lineView.setOrientation(LinearLayout.HORIZONTAL);
        this.detailsLayout.addView(lineView, params);

        // The reference is inserted into a resource pattern, so its position in the label depends
        // on that string.
        String referenceText = ResourceHelper.getFormattedString(getResources(), R.string.SR_LBL_TRANSACTION_REF, reference);
        textLine = new TextView(this.getContext());
        textLine.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        textLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.sub_heading_text_size));
        textLine.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        textLine.setText(referenceText);

        // Highlight the reference inside the label
        Spannable spannableFont = new SpannableString(referenceText);
        // Both spans cover the first occurrence of the reference in the formatted label. For
        // example, "Ref: AB12" with reference "AB12" gives start 5 and end 9. EXCLUSIVE_EXCLUSIVE
        // keeps the spans from growing if text is inserted at either edge.
        spannableFont.setSpan(AppUtils.getFont(getApp().getAssets(), true), referenceText.indexOf(reference), referenceText.indexOf(reference) + reference.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableFont.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.APPLICATION_LINK_COLOR)), referenceText.indexOf(reference), referenceText.indexOf(reference) + reference.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Replaces the plain text set above with the styled version.
        textLine.setText(spannableFont);

        this.detailsLayout.addView(textLine, params);

        textLine = new TextView(this.getContext());
        textLine.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        textLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        textLine.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        textLine.setText(isSendMoney ? ResourceHelper.getString(getResources(), R.string.SR_LBL_SEND_MONEY_SUCCESS_NOTE) : ResourceHelper.getString(getResources(), R.string.SR_LBL_REQUEST_MONEY_SUCCESS_NOTE));

        this.detailsLayout.addView(textLine, params);

    }

    /**
     * Only takes effect if called before the view is set up; a later call does not redraw the
     * label.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    protected void loadData()
    {

    }

    @Override
    public void onClick(View v)
    {
        // Continue does the same as the back key: it goes home instead of returning to the
        // previous screen.
        if(v.equals(this.continueButton))
        {
            this.getApp().navigateHome();
        }
    }

}// End of class
