/*
 * Static element-wise helpers for double arrays. Methods named InPlace, blend, fill and clear
 * write into their first argument, while subtract returns a new array. Two-array operations first
 * pass through checkSameLength, which rejects null or unequal lengths with
 * IllegalArgumentException.
 */
package com.alvivel.analysis.math;

public class ArrayMath {
    public static double norm(double[] v) {
        double r = 0.0D;
        if (v == null) {
            // A null vector is treated as having norm 0 rather than being rejected.
            return r;
        } else {
            for (double aV : v) {
                r += Math.pow(aV, 2.0D);
            }
            return Math.sqrt(r);
        }
    }

    /**
     * add target element-wise to input, in place
     * @param input source input
     * @param target target input
     */
    public static void addInPlace(double[] input, double[] target) {
        checkSameLength(input, target);

        for (int i = 0; i < input.length; ++i) {
            input[i] += target[i];
        }
    }

    public static double[] subtract(double[] input, double[] target) {
        checkSameLength(input, target);

        double[] result = new double[input.length];
        for (int i = 0; i < input.length; ++i) {
            result[i] = input[i] - target[i];
        }
        return result;
    }

    private static void checkSameLength(double[] v1, double[] v2) {
        // Shared precondition for two-array operations: neither may be null and their lengths must
        // match.
        if (v1 == null || v2 == null) {
            throw new IllegalArgumentException("null input vector");
        }

        if (v1.length != v2.length) {
            throw new IllegalArgumentException("Matrix dimensions must agree.");
        }
    }

    public static void fill(double[] input, double value) {
        if (input == null) {
            throw new IllegalArgumentException("null input vector");
        }
        for (int i = 0; i < input.length; ++i) {
            input[i] = value;
        }
    }

    public static void clear(double[] input) {
        fill(input, 0);
    }

    public static void divideInPlace(double[] input, double value) {
        if (input == null) {
            throw new IllegalArgumentException("null input vector");
        }
        for (int i = 0; i < input.length; ++i) {
            // Division by 0 follows IEEE rules and gives infinities, or NaN for 0/0.
            input[i] /= value;
        }
    }

    /**
     * linear blend of two vectors, written back into v1
     * @param v1 first array
     * @param v2 second array
     * @param multiply weight of v2
     */
    public static void blend(double[] v1, double[] v2, double multiply) {
        checkSameLength(v1, v2);

        for (int i = 0; i < v1.length; ++i) {
            // Weights v2 by multiply and v1 by the rest. Example: v1 = 2, v2 = 6 and multiply 0.25
            // give 1.5 + 1.5 = 3.
            v1[i] = (1 - multiply) * v1[i] + multiply * v2[i];
        }
    }

    /**
     * 求两个数组对应元素之差的绝对值的最大值
     */
    public static double maxAbsDifference(double[] v1, double[] v2) {
        checkSameLength(v1, v2);
        // Starting at 0 is fine because absolute differences are never negative. Empty arrays
        // return 0.
        double max = 0;
        for (int i = 0; i < v1.length; ++i) {
            double dis = Math.abs(v1[i] - v2[i]);
            if (max < dis) {
                max = dis;
            }
        }

        return max;
    }
}
