/*
 * Shows the intro slide with a single heading. onCreateView keeps the container's context, calls
 * the base-class initFingerprint on Android M and newer, and inflates intro_cs_fragment. The
 * setupView hook then styles intro_description1 with the app font, app colour and normal size, and
 * fills it from a string resource via ResourceHelper. loadData does nothing.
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
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class CsSlideFragment extends BaseAccountFragment {

    Context context = null;
    View rootView = null;
    TextView titleView2 = null;

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        setupViews(view);
    }

    private void setupViews(View view) {

        titleView2 = (TextView) view.findViewById(R.id.intro_description1);
        titleView2.setTypeface(AppUtils.getFont(getContext().getAssets(), true));
        titleView2.setTextColor(getResources().getColor(R.color.APPLICATION_COLOR));
        titleView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.normal_text_size));
        titleView2.setText(ResourceHelper.getString(getResources(),R.string.INTRO_LBL_CS));
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container, since it is dereferenced before inflation.
        context = container.getContext();

        // API 23 is where the platform fingerprint API begins, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerprint();
        }

        rootView = inflater.inflate(R.layout.intro_cs_fragment, container, false);
        return rootView;
    }
}
