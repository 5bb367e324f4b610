/*
 * The constructor inserts the header at index 0, so the layout's own content becomes child 1.
 * onInterceptTouchEvent records where a gesture starts and claims it once it becomes a downward
 * drag with the content at its top. onTouchEvent then grows the header by half the finger travel
 * and decides on release whether to refresh. The refreshing flag blocks new pulls until onComplete
 * clears it.
 */
package com.zendatix.baic.ui_elements.pullrefleshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container: a header above its content. Pulling the content down from its top far
 * enough and letting go calls the OnRefreshListener; onComplete ends the refresh and the header then
 * shows the time it was given whenever the list is pulled again.
 */
public class PullRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    /** How far the header must be pulled out before letting go refreshes. */
    private final int threshold;
    private OnRefreshListener listener;
    private String lastTime;
    private float startY;
    private boolean refreshing;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels, which is also the header height while refreshing; at density 2 that is
        // 120 px.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends the refresh; the time is shown in the header from now on. */
    public void onComplete(String time) {
        lastTime = time;
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Kept for onTouchEvent, which measures the pull from this point when it takes over
            // mid-gesture.
            startY = event.getY();
        }
        // Takes over a downward drag only while the content is scrolled to its top.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Half the finger travel gives the pull some resistance. At density 2, a 300 px drag gives
        // 150, which is past the 120 threshold, so the header shows the release label.
        int pulled = (int) (event.getY() - startY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                // Claiming the down event keeps later moves coming here when a touch starts on the
                // layout itself.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    showHeader(pulled >= threshold ? "松开刷新" : "下拉刷新", pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The header is held at the threshold height during the refresh and hidden only by
                // onComplete.
                if (!refreshing && pulled >= threshold) {
                    refreshing = true;
                    showHeader("正在刷新...", threshold);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    return true;
                }
                // falls through: too short a pull springs back
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    header.setVisibility(GONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showHeader(String state, int height) {
        // Dragging upward gives a zero or negative height, which hides the header.
        if (height <= 0) {
            header.setVisibility(GONE);
            return;
        }
        // lastTime is null until the first onComplete, so the first pull shows only the state
        // line.
        header.setText(lastTime == null ? state : state + "\n上次刷新：" + lastTime);
        header.getLayoutParams().height = height;
        header.setVisibility(VISIBLE);
        header.requestLayout();
    }
}
