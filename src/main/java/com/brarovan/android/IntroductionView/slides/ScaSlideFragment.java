/*
 * Shows the strong customer authentication slide as three pairs of heading and body text.
 * onCreateView keeps the container's context, calls initFingerprint on Android M and newer, and
 * inflates intro_sca_fragment. setupView then fills six text views with fixed English text.
 * Headings pass true to AppUtils.getFont and use normal_text_size, bodies pass false and use
 * medium_text_size, and all six use the app colour. loadData does nothing.
 */
package com.brarovan.android.IntroductionView.slides;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class ScaSlideFragment  extends BaseAccountFragment {

    Context context = null;
    View rootView = null;
    TextView titleView3 = null;
    TextView bodyView = null;
    TextView secondTitleView = null;
    TextView secondBodyView = null;

    TextView thirdTitleView = null;
    TextView thirdBodyView = null;

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        setupViews(view);
    }

    private void setupViews(View view) {

        // Ids intro_description1 to intro_description6 must all exist in intro_sca_fragment as
        // TextViews. A missing one makes findViewById return null, and the next setter call
        // throws.
        titleView3 = (TextView) view.findViewById(R.id.intro_description1);
        titleView3.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        titleView3.setTextColor(getResources().getColor(R.color.APPLICATION_COLOR));
        titleView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.normal_text_size));
        // Unlike the other slides, these texts are string literals rather than resources read
        // through ResourceHelper, so the resource system does not localise them and they stay the
        // same in every locale.
        titleView3.setText("Strong Customer Authentication (SCA)");

        bodyView = (TextView) view.findViewById(R.id.intro_description2);
        bodyView.setTypeface(AppUtils.getFont(getContext().getAssets(), false));
        bodyView.setTextColor(getResources().getColor(R.color.APPLICATION_COLOR));
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.medium_text_size));
        bodyView.setText("SCA is additional security to minimise the risks of someone else trying to access your account without your permission.");

        // Second pair, styled exactly like the first: heading settings on this view, body settings
        // on intro_description4.
        secondTitleView = (TextView) view.findViewById(R.id.intro_description3);
        secondTitleView.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        secondTitleView.setTextColor(getResources().getColor(R.color.APPLICATION_COLOR));
        secondTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.normal_text_size));
        secondTitleView.setText("One Time Passcode (OTP)");

        secondBodyView = (TextView) view.findViewById(R.id.intro_description4);
        secondBodyView.setTypeface(AppUtils.getFont(getContext().getAssets(), false));
        secondBodyView.setTextColor(getResources().getColor(R.color.APPLICATION_COLOR));
        secondBodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.medium_text_size));
        secondBodyView.setText("OTPs are single use codes that you will need to enter when we ask. These codes are 8 numbers.");

        // Third pair, styled the same way again, with intro_description5 as heading and
        // intro_description6 as body.
        thirdTitleView = (TextView) view.findViewById(R.id.intro_description5);
        thirdTitleView.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        thirdTitleView.setTextColor(getResources().getColor(R.color.APPLICATION_COLOR));
        thirdTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.normal_text_size));
        thirdTitleView.setText("Trusted Beneficiaries");

        thirdBodyView = (TextView) view.findViewById(R.id.intro_description6);
        thirdBodyView.setTypeface(AppUtils.getFont(getContext().getAssets(), false));
        thirdBodyView.setTextColor(getResources().getColor(R.color.APPLICATION_COLOR));
        thirdBodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.medium_text_size));
        thirdBodyView.setText("A trusted beneficiary is a person or business you have paid before, will be paying again and you know the payment details are correct. By making them as 'trusted' we won't perform the additional security step (SCA) for future payments until you no longer want them to be trusted.");

    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();

        // Guarded to API 23 and above, as on the other slides that call the base-class
        // initFingerprint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerprint();
        }

        rootView = inflater.inflate(R.layout.intro_sca_fragment, container, false);
        return rootView;
    }
}
