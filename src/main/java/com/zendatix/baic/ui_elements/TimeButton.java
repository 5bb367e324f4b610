/*
 * The wrapped click listener runs the screen's own listener and then calls start, which sets the
 * end time and runs tick. tick reschedules itself on the handler until the end time passes. endsAt
 * holds the state and is 0 when idle. The static map carries a running end time from onDestroy to
 * the next onCreate of the same screen class, so the screen must call both.
 */
package com.zendatix.baic.ui_elements;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A send-code button: a click runs the screen's listener and starts a countdown, during which the
 * button is disabled and reads "N" + textAfter; then it reads textBefore again. A countdown still
 * running when its screen closes goes on when that screen is created again and calls onCreate.
 */
public class TimeButton extends Button {

    /** Countdowns left running by closed screens, by screen class. */
    private static final java.util.Map<String, Long> runningUntil = new java.util.HashMap<String, Long>();

    private String textAfter = "";
    private String textBefore = "";
    /**
     * Countdown length in milliseconds, 60 seconds by default; setLenght changes it for later
     * clicks only.
     */
    private long length = 60 * 1000;
    private long endsAt;
    private OnClickListener clickListener;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime is not affected by changes to the wall clock.
            long left = endsAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                endsAt = 0;
                setEnabled(true);
                setText(textBefore);
                return;
            }
            setEnabled(false);
            // Counts round up: with 1500 ms left the button shows 2. After a 1000 ms delay, 500 ms
            // are left and it shows 1, and the final 500 ms delay ends the countdown.
            setText(((left + 999) / 1000) + textAfter);
            handler.postDelayed(this, Math.min(1000, left));
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        // A running countdown keeps its text; the new label appears when the countdown ends.
        if (endsAt == 0) setText(textBefore);
        return this;
    }

    public TimeButton setLenght(long length) {
        this.length = length;
        return this;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(v);
                start(SystemClock.elapsedRealtime() + length);
            }
        });
    }

    private void start(long until) {
        endsAt = until;
        // Any pending tick is removed first, so two countdowns never tick at once.
        handler.removeCallbacks(tick);
        tick.run();
    }

    /** Resumes a countdown that its previous screen left running. */
    public void onCreate(Bundle savedInstanceState) {
        // The map is keyed by the screen's class name, so two TimeButtons on one screen share a
        // single entry. remove makes sure a stored end time is used only once.
        Long until = runningUntil.remove(getContext().getClass().getName());
        if (until != null && until > SystemClock.elapsedRealtime()) start(until);
    }

    public void onDestroy() {
        // endsAt is stored even when idle (0); onCreate then ignores it because it is not in the
        // future.
        runningUntil.put(getContext().getClass().getName(), endsAt);
        handler.removeCallbacks(tick);
    }
}
