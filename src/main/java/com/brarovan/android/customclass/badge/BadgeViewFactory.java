package com.brarovan.android.customclass.badge;

import android.app.Activity;

// Creates BadgeViews for an activity.
public class BadgeViewFactory {

    public static BadgeView create(Activity activity) {
        return new BadgeView(activity);
    }
}
