/*
 * Replaces each image tag in the text given to setText with an ImageSpan for the drawable of that
 * name in the app's package, keeping the tag's characters under the span.
 */
package com.brarovan.android.customclass;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// TextView that shows inline pictures: each "[img src=name/]" in the text is replaced by the drawable called name.
public class TextViewWithImages extends TextView {

    private static final Pattern IMAGE_TAG = Pattern.compile("\\[img src=([a-zA-Z0-9_]+)/\\]");

    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text without the tag prefix is passed through unchanged, with its original buffer type.
        if (text == null || text.toString().indexOf("[img src=") < 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Matcher matcher = IMAGE_TAG.matcher(text);
        while (matcher.find()) {
            // getIdentifier returns 0 for an unknown name, so that tag stays as plain visible
            // text.
            int resId = getResources().getIdentifier(matcher.group(1), "drawable", getContext().getPackageName());
            if (resId != 0) {
                spannable.setSpan(new ImageSpan(getContext(), resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Tagged text is always stored as SPANNABLE, whatever type the caller asked for.
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
