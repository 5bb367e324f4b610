/*
 * Static vector helpers: the 3-D cross product, cosine similarity, the indices of the k largest
 * values, and a search for the insertion point in a sorted array. topKIndices keeps a descending
 * list of up to k candidates and shifts it through insertSorted when a larger value arrives.
 */
package com.alvivel.analysis.math;

public class Vectors {
    public static double[] cross(double[] u, double[] v) {
        // Reads only indices 0 to 2 of each argument.
        return new double[]{
                u[1] * v[2] - u[2] * v[1],
                u[2] * v[0] - u[0] * v[2],
                u[0] * v[1] - u[1] * v[0]
        };
    }

    public static double cosineSimilarity(double[] a, double[] b) {
        if (a == null || b == null) {
            throw new IllegalArgumentException("null vector input");
        }

        if (a.length != b.length) {
            throw new IllegalArgumentException("unmatched vector norm");
        }

        double ret = 0.0D;
        double a2 = 0.0D, b2 = 0.0D;
        for (int i = 0; i < a.length; ++i) {
            ret += a[i] * b[i];
            a2 += a[i] * a[i];
            b2 += b[i] * b[i];
        }

        // A zero vector gives 0/0, which is NaN.
        return ret / Math.sqrt(a2) / Math.sqrt(b2);
    }

    /**
     * 获取数组中的topK个值的索引
     * 按照从大到小排列
     * @param input 原数组
     * @param k 前k个
     * @return 索引数组
     */
    public static int[] topKIndices(double[] input, int k) {
        if (input == null || input.length < k) {
            throw new IllegalArgumentException("null input data");
        }
        double[] maxK = new double[k];
        int[] resK = new int[k];
        for (int i = 0; i < resK.length; ++i) {
            resK[i] = -1;
        }

        // Each value lands in the first slot it beats, or in the first empty slot. Example: [5, 9,
        // 7] with k = 2 gives [1, 2].
        for (int i = 0; i < input.length; ++i) {
            for (int j = 0; j < resK.length; ++j) {
                if (resK[j] == -1) {
                    maxK[j] = input[i];
                    resK[j] = i;
                    break;
                } else if (maxK[j] < input[i]) {
                    insertSorted(maxK, resK, j, input[i], i);
                    break;
                }
            }
        }

        return resK;
    }

    private static void insertSorted(double[] maxK, int[] resK, int j, double v, int index) {
        // Shifts entries from j onward down by one, dropping the smallest candidate off the end.
        for (int p = maxK.length - 1; p > j; --p) {
            maxK[p] = maxK[p - 1];
            resK[p] = resK[p - 1];
        }

        maxK[j] = v;
        resK[j] = index;
    }

    /**
     * 在已排序数组中查找新值应插入的位置，使数组维持排序
     * @param origin 原有已排序数组
     * @param value 待插入的新值
     * @return 待插入的索引
     */
    public static int insertionIndex(double[] origin, double value) {
        // Scans from the end and returns the position after the last element that is strictly
        // smaller, so the value goes before any equal ones. Example: [1, 3, 3, 5] with 3 gives 1,
        // and an empty array gives 0.
        for (int i = origin.length - 1; i >= 0; --i) {
            if (value > origin[i]) {
                return i + 1;
            }
        }
        return 0;
    }
}
