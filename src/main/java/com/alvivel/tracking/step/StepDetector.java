package com.alvivel.tracking.step;

import com.alvivel.analysis.event.MotionType;
import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import com.b.c.b.GpsFix;
import com.b.c.c.a.RecentValueFinder;

import java.util.Arrays;
import java.util.List;

/**
 * Finds one step in a window of magnitudes, classifies its direction and size, and keeps a
 * smoothed table of peak magnitudes for turn steps.
 */
class StepDetector {

    // the peak magnitude value for a step
    private static final double kPeakMagnitude = 1.6;

    // minimum peak magnitude value for a step
    private static final double kMinPeakMagnitude = 2.4;

    // bin edges of the peak amplitude, chosen by step type and time bias
    private static final double[] binsFirst = {3.1, 3.5, 3.9, 4.3};
    private static final double[] binsSecond = {4.3, 4.9, 5.5, 6.1};
    private static final double[] binsMid = {3.6, 4.0, 4.4, 4.8};
    private static final double[] binsLast = {4.8, 5.4, 6.0, 6.6};
    private static final double[] binsShort = {3.8, 4.2, 4.6};

    private static final double kMinTableSpeed = 3.0;
    private static final double kTopBinSpeed = 11.;

    // 3000.0 marks a cell that has not been filled yet
    private double[][] smoothedTable = {{3000.0, 3000.0, 3000.0}, {3000.0, 3000.0, 3000.0}};

    StepDetector() {

    }


    /**
     * Returns null unless the window starts at or below kPeakMagnitude and the second sample is at
     * or above it. sensorSegment needs a row for every index of magnitudes.
     */
    StepEstimate detectStep(double[][] sensorSegment,
                            double[] magnitudes,
                            double[] globalForwardDirection,
                            double[] gravity,
                            long timestamp,
                            List<GpsFix> gpsFixes) {
        //early termination
        if (magnitudes[0] > kPeakMagnitude || magnitudes[1] < kPeakMagnitude) {
            return null;
        }

        // slice the input data and index from the distributed window
        int stepEdge = magnitudes.length - 2; // the default right edge of step
        // The right edge is searched from index 49. Example: a falling crossing at i = 60 gives
        // stepLength 62, keeping indices 0..61. With no crossing, the step spans the whole window.
        final int searchMinBound = 49;

        // moving an aperture and find the segment
        // the left edge is determined by the input while the right edge is flexible
        for (int i = searchMinBound; i < magnitudes.length - 1; ++i) {
            if (magnitudes[i] > kPeakMagnitude &&
                    magnitudes[i + 1] < kPeakMagnitude) {
                stepEdge = i;
                break;
            }
        }

        // extend the index to the right side
        final int stepLength = stepEdge + 2;

        // slice the data set to input the next calculation
        final double[] stepMagnitudes = Arrays.copyOf(magnitudes, stepLength);

        final int numPeaks = 10;
        // Below, topIndices[0] is read as the largest magnitude and the last entry as the weakest
        // of the ten.
        final int[] topIndices = Vectors.topKIndices(stepMagnitudes, numPeaks);

        // All ten top samples must reach kMinPeakMagnitude, or no step is reported.
        if (stepMagnitudes[topIndices[numPeaks - 1]] < kMinPeakMagnitude) {
            return null;
        }

        // calculate the average of stepVector
        final double[] stepVector = averageSamples(sensorSegment, topIndices);

        // classify the steps
        final int stepType = classifyStep(stepVector, globalForwardDirection, gravity);

        // find the max magnitude
        final double peakMagnitude = stepMagnitudes[topIndices[0]];

        // Only turn steps feed the smoothed table.
        if (MotionType.isTurn(stepType)) {
            // update the smoothed table
            double speed = RecentValueFinder.findRecentSpeed(timestamp, gpsFixes);
            updateTable(globalForwardDirection, gravity, stepVector, speed, peakMagnitude);
        }

        // select the discrete bin under the computed time bias
        double timeBias = timeBias(timestamp, gpsFixes);
        // Step type 0 always gets phase 0, which OrientationPipeline does not report.
        int phase = binIndex(peakMagnitude, stepType, timeBias);
        return new StepEstimate(stepLength, stepType, phase, peakMagnitude);
    }


    /**
     * Skipped when speed is at most 3.0 or the step does not point clearly to one side.
     * Example: speed 7.5 selects bin 1.
     */
    private void updateTable(double[] globalForwardDirection, double[] gravity,
                             double[] stepVector, double speed, double peakMagnitude) {
        if (speed <= kMinTableSpeed) return;

        int bin = 0;
        if (speed > kTopBinSpeed)
            bin = 2;
        else if (speed > 6.0)
            bin = 1;

        // sideVector is perpendicular to gravity and forward; the sign of the step along it picks
        // the row.
        double[] sideVector = Vectors.cross(gravity, globalForwardDirection);
        double crossAngle = Vectors.cosineSimilarity(stepVector, sideVector);

        int direction;
        // Steps between the two limits are ignored.
        if (crossAngle > 0.354604887)
            direction = 0;
        else if (crossAngle < -0.3826834323)
            direction = 1;
        else
            return;

        // The first value fills the cell directly; later ones are blended 0.7/0.3. Example: cell
        // 4.0 and peak 5.0 give 4.3.
        if (smoothedTable[direction][bin] == 3000.0)
            smoothedTable[direction][bin] = peakMagnitude;
        else
            smoothedTable[direction][bin] = smoothedTable[direction][bin] * 0.7 + peakMagnitude * 0.3;
    }

    /**
     * timeBias above 10 selects the alternate edge set for types 1 and 2; any other type gives
     * phase 0.
     */
    private int binIndex(double magnitude, int stepType, double timeBias) {
        double[] bins;
        switch (stepType) {
            case 1:
                bins = timeBias > 10.0 ? binsFirst : binsMid;
                return Vectors.insertionIndex(bins, magnitude);
            case 2:
                bins = timeBias > 10.0 ? binsSecond : binsLast;
                return Vectors.insertionIndex(bins, magnitude);
            case 3:
                bins = binsShort;
                return Vectors.insertionIndex(bins, magnitude);
            default:
                return 0;
        }
    }

    // 1: along the forward direction, 2: against it, 3: sideways, 0: anything else
    private int classifyStep(double[] stepVector, double[] globalForwardDirection, double[] gravity) {
        double horizontalAngle = Vectors.cosineSimilarity(stepVector, globalForwardDirection);
        double verticalAngle = Vectors.cosineSimilarity(stepVector, gravity);

        // A large component along gravity makes the type 0, whatever the horizontal direction.
        if (!(verticalAngle > -0.3826834323 && verticalAngle < 0.354604887)) {
            return 0;
        }

        // Cosines in the gaps between the limits, such as 0.5, also give type 0.
        if (horizontalAngle >= 0.76604444) {
            return 1;
        } else if (horizontalAngle <= -0.76604444) {
            return 2;
        } else if (horizontalAngle > -0.3826834323 &&
                horizontalAngle < 0.354604887) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Mean of the feature rows at the five largest magnitudes; needs at least five indices and
     * three-value rows.
     */
    private double[] averageSamples(double[][] stepVectors, int[] topIndices) {
        double[] sum = new double[3];
        for (int i = 0; i < 5; ++i) {
            ArrayMath.addInPlace(sum, stepVectors[topIndices[i]]);
        }
        ArrayMath.divideInPlace(sum, 5.0);
        return sum;
    }

    private double timeBias(long sampleTimestamp, List<GpsFix> gpsFixes) {
        return 0;
    }

    /**
     * Returns the live array, so callers see later updates and can change it.
     */
    public double[][] getSmoothedTable() {
        return smoothedTable;
    }

}
