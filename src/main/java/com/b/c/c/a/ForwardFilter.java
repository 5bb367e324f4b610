package com.b.c.c.a;

import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import com.alvivel.tracking.step.AveragingGravityFilter;
import com.alvivel.tracking.step.VectorListener;
import java.util.Arrays;

/**
 * Estimates gravity as its base class does, publishes changed estimates and requests a reset of
 * the forward vector when the averaged vector moves far from the estimate.
 */
class ForwardFilter extends AveragingGravityFilter {

    private ResetListener resetListener;

    public ForwardFilter() {

    }

    public ForwardFilter(VectorListener gravityListener, ResetListener resetListener) {
        setGravityListener(gravityListener);
        setResetListener(resetListener);
    }

    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    protected void updateGravity() {
        // The copy is taken before blend changes the estimate, so isChanged compares against the
        // prior value.
        double[] oldEstimate =null;
        if (gravityEstimate != null) {
            oldEstimate = Arrays.copyOf(gravityEstimate,3);
        }
        // A recent mean close to the average (cosine above 0.5) replaces the estimate outright.
        // Otherwise the average is used only once progress is negative.
        if (recentMean != null && Vectors.cosineSimilarity(recentMean, gravityAverage) > 0.5) {
            gravityEstimate = Arrays.copyOf(recentMean,3);
        } else if (progress < 0) {
            if (gravityEstimate == null) {
                gravityEstimate = Arrays.copyOf(gravityAverage, 3);
            } else if (Vectors.cosineSimilarity(gravityEstimate, gravityAverage) > 0.643) {
                // A nearby average is blended in with weight 0.006. A far one is blended with
                // weight 0.600 and triggers a reset.
                ArrayMath.blend(gravityEstimate, gravityAverage, 0.006);
            } else {
                ArrayMath.blend(gravityEstimate, gravityAverage, 0.600);
                resetListener.onReset();
            }
        }
        if (isChanged(oldEstimate, gravityEstimate)) {
            gravityListener.accept(gravityEstimate);
        }
    }

    /**
     * Publishes the first estimate, and afterwards only moves with cosine below 0.643, so small
     * drift is not published.
     */
    private boolean isChanged(double[] oldEstimate, double[] gravityEstimate) {
        if (gravityEstimate == null) {
            return false;
        }
        if (oldEstimate == null && gravityEstimate != null) {
            return true;
        }
        return Vectors.cosineSimilarity(oldEstimate,gravityEstimate)<0.643;
    }

}
