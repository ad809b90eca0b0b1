package com.brarovan.android.customclass;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable stretch of text (onClick is the action). Underlined or not; drawn in the given colour,
 * or in the text's own colour when none is given.
 */
public abstract class LinkSpan extends ClickableSpan {
    private final boolean underline;
    private final Integer color;

    public LinkSpan(boolean underline) {
        this.underline = underline;
        this.color = null;
    }

    public LinkSpan(boolean underline, int color) {
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(underline);
        if (color != null) {
            ds.setColor(color);
        }
    }
}
