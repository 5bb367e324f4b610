// Stand-in for Trinea's AutoScrollViewPager: a ViewPager that turns the page every interval.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page (back to the first after the last) every interval while started.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;

    private final Runnable scrollOnce = new Runnable() {
        @Override
        public void run() {
            // Touching the pager does not pause the scrolling here, whereas the library stops it
            // on touch by default.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Milliseconds between two moves. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** The first move comes one interval from now. */
    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    /** The first move comes after delayMs, the next ones every interval. */
    public void startAutoScroll(int delayMs) {
        handler.removeCallbacks(scrollOnce);
        handler.postDelayed(scrollOnce, delayMs);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollOnce);
    }
}
