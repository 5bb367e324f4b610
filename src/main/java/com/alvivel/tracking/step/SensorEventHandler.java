/*
 * Contract for a per-sample step pipeline: samples and GPS fixes go in, steps leave through the
 * result callback, and listeners observe intermediate statistics and windows.
 */
package com.alvivel.tracking.step;

import com.b.b.WindowListener;
import com.alvivel.analysis.model.SensorData;
import com.b.c.b.GpsFix;
import com.b.c.c.a.SampleListener;

public interface SensorEventHandler {

    void onSample(SensorData sample);

    void setSampleStatsListener(com.b.b.SampleListener listener);

    void setWindowListener(WindowListener listener);

    void onGpsFix(GpsFix record);

    void setSampleListener(SampleListener listener);

    void setResultCallback(StepCallback callback);

    boolean isReady();

    void reset();

    double[][] getSmoothedTable();
}
