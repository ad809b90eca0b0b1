package com.brarovan.android.commons;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Gives text views the movement method that makes their links clickable.
 */
public class LinkMovementHelper {

    public static MovementMethod getMovementMethod(Context context) {
        return LinkMovementMethod.getInstance();
    }
}
