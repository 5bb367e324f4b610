/*
 * Receives each candidate forward vector along with its integer weight.
 */
package com.b.c.c.a;

interface ForwardCandidateListener {
    void onVector(double[] vector, int weight);
}
