/*
 * Draws a pie of the entries in the data set given to setData, sizing each slice by its absolute
 * value's share of the total. onDraw measures the legend first to reserve its height, sizes the
 * pie to the remaining area, then draws the slices, the translucent ring and hole, the values and
 * labels, and finally the legend. onTouchEvent uses the centre and radius saved during drawing to
 * map a tap to a slice and toggle its highlight. Drags change rotationAngle, and a fling hands its
 * speed to the spin runnable. animateChart scales every sweep by phase as it runs from 0 to 1.
 */
package com.brarovan.android.customclass.graphicalchart.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brarovan.android.customclass.graphicalchart.animation.ChartEasing;
import com.brarovan.android.customclass.graphicalchart.data.PieChartData;
import com.brarovan.android.customclass.graphicalchart.data.PieDataSet;
import com.brarovan.android.customclass.graphicalchart.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

// Pie (donut) chart: draws the slices of a PieChartData with Canvas.drawArc, a hole, optional values, labels and legend.
public class PieChart extends View {

    // The chart's description switch (the chart has no description text of its own).
    public static class Description {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    // The legend under the chart: a colour square and the label of each slice.
    public static class Legend {
        private boolean enabled = true;
        private boolean wordWrapEnabled = false;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        // When on, entries that do not fit the width continue on a new line.
        public void setWordWrapEnabled(boolean wordWrapEnabled) {
            this.wordWrapEnabled = wordWrapEnabled;
        }

        public boolean isWordWrapEnabled() {
            return wordWrapEnabled;
        }
    }

    /**
     * The getters return these same objects, so settings made on them are read on the next draw.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint entryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieChartData data = null;
    /**
     * Multiplies every slice sweep: 1 draws the full pie, and lower values leave the rest of the
     * circle empty.
     */
    private float phase = 1f;
    private ValueAnimator animator = null;

    private boolean usePercentValues = false;
    private float extraLeft = 0f, extraTop = 0f, extraRight = 0f, extraBottom = 0f;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    /**
     * Hole and ring radii are percentages of the pie radius, so a 100px radius gives a 50px hole
     * and a 55px ring by default.
     */
    private float holeRadiusPercent = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    private Typeface centerTextTypeface = Typeface.DEFAULT;
    private boolean drawEntryLabels = true;

    /**
     * Canvas angles run clockwise from three o'clock, so 270 starts the first slice at twelve
     * o'clock.
     */
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean highlightPerTapEnabled = true;
    /**
     * Holds slice indexes rather than entries; setData clears it because the indexes would point
     * into the old entry list.
     */
    private final List<Integer> highlighted = new ArrayList<Integer>();

    // Geometry of the last draw, used to find the slice under a touch.
    private float centerX, centerY, radius;

    // Touch state for taps, drag rotation and the spin that follows a fling.
    private float downX, downY, lastTouchAngle, angularVelocity;
    /**
     * Event time of the previous move, from which onTouchEvent derives angularVelocity in degrees
     * per second.
     */
    private long lastMoveTime;
    private boolean dragging;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        entryLabelPaint.setTextAlign(Paint.Align.CENTER);
        entryLabelPaint.setColor(Color.WHITE);
        entryLabelPaint.setTextSize(dp(13f));
        legendPaint.setColor(Color.BLACK);
        legendPaint.setTextSize(dp(11f));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(PieChartData data) {
        this.data = data;
        highlighted.clear();
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    // Grows the slices from nothing to their full angles.
    public void animateChart(int durationMillis, ChartEasing.EasingOption easing) {
        // Cancelling the previous animator stops two animations from writing phase at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The pie restarts from empty even if it was showing in full.
        phase = 0f;
        animator.start();
    }

    // Highlights the slices at these indexes (pulled out a little); null or empty clears the highlight.
    public void highlightValues(int[] sliceIndexes) {
        highlighted.clear();
        if (sliceIndexes != null) {
            for (int index : sliceIndexes) {
                // Indexes are not checked: duplicates are kept, and an index with no slice matches
                // nothing in onDraw.
                highlighted.add(index);
            }
        }
        invalidate();
    }

    // Values are written as a percentage of the total instead of as given.
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    // Extra space in dp around the chart.
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    // How much of its speed a flung chart keeps each frame (0 stops at once, just under 1 spins long).
    public void setDragDecelerationFrictionCoef(float coef) {
        // Clamped to the range 0 to 0.999, so 1.5 becomes 0.999; at 1 or more a fling would never
        // slow down.
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    // Radius of the hole in percent of the pie's radius.
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    // Radius of the translucent ring around the hole in percent of the pie's radius.
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    // The chart has no centre text of its own; these only record the choice.
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    // Angle in degrees where the first slice starts (0 = three o'clock, clockwise).
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    // When on, the chart can be turned by dragging.
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    // When on, tapping a slice highlights it (a second tap clears it).
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelPaint.setColor(color);
        invalidate();
    }

    // Size in dp.
    public void setEntryLabelTextSize(float size) {
        entryLabelPaint.setTextSize(dp(size));
        invalidate();
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelPaint.setTypeface(typeface);
        invalidate();
    }

    private List<PieEntry> entries() {
        // An empty list stands for no data, so callers can iterate without null checks and onDraw
        // stops early.
        if (data == null || data.getDataSet() == null) {
            return new ArrayList<PieEntry>();
        }
        return data.getDataSet().getEntries();
    }

    private float total() {
        float total = 0f;
        for (PieEntry entry : entries()) {
            // Values are summed as absolutes, so entries 30, -10 and 60 give a total of 100 and
            // slices of 108, 36 and 216 degrees.
            total += Math.abs(entry.getValue());
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        float total = total();
        // Nothing is drawn when there are no entries or every value is zero. A non-empty list also
        // means that data and its data set are not null below.
        if (entries.isEmpty() || total <= 0f) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();

        // Extra offsets are stored in dp and converted on each draw.
        float left = getPaddingLeft() + dp(extraLeft);
        float top = getPaddingTop() + dp(extraTop);
        float right = getWidth() - getPaddingRight() - dp(extraRight);
        float bottom = getHeight() - getPaddingBottom() - dp(extraBottom);
        if (legend.isEnabled()) {
            // The first pass only measures (draw is false), so the legend's height comes off the
            // bottom before the pie is sized.
            bottom -= drawLegend(canvas, dataSet, left, right, bottom, false);
        }
        float width = right - left;
        float height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }

        // The radius is reduced by this shift so that a highlighted slice, drawn that much larger,
        // still fits. In a 300x200 area the radius is 100px minus 6dp.
        float selectionShift = dp(6f);
        centerX = left + width / 2f;
        centerY = top + height / 2f;
        radius = Math.min(width, height) / 2f - selectionShift;
        if (radius <= 0) {
            return;
        }

        // Slices
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            // Each slice sweeps its share of 360 degrees times phase, so a value of 25 out of 100
            // at phase 0.5 sweeps 45 degrees.
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f * phase;
            float r = highlighted.contains(i) ? radius + selectionShift : radius;
            oval.set(centerX - r, centerY - r, centerX + r, centerY + r);
            slicePaint.setColor(dataSet.getColor(i));
            // With useCenter set to true, each arc is closed to the centre, giving a filled wedge.
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        // Translucent ring and hole
        float holeRadius = radius * holeRadiusPercent / 100f;
        if (drawHole) {
            float ringRadius = radius * transparentCircleRadiusPercent / 100f;
            // The ring is drawn first and the hole over it, leaving a translucent band between the
            // two radii. A ring no larger than the hole would be covered, so it is skipped.
            if (ringRadius > holeRadius) {
                holePaint.setColor(transparentCircleColor);
                // setColor also sets the alpha, so the ring alpha must be applied after it.
                holePaint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(centerX, centerY, ringRadius, holePaint);
            }
            holePaint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, holeRadius, holePaint);
        } else {
            // With no hole, text sits halfway between the centre and the edge.
            holeRadius = 0f;
        }

        // Values and entry labels in the middle of each slice
        boolean drawValues = data.isDrawValuesEnabled() && dataSet.isDrawValuesEnabled();
        if (drawValues || drawEntryLabels) {
            valuePaint.setColor(data.getValueTextColor());
            valuePaint.setTextSize(dp(data.getValueTextSize()));
            valuePaint.setTypeface(data.getValueTypeface());
            // Text sits midway across the coloured ring, so a radius of 100 and a hole of 50 put
            // it at 75.
            float textRadius = (radius + holeRadius) / 2f;
            // The angle is walked again from the start with the same sweeps, so each text lands in
            // the middle of its own slice.
            angle = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                PieEntry entry = entries.get(i);
                float sweep = Math.abs(entry.getValue()) / total * 360f * phase;
                double middle = Math.toRadians(angle + sweep / 2f);
                // With y growing downward, cos and sin follow the same clockwise angles as
                // drawArc, so 90 degrees points straight down.
                float x = centerX + (float) (textRadius * Math.cos(middle));
                float y = centerY + (float) (textRadius * Math.sin(middle));
                if (drawValues) {
                    // Percentages use the absolute value, while raw values keep their sign. A
                    // value of 25 out of a total of 200 shows as the formatted 12.5 followed by "
                    // %".
                    float value = usePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
                    String text = data.getValueFormatter().getFormattedValue(value) + (usePercentValues ? " %" : "");
                    canvas.drawText(text, x, y, valuePaint);
                    // When both are drawn, the label goes one value-text height below the value.
                    y += valuePaint.getTextSize();
                }
                if (drawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), x, y, entryLabelPaint);
                }
                angle += sweep;
            }
        }

        if (legend.isEnabled()) {
            // The second pass draws at the original bottom, into the space the first pass
            // reserved.
            drawLegend(canvas, dataSet, left, right,
                    getHeight() - getPaddingBottom() - dp(extraBottom), true);
        }
    }

    // Lays out (and, if draw is set, draws) the legend ending at bottom; returns its height.
    private float drawLegend(Canvas canvas, PieDataSet dataSet, float left, float right, float bottom, boolean draw) {
        List<PieEntry> entries = dataSet.getEntries();
        // Each legend item is a colour square the size of the text, a gap, the label and two more
        // gaps.
        float square = legendPaint.getTextSize();
        float gap = dp(4f);
        float lineHeight = square + gap;
        int lines = 1;
        float x = left;
        List<float[]> positions = new ArrayList<float[]>();
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel() != null ? entries.get(i).getLabel() : "";
            float itemWidth = square + gap + legendPaint.measureText(label) + 2 * gap;
            // Only an item that is not first on its line can wrap, so an over-wide item stays on a
            // line of its own. Without word wrap, all items share one line, and anything past
            // right is cut off by the clip below.
            if (legend.isWordWrapEnabled() && x > left && x + itemWidth > right) {
                lines++;
                x = left;
            }
            // Stores the item's x and line index, which the drawing loop turns into a y.
            positions.add(new float[]{x, lines - 1});
            x += itemWidth;
        }
        // Two lines of 11dp text with a 4dp gap take 30dp.
        float height = lines * lineHeight;
        if (draw) {
            float top = bottom - height;
            Paint.FontMetrics metrics = legendPaint.getFontMetrics();
            canvas.save();
            // Save and restore keep the clip from affecting later drawing on this canvas.
            canvas.clipRect(left, top, right, bottom);
            for (int i = 0; i < entries.size(); i++) {
                float itemX = positions.get(i)[0];
                float itemY = top + positions.get(i)[1] * lineHeight;
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawRect(itemX, itemY, itemX + square, itemY + square, slicePaint);
                String label = entries.get(i).getLabel() != null ? entries.get(i).getLabel() : "";
                // Centres the text vertically on the square using the font's ascent and descent.
                canvas.drawText(label, itemX + square + gap, itemY + square / 2f - (metrics.ascent + metrics.descent) / 2f, legendPaint);
            }
            canvas.restore();
        }
        return height;
    }

    private float touchAngle(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        // atan2 gives -180 to 180 degrees, and this maps the result to 0 up to 360, so -90
        // (straight up) becomes 270, matching the drawing angles.
        return (float) ((degrees % 360 + 360) % 360);
    }

    // Index of the slice under the point, or -1.
    private int sliceAt(float x, float y) {
        // Uses the centre and radius of the last draw. A point outside the unhighlighted radius or
        // inside the hole gives -1, even on the enlarged part of a highlighted slice.
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float total = total();
        if (distance > radius || distance < holeRadius || total <= 0f) {
            return -1;
        }
        // The angle is measured from the first slice's start: with rotation 270, a touch at 0
        // degrees gives 90, which falls inside a first slice of 108 degrees. Full sweeps are used,
        // ignoring phase.
        float angle = ((touchAngle(x, y) - rotationAngle) % 360 + 360) % 360;
        float start = 0f;
        List<PieEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getValue()) / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            // Friction is applied before each step: 600 degrees per second with 0.9 becomes 540,
            // and this frame turns the chart 9 degrees.
            angularVelocity *= dragDecelerationFrictionCoef;
            // Below 1 degree per second the spin stops and is not posted again.
            if (Math.abs(angularVelocity) < 1f) {
                angularVelocity = 0f;
                return;
            }
            // One sixtieth of the per-second speed is added on each frame.
            rotationAngle = (rotationAngle + angularVelocity / 60f) % 360;
            invalidate();
            // Reposts itself for the next animation frame until the speed drops below the cut-off
            // or the callback is removed.
            postOnAnimation(this);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            // With no data, touches are left to the default View handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling spin at once.
                removeCallbacks(spin);
                angularVelocity = 0f;
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = touchAngle(downX, downY);
                lastMoveTime = event.getEventTime();
                dragging = false;
                // Returning true for the down event lets this view receive the rest of the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within 8dp of the down point keeps the gesture a tap.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > dp(8f)) {
                    dragging = true;
                }
                // When rotation is disabled, a drag still stops the release from counting as a
                // tap.
                if (dragging && rotationEnabled) {
                    float angle = touchAngle(event.getX(), event.getY());
                    float delta = angle - lastTouchAngle;
                    // Wraps the change across 0/360, so moving from 350 to 10 degrees gives +20,
                    // not -340.
                    if (delta > 180) delta -= 360;
                    if (delta < -180) delta += 360;
                    // A floor of 1ms avoids dividing by zero for events with the same time; a
                    // 5-degree change over 10ms gives 500 degrees per second.
                    long elapsed = Math.max(1, event.getEventTime() - lastMoveTime);
                    angularVelocity = delta * 1000f / elapsed;
                    // Adding 360 before the remainder keeps the angle between 0 and 360.
                    rotationAngle = (rotationAngle + delta + 360) % 360;
                    lastTouchAngle = angle;
                    lastMoveTime = event.getEventTime();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (highlightPerTapEnabled) {
                        int index = sliceAt(event.getX(), event.getY());
                        // A tap on the highlighted slice clears it, a tap on another slice
                        // replaces the highlight, and a tap outside the pie clears everything; -1
                        // is never in the list.
                        boolean wasHighlighted = highlighted.contains(index);
                        highlighted.clear();
                        if (index >= 0 && !wasHighlighted) {
                            highlighted.add(index);
                        }
                        invalidate();
                    }
                    // Runs any click listener for a tap, even when highlighting is off.
                    performClick();
                } else if (rotationEnabled && angularVelocity != 0f) {
                    // The speed from the last move event starts the spin.
                    postOnAnimation(spin);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither highlights nor spins.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the runnable stops a spin that would otherwise keep reposting itself.
        removeCallbacks(spin);
        if (animator != null) {
            animator.cancel();
            // A phase of 1 shows the full pie if the view is drawn again.
            phase = 1f;
        }
        super.onDetachedFromWindow();
    }
}
