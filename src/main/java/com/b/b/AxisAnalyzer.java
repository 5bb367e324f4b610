/*
 * Groups three-axis sensor samples into windows and reports per-axis statistics for each window to
 * a WindowListener. addSample closes the current window when a sample comes more than 1000 ms
 * after the previous one, more than 1000 ms after the window's first sample, or fills the 20-slot
 * buffer. emitWindow builds per-axis arrays, computes median, mean, 95th percentile and standard
 * deviation, and drops windows under 15 samples. storeSample advances the shared buffer, firstTime
 * and lastTime, and reset clears them after each window. Samples are ignored until a listener is
 * set.
 */
package com.b.b;

import com.alvivel.analysis.buffer.LinkedRingBuffer;
import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.feature.SignalFeatures;

import java.util.List;

public class AxisAnalyzer {
    private WindowListener listener;
    /**
     * A full buffer of 20 samples closes the window in addSample.
     */
    private LinkedRingBuffer<SensorData> buffer = new LinkedRingBuffer<>(20);
    /**
     * Timestamps of the newest and oldest stored sample; 0 means the window is empty, so the gap
     * checks are skipped for its first sample.
     */
    private long lastTime;
    private long firstTime;

    public void setListener(WindowListener listener) {
        this.listener = listener;
    }

    public void addSample(SensorData sample) {
        if (listener == null) {
            return;
        }

        // Example: previous sample at 5000 and this one at 6200 is a 1200 ms gap, so the old
        // window is emitted first; emitWindow resets, so storeSample then makes this sample the
        // new window's firstTime.
        if (lastTime > 0 && sample.getTimestamp() - lastTime > 1000) {//距离上一个点超过1s
            emitWindow();
            storeSample(sample);
        } else if (firstTime > 0 && sample.getTimestamp() - firstTime > 1000) {//距离窗口开始超过1s
            emitWindow();
            storeSample(sample);
        } else {
            storeSample(sample);
            // Checked after storing so the sample that fills the buffer belongs to the window it
            // completes.
            if (buffer.isFull()) {
                emitWindow();
            }
        }
    }

    private void emitWindow() {
        // Short windows are discarded without notifying the listener, but state is still reset.
        if (buffer.getCount() < 15) {
            reset();
            return;
        }

        List<SensorData> samples = buffer.toList();
        double[][] values = new double[3][samples.size()];

        double linearSumX = 0, linearSumY = 0, linearSumZ = 0;

        int i = 0;
        for (SensorData metric : samples) {
            values[0][i] = metric.getValues()[0];
            values[1][i] = metric.getValues()[1];
            values[2][i] = metric.getValues()[2];
            // Values 3 to 5 are summed only when present; otherwise the sums stay 0 and the
            // magnitude is 0.
            if (metric.getValues().length >= 6) {
                linearSumX += metric.getValues()[3];
                linearSumY += metric.getValues()[4];
                linearSumZ += metric.getValues()[5];
            }
            i++;
        }

        SignalFeatures xa = new SignalFeatures(values[0]), ya = new SignalFeatures(values[1]), za = new SignalFeatures(values[2]);
        xa.compute();
        ya.compute();
        za.compute();

        WindowStats stats = new WindowStats();

        stats.setXMedian(xa.getMedian());
        stats.setXMean(xa.getMean());
        stats.setXQ95(xa.percentile(0.95));
        stats.setXStdDev(xa.getStdDev());

        stats.setYMedian(ya.getMedian());
        stats.setYMean(ya.getMean());
        stats.setYQ95(ya.percentile(0.95));
        stats.setYStdDev(ya.getStdDev());

        stats.setZMedian(za.getMedian());
        stats.setZMean(za.getMean());
        stats.setZQ95(za.percentile(0.95));
        stats.setZStdDev(za.getStdDev());

        // lastTime is read before reset, so the window carries its newest sample's time.
        stats.setTimestamp(lastTime);

        // Length of the vector of summed components, e.g. sums 3, 4 and 0 give 5.
        stats.setMagnitude(Math.sqrt(linearSumX * linearSumX + linearSumY * linearSumY + linearSumZ * linearSumZ));

        listener.onWindowStats(stats);
        reset();
    }

    private void storeSample(SensorData metric) {
        buffer.add(metric);
        lastTime = metric.getTimestamp();
        if (firstTime == 0) {
            firstTime = metric.getTimestamp();
        }
    }

    private void reset() {
        lastTime = 0;
        firstTime = 0;
        buffer.clear();
    }
}
