/*
 * Draws in layers in onDraw: the ring web, the spokes, the titles, then the data polygon, filled
 * and then outlined. The spoke count comes from the titles if they are set, otherwise from the
 * data, and every point comes from x and y using startAngle. Each setter stores its value and
 * calls invalidate, so they can be called in any order.
 */
package com.zendatix.baic.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar (spider) chart drawn by hand: a web of five rings and one spoke per title, the titles at the
 * spoke ends, and the data as a filled polygon, value i on spoke i, scaled so that the maximum value
 * reaches the outer ring. The rotation is the angle of the first spoke in degrees (0 points right,
 * -90 up); the chart turns, its titles stay upright.
 */
public class RadarView extends View {

    /**
     * Number of concentric rings; ring k sits at k fifths of the radius.
     */
    private static final int RINGS = 5;

    private float[] data;
    private String[] titles;
    /**
     * The default scale, at which a value of 100 reaches the outer ring.
     */
    private float maxValue = 100;
    private float startAngle = 0;

    private final Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(density);
        mainPaint.setColor(Color.GRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        valuePaint.setColor(Color.BLUE);
    }

    public void setData(float[] data) {
        this.data = data;
        invalidate();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMainPaintColor(int color) {
        mainPaint.setColor(color);
        invalidate();
    }

    public void setTextPaintColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setValuePaintColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    /**
     * Overrides View.setRotation so the view itself does not rotate; only the spoke angles shift,
     * and the text stays level.
     */
    @Override
    public void setRotation(float rotation) {
        startAngle = rotation;
        invalidate();
    }

    /**
     * Titles win when both are set, so data longer than the titles is cut off, and missing data
     * entries count as 0.
     */
    private int count() {
        if (titles != null) {
            return titles.length;
        }
        return data == null ? 0 : data.length;
    }

    /**
     * Spoke i points at startAngle + 360·i/n degrees. Screen y grows downward, so angles turn
     * clockwise. With n = 5 and a rotation of -90, the spokes sit at -90, -18, 54, 126 and 198
     * degrees.
     */
    private float x(float cx, int i, int n, float r) {
        return cx + r * (float) Math.cos(Math.toRadians(startAngle + 360.0 * i / n));
    }

    private float y(float cy, int i, int n, float r) {
        return cy + r * (float) Math.sin(Math.toRadians(startAngle + 360.0 * i / n));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        // Fewer than three spokes cannot form a polygon, so nothing is drawn.
        if (n < 3) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // room for the titles around the web
        float radius = Math.min(cx, cy) - textPaint.getTextSize() * 2.5f;
        // For example, a 600×400 px view at density 2 has 24 px text and a radius of 200 − 60 =
        // 140. A view too small for the labels draws nothing.
        if (radius <= 0) {
            return;
        }

        for (int ring = 1; ring <= RINGS; ring++) {
            float r = radius * ring / RINGS;
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                if (i == 0) {
                    path.moveTo(x(cx, i, n, r), y(cy, i, n, r));
                } else {
                    path.lineTo(x(cx, i, n, r), y(cy, i, n, r));
                }
            }
            path.close();
            canvas.drawPath(path, mainPaint);
        }
        for (int i = 0; i < n; i++) {
            canvas.drawLine(cx, cy, x(cx, i, n, radius), y(cy, i, n, radius), mainPaint);
        }

        if (titles != null) {
            // Titles sit 1.2 text heights beyond the outer ring; adding a third of the text size
            // to y roughly centres the text on that point.
            float r = radius + textPaint.getTextSize() * 1.2f;
            for (int i = 0; i < n; i++) {
                canvas.drawText(titles[i], x(cx, i, n, r), y(cy, i, n, r) + textPaint.getTextSize() / 3, textPaint);
            }
        }

        // A maxValue of 0 or less would break the scaling below, so the polygon is skipped.
        if (data != null && maxValue > 0) {
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                // Values are clamped to 0..maxValue. With a radius of 140 and a max of 100, a
                // value of 50 lands at 70 px, and 130 lands on the outer ring.
                float value = i < data.length ? Math.max(0, Math.min(data[i], maxValue)) : 0;
                float r = radius * value / maxValue;
                if (i == 0) {
                    path.moveTo(x(cx, i, n, r), y(cy, i, n, r));
                } else {
                    path.lineTo(x(cx, i, n, r), y(cy, i, n, r));
                }
            }
            path.close();
            valuePaint.setStyle(Paint.Style.FILL);
            // The paint's alpha is changed for the fill and reset to 255 for the outline, so any
            // alpha in a colour given by setValuePaintColor is overridden on each draw.
            valuePaint.setAlpha(150);
            canvas.drawPath(path, valuePaint);
            valuePaint.setStyle(Paint.Style.STROKE);
            valuePaint.setAlpha(255);
            valuePaint.setStrokeWidth(mainPaint.getStrokeWidth() * 2);
            canvas.drawPath(path, valuePaint);
        }
    }
}
