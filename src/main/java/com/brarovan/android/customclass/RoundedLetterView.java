/*
 * Draws a round avatar in the padded content area: a set, unrecycled bitmap is scaled to cover the
 * circle and clipped to it; otherwise the circle is filled with circlePaint and the title is
 * centred on it. Each setter stores its value and invalidates, and setViewSize also requests
 * layout because it changes the measured size.
 */
package com.brarovan.android.customclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

// Round avatar view: a bitmap cropped to a circle, or else a title (initials or the whole text) on a filled circle.
public class RoundedLetterView extends View {

    /**
     * Used by onMeasure while no positive size has been set; 48dp is 96px at a density of 2.
     */
    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Kept non-null because both title setters turn null into "", and onDraw's isEmpty check
     * relies on that.
     */
    private String titleText = "";
    private Bitmap mBitmap = null;
    private int viewSize = 0;

    public RoundedLetterView(Context context) {
        super(context);
        init();
    }

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
    }

    // Shows the initials of a name: the first letter of the first and of the last word ("John Smith" -> "JS").
    public void setTitleText(String title) {
        titleText = initialsOf(title);
        invalidate();
    }

    // Shows the text as it is (e.g. a currency code).
    public void setTitleTextWithoutInitial(String title) {
        titleText = title != null ? title : "";
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    // Text size in pixels.
    public void setTitleSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    // Preferred width and height in pixels.
    public void setViewSize(int size) {
        viewSize = size;
        requestLayout();
        invalidate();
    }

    // Shows the bitmap instead of the title; null shows the title again.
    public void setmBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    // The colour fills the circle, not the whole square of the view.
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    private static String initialsOf(String name) {
        if (name == null) {
            return "";
        }
        // Trimming first stops leading spaces from giving an empty first word: "  ada   lovelace "
        // splits into "ada" and "lovelace", which gives "AL".
        String[] words = name.trim().split("\\s+");
        // An empty or blank name trims to "", which splits into one empty word, so this returns ""
        // rather than calling charAt on it.
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        initials.append(words[0].charAt(0));
        // One word gives one letter, and the middle words of longer names are skipped.
        if (words.length > 1) {
            initials.append(words[words.length - 1].charAt(0));
        }
        return initials.toString().toUpperCase();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desired = viewSize > 0 ? viewSize
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
        // resolveSize keeps the desired size only when the parent leaves it free; an exact spec is
        // used as given, and an AT_MOST limit caps it.
        setMeasuredDimension(resolveSize(desired, widthMeasureSpec), resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle fits the shorter side, so a 100x60 content box gets a 60px circle centred
        // both ways.
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        float radius = diameter / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // A recycled bitmap cannot be drawn, so the view falls back to the title.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Centre-crop the bitmap into the circle.
            BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Scaling by the bitmap's shorter side makes it cover the circle: a 200x100 bitmap in
            // a 96px circle scales by 0.96 to 192x96, and the translation centres it so the middle
            // 96x96 shows.
            float scale = diameter / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
            return;
        }

        // A fully transparent colour skips the fill, leaving only the text.
        if (Color.alpha(circlePaint.getColor()) > 0) {
            canvas.drawCircle(cx, cy, radius, circlePaint);
        }
        if (!titleText.isEmpty()) {
            // Ascent is negative, so this centres the glyph box on cy: an ascent of -40 and a
            // descent of 10 put the baseline at cy + 15.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(titleText, cx, baseline, textPaint);
        }
    }
}
