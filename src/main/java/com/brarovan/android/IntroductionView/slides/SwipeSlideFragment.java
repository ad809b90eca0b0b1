/*
 * Shows an intro slide whose description view is a TextViewWithImages. onCreateView keeps the
 * container's context and inflates intro_swipe_fragment, with no fingerprint setup. setupView
 * styles that view in the regular app font, dark grey and small size, and sets text from a plain
 * string resource with no format arguments.
 */
package com.brarovan.android.IntroductionView.slides;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarovan.android.customclass.TextViewWithImages;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

public class SwipeSlideFragment extends BaseAccountFragment {

    Context context = null;
    View rootView = null;
    TextViewWithImages descriptionView = null;

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        setupViews(view);
    }

    private void setupViews(View view) {

        // The cast requires intro_description in intro_swipe_fragment to be a TextViewWithImages.
        // Any other view type throws ClassCastException here.
        descriptionView = (TextViewWithImages) view.findViewById(R.id.intro_description);
        descriptionView.setTypeface(AppUtils.getFont(getContext().getAssets(), false));
        descriptionView.setTextColor(Color.DKGRAY);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.small_text_size));

        String title = ResourceHelper.getString(getResources(),R.string.INTRO_LBL_FIRST_TITLE);
        String description = ResourceHelper.getString(getResources(),R.string.INTRO_LBL_SCA_1);

        descriptionView.setText(description);
    }


    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();

        rootView = inflater.inflate(R.layout.intro_swipe_fragment, container, false);
        return rootView;
    }
}
