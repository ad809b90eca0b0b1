/*
 * Lists withdrawal methods, each row showing a name with charge and a description, and reports
 * taps through an ItemClickListener by row index. Indices travel as view tags: getView tags both
 * the row and its description with the position, and onClick and the link spans parse that tag
 * back into an index. A non-empty description goes through collapseText, which after layout cuts
 * text longer than the view's max lines, appends "... Read More", and splits the result into two
 * clickable spans built by buildLinkedText.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.ItemClickListener;
import com.brarovan.android.customclass.LinkSpan;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class WithdrawMethodAdapter extends ArrayAdapter implements View.OnClickListener {

    private Context context = null;
    private ArrayList<WithdrawMethod> items = null;
    private ContisMobileApp app = null;
    /**
     * Receives row indices from row taps and from the text part of a collapsed description; while
     * null those taps are dropped.
     */
    private ItemClickListener listener = null;

    public WithdrawMethodAdapter(Context context, ArrayList<WithdrawMethod> objects) {
        super(context, 0);
        items = objects;
        this.context = context;

        // The application object must be a ContisMobileApp, since it is cast here and later used
        // to show the full message on the home activity.
        if (app == null && context.getApplicationContext() != null) {
            app = (ContisMobileApp) context.getApplicationContext();
        }

    }

    /**
     * When the text contains link, the link words get a span in the button colour that shows the
     * item's full display message (only if showWithdrawDetails), and everything before them gets a
     * second span that reports the row to the listener. Both spans read the row index from txt's
     * tag; text without link comes back with only its original spans.
     */
    private SpannableStringBuilder buildLinkedText(Spanned html, final TextView txt, final int size, String link, final boolean showWithdrawDetails) {

        final String text = html.toString();
        SpannableStringBuilder spanBld = new SpannableStringBuilder(html);

        if (text.contains(link)) {
            LinkSpan linkSpan = new LinkSpan(true, context.getResources().getColor(R.color.APPLICATION_BUTTON_COLOR)) {

                @Override
                public void onClick(View v) {
                    if (showWithdrawDetails) {
                        String message = items.get(Integer.parseInt(txt.getTag().toString())).getDisplayMessage();
                        AppUtils.showMessage(app.getHomeActivity(), message);

                    }
                }
            };

            // Uses the first occurrence of link; e.g. "Read More" starting at offset 112 is
            // spanned from 112 to 121.
            spanBld.setSpan(linkSpan, text.indexOf(link), text.indexOf(link) + link.length(), 0);

            LinkSpan linkSpan1 = new LinkSpan(false) {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onItemClick(Integer.parseInt(txt.getTag().toString()));
                    }

                }
            };

            spanBld.setSpan(linkSpan1, 0, text.indexOf(link), 0);


        }
        return spanBld;
    }

    public WithdrawMethod getWithdrawMethod(int row) {
        return (WithdrawMethod) items.get(row);
    }

    @SuppressWarnings("deprecation")
    public void collapseText(final TextView tv, final int maxLine, final String expandText,
                             final boolean viewMore) {

        // The tag is only set when empty; getView has already stored the row position there, which
        // the spans built later parse as an index.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();

                // Removed first so the trimming runs once per collapseText call, not on every
                // later layout pass.
                obs.removeGlobalOnLayoutListener(this);

                // Line count and line ends are only known after layout, which is why this check
                // runs in a layout listener.
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);

                    // Example: maxLine 2, second line ending at offset 120 and expandText "Read
                    // More" (9 chars) keeps characters 0 to 107 and adds "... Read More", leaving
                    // room for the suffix on the last line.
                    String newText = tv.getText().subSequence(0, lineEndIndex - expandText.length() - 3) + "... " + expandText;

                    tv.setText(newText);
                    // The link movement method lets taps reach the clickable spans.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    // The shortened text is parsed as HTML again before the spans are added.
                    SpannableStringBuilder spanBld = buildLinkedText(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore);

                    tv.setText(spanBld, TextView.BufferType.SPANNABLE);

                }
            }
        });

    }

    public void setListener(ItemClickListener listener) {

        this.listener = listener;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View convertView = view;

        WithdrawMethod withdrawMethod = getWithdrawMethod(position);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_withdraw_method_item, null);

        }

        // Every call re-tags the row, so a recycled view reports its current position to onClick.
        convertView.setTag(Integer.valueOf(position));

        TextView lblWithdrawName = (TextView) convertView.findViewById(R.id.payment_lblWithdrawName);
        TextView lblDescription = (TextView) convertView.findViewById(R.id.payment_lblDescription);
        ImageView imgRightArrow = (ImageView) convertView.findViewById(R.id.payment_imgRightArr);

        imgRightArrow.setColorFilter(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR), PorterDuff.Mode.SRC_IN);
        imgRightArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);

        lblWithdrawName.setText(withdrawMethod.getWithdrawalTypeWithCharge());
        lblDescription.setText(withdrawMethod.getDisplayMessage());

        lblWithdrawName.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        lblWithdrawName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        lblWithdrawName.setTextColor(context.getResources().getColor(R.color.APP_THEME_COLOR_1));

        lblDescription.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        lblDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.textbox_lable_text_size));
        lblDescription.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // The description is tagged too because its link spans read the index from it.
        lblDescription.setTag(Integer.valueOf(position));

        if (withdrawMethod.getDisplayMessage() != null && !withdrawMethod.getDisplayMessage().isEmpty()) {
            // The view's own max lines is the limit; "Read More" is both the appended text and the
            // link searched for, and true lets it open the full message.
            collapseText(lblDescription, lblDescription.getMaxLines(), "Read More", true);
        }

        convertView.setOnClickListener(this);

        return convertView;
    }

    /**
     * One listener serves all rows; the position comes from the tag getView set on the row.
     */
    @Override
    public void onClick(View v) {

        if (listener != null) {

            listener.onItemClick(Integer.parseInt(v.getTag().toString()));

        }

    }

}
