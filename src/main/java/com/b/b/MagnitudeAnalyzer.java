/*
 * Turns each sample's first three values into a Euclidean magnitude and reports statistics and
 * spectral features of batches of these magnitudes to a SampleListener. addSample pushes into an
 * ArrayRingBuffer built with 32 and 16; whenever it reports full, flush drains it, runs
 * SignalFeatures over the magnitudes and fills a SampleStats. Nothing is buffered until a listener
 * is set.
 */
package com.b.b;

import com.alvivel.analysis.buffer.ArrayRingBuffer;
import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.feature.SignalFeatures;

import java.util.List;

public class MagnitudeAnalyzer {

    private SampleListener listener;

    private ArrayRingBuffer<SensorData> buffer = new ArrayRingBuffer<>(32, 16);

    public void setListener( SampleListener listener ) {
        this.listener = listener;
    }

    public void addSample( SensorData sample ) {
        if ( listener == null ) {
            return;
        }

        buffer.push( sample );

        if ( buffer.isFull() ) {
            flush();
        }
    }

    private void flush() {
        List<SensorData> samples = buffer.drain();

        if ( samples.size() < 0 ) { return; }

        int i = 0;
        double[] values = new double[samples.size()];
        for ( SensorData metric : samples ) {
            values[i++] = magnitudeOf( metric );
        }

        SignalFeatures sa = new SignalFeatures( values );
        sa.compute();

        SampleStats stats = new SampleStats();
        // The batch takes the timestamp of its last drained sample.
        stats.setTimestamp( samples.get( samples.size() - 1 ).getTimestamp() );
        stats.setMean( sa.getMean() );
        stats.setMedian( sa.getMedian() );
        stats.setIqr( sa.getIqr() );
        stats.setSpectralEnergy( sa.getSpectralEnergy() );
        stats.setSpectralEntropy( sa.getSpectralEntropy() );

        // Spectrum entries 1 to 4 are stored; entry 0 is not.
        stats.setCoef1( sa.getSpectrum()[1] );
        stats.setCoef2( sa.getSpectrum()[2] );
        stats.setCoef3( sa.getSpectrum()[3] );
        stats.setCoef4( sa.getSpectrum()[4] );

        stats.setRange( sa.getRange() );
        stats.setStdDev( sa.getStdDev() );

        listener.onSampleStats( stats );
    }

    private double magnitudeOf( SensorData metric ) {
        double[] values = metric.getValues();
        // Samples with fewer than three values count as magnitude 0; values 3, 4, 12 give 13.
        if (values.length < 3) {
            return 0.0;
        }
        return Math.sqrt( values[0] * values[0] + values[1] * values[1] + values[2] * values[2] );
    }
}
