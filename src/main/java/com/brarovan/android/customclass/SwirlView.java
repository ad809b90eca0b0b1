/*
 * Draws a fingerprint icon as four concentric open arcs in the colour of the state set with
 * setState, plus a badge for ERROR and SUCCESS. setState cancels any running draw-in and animates
 * progress from 0 to 1 over DRAW_IN_MILLIS only on a change from OFF to ON. progress scales every
 * arc's sweep in onDraw, and detaching from the window stops the animation and restores full arcs.
 */
package com.brarovan.android.customclass;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// Fingerprint icon: ridges drawn as arcs whose colour shows the state (hidden, ready, error, success).
public class SwirlView extends View {

    public enum SwirlState {
        ON, OFF, ERROR, SUCCESS
    }

    private static final int COLOR_ON = 0xFF607D8B;
    private static final int COLOR_ERROR = 0xFFE53935;
    private static final int COLOR_SUCCESS = 0xFF43A047;
    private static final int RIDGES = 4;
    private static final long DRAW_IN_MILLIS = 600;

    private final Paint ridgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private SwirlState state = SwirlState.OFF;
    /**
     * The drawn fraction, from 0 to 1, of each arc's sweep; it stays 1 except during the OFF to ON
     * animation.
     */
    private float progress = 1f;
    private ValueAnimator drawIn = null;

    public SwirlView(Context context) {
        super(context);
        init();
    }

    public SwirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwirlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ridgePaint.setStyle(Paint.Style.STROKE);
        ridgePaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    // OFF hides the icon; going from OFF to ON draws the ridges in.
    public void setState(SwirlState newState) {
        // Repeating the current state returns early, so an animation in progress is neither
        // restarted nor cancelled.
        if (newState == null || newState == state) {
            return;
        }
        SwirlState previous = state;
        state = newState;
        if (drawIn != null) {
            drawIn.cancel();
            drawIn = null;
        }
        // Every other transition, such as ERROR to ON or ON to SUCCESS, shows full arcs at once.
        progress = 1f;
        if (previous == SwirlState.OFF && newState == SwirlState.ON) {
            progress = 0f;
            drawIn = ValueAnimator.ofFloat(0f, 1f);
            drawIn.setDuration(DRAW_IN_MILLIS);
            drawIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the animated value and redraws the view.
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            drawIn.start();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 64dp square (128px at a density of 2), and resolveSize lets the parent's spec
        // override it.
        int desired = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(desired, widthMeasureSpec), resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == SwirlState.OFF) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // At 42% of the shorter side, the badge reaches 0.315 + 0.16 = 0.475 of the side from the
        // centre, so it stays inside the view.
        float outer = size * 0.42f;
        int color = state == SwirlState.ERROR ? COLOR_ERROR : state == SwirlState.SUCCESS ? COLOR_SUCCESS : COLOR_ON;

        ridgePaint.setColor(color);
        ridgePaint.setStrokeWidth(size * 0.045f);
        for (int i = 0; i < RIDGES; i++) {
            // Radii step evenly outward, so an outer radius of 40 gives ridges with radii 10, 20,
            // 30 and 40.
            float r = outer * (i + 1) / RIDGES;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            // Each ridge leaves a gap at the bottom, rotated a little per ridge like a fingerprint whorl.
            float start = 120f + i * 12f;
            // Inner ridges are longest: ridge 0 sweeps 300 degrees from 120, and ridge 3 sweeps
            // 240 degrees from 156. At progress 0.5, ridge 0 sweeps 150 degrees.
            float sweep = (300f - i * 20f) * progress;
            canvas.drawArc(oval, start, sweep, false, ridgePaint);
        }

        if (state == SwirlState.ERROR || state == SwirlState.SUCCESS) {
            // A badge at the lower right: an exclamation mark for an error, a tick for success.
            float badgeRadius = size * 0.16f;
            // The badge centre sits three quarters of the outer radius right of and below the
            // centre, so the badge overlaps the outer ridges.
            float bx = cx + outer * 0.75f;
            float by = cy + outer * 0.75f;
            // markPaint is shared, so on every draw its style is switched to FILL for the disc and
            // back to STROKE for the mark.
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(color);
            canvas.drawCircle(bx, by, badgeRadius, markPaint);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setColor(0xFFFFFFFF);
            markPaint.setStrokeWidth(badgeRadius * 0.25f);
            if (state == SwirlState.ERROR) {
                canvas.drawLine(bx, by - badgeRadius * 0.5f, bx, by + badgeRadius * 0.1f, markPaint);
                // With a round cap, a point is drawn as a dot as wide as the stroke, which forms
                // the exclamation mark's dot.
                canvas.drawPoint(bx, by + badgeRadius * 0.5f, markPaint);
            } else {
                Path tick = new Path();
                tick.moveTo(bx - badgeRadius * 0.5f, by);
                tick.lineTo(bx - badgeRadius * 0.1f, by + badgeRadius * 0.4f);
                tick.lineTo(bx + badgeRadius * 0.5f, by - badgeRadius * 0.4f);
                canvas.drawPath(tick, markPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (drawIn != null) {
            drawIn.cancel();
            drawIn = null;
            // A progress of 1 means the arcs show in full if the view is drawn again without a new
            // state change.
            progress = 1f;
        }
        super.onDetachedFromWindow();
    }
}
