/*
 * Shows the one-time passcode intro slide. onCreateView keeps the container's context, calls
 * initFingerprint on Android M and newer, and inflates intro_otp_fragment. setupView styles
 * intro_description in the regular app font, dark grey and small size, and sets it to the OTP
 * description formatted with the product code. loadData does nothing.
 */
package com.brarovan.android.IntroductionView.slides;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class OtpSlideFragment  extends BaseAccountFragment {

    Context context = null;
    View rootView = null;
    TextView descriptionView = null;

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        setupViews(view);
    }

    private void setupViews(View view) {

        descriptionView = (TextView) view.findViewById(R.id.intro_description);
        descriptionView.setTypeface(AppUtils.getFont(getContext().getAssets(), false));
        descriptionView.setTextColor(Color.DKGRAY);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.small_text_size));
        String pageTitle = ResourceHelper.getString(getResources(), R.string.INTRO_LBL_SECOND_TITLE);
        // ApiConfig.getProductCode() fills the format argument of the OTP description resource.
        String pageDesc = ResourceHelper.getFormattedString(getResources(),R.string.INTRO_LBL_OTP_DESC, ApiConfig.getProductCode());

        descriptionView.setText(pageDesc);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        // Uses the same API 23 guard as the other slides that call initFingerprint, keeping the
        // base-class call off older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerprint();
        }
        rootView = inflater.inflate(R.layout.intro_otp_fragment, container, false);
        return rootView;
    }
}
