/*
 * Draws a rounded bar inside its padding: first the full grey track, then the coloured fill over
 * the same rectangle, cut short at the percent.
 */
package com.zendatix.baic.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zendatix.baic.R;

/**
 * A score bar: a grey track filled from the left to the given percent with a red-yellow-green gradient.
 */
public class GradientProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int percent;

    public GradientProgressBar(Context context) {
        this(context, null);
    }

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE0E0E0);
    }

    /** 0 to 100. */
    public void setPercent(int percent) {
        // invalidate schedules onDraw, so the new fill width appears on the next frame.
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Half the inner height gives fully round ends.
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The gradient spans the whole track, not just the fill, so a partial fill shows only the
        // start of it. At 50 the bar runs from red to yellow, and green appears only near 100.
        fillPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, new int[]{
                getResources().getColor(R.color.journey_red), getResources().getColor(R.color.journey_yellow),
                getResources().getColor(R.color.journey_green)}, null, Shader.TileMode.CLAMP));
        // Reuses rect after the track is drawn. For example, an inner width of 300 px at 40
        // percent ends the fill 120 px from the left padding.
        rect.right = rect.left + width * percent / 100f;
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }
}
