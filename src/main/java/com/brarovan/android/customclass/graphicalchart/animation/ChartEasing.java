package com.brarovan.android.customclass.graphicalchart.animation;

import android.animation.TimeInterpolator;

// Easing curves for the chart's build-up animation.
public class ChartEasing {

    public enum EasingOption implements TimeInterpolator {
        // Speeds up over the first half and slows down over the second.
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2f * t * t : 1f - (-2f * t + 2f) * (-2f * t + 2f) / 2f;
            }
        }
    }
}
