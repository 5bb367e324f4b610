// Stand-in for Baidu Map SDK's MapView: a plain placeholder view holding a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A view that draws a plain placeholder instead of map tiles, holds its BaiduMap, shows the map's info window
 * as a child view and turns taps into marker clicks.
 */
public class MapView extends ViewGroup {
    private final BaiduMap map;
    private boolean zoomControlsShown = true;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.context = context.getApplicationContext();
        map = new BaiduMap(this);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** There are no zoom buttons to draw here; the choice is kept. */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    /** Nothing renders in the background here, so pausing and resuming have nothing to stop. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }

    void showInfoWindow(InfoWindow window) {
        removeAllViews();
        if (window != null) {
            addView(window.view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        InfoWindow window = map.infoWindow();
        if (window != null && getChildCount() > 0) {
            View child = getChildAt(0);
            Point p = map.getProjection().toScreenLocation(window.position);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int bottom = p.y + window.yOffset;
            child.layout(p.x - w / 2, bottom - h, p.x - w / 2 + w, bottom);
        }
        map.onFirstLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    map.onTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                return true;
            // Moves are taken but ignored, so dragging and pinching never pan or zoom this map as
            // they do the SDK's; only a tap within the touch slop reaches the map.
            default:
                return true;
        }
    }
}
