/*
 * Smooths a stream of sensor samples. Each call to extract pushes the sample into a ring buffer of
 * the latest windowSize samples and summarizes that window. The summary averages the values
 * element by element once the window is full, and until then it returns the newest values. The
 * result always carries the timestamp of the newest sample.
 */
package com.alvivel.analysis.extract;

import com.alvivel.analysis.buffer.LinkedRingBuffer;
import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.math.ArrayMath;

import java.util.List;

/**
 * 滑动窗口平均器，根据最新的样本数据计算窗口内的平均值
 */
public class FeatureExtractor {
    private int windowSize;
    private LinkedRingBuffer<SensorData> window;

    public FeatureExtractor(int windowSize) {
        this.windowSize = windowSize;
        this.window = new LinkedRingBuffer<>(windowSize);

    }

    /**
     * @param data 样本数据
     * @return 一个平均值数据或者队尾(最新)的数据
     */
    public SensorData extract(SensorData data) {
        window.add(data);
        return summarize(window.toList());
    }

    /**
     * @param list 样本列表
     * @return 特征值
     */
    private SensorData summarize(List<SensorData> list) {
        // Cannot be hit from extract, because the sample is added before the list is built.
        if (list == null || list.isEmpty()) {
            return null;
        }

        // The sum has three components, so every sample's values array must have length 3, or
        // addInPlace throws IllegalArgumentException.
        double[] currentValue = new double[3];
        long tick = list.get(list.size() - 1).getTimestamp();
        // With windowSize 3, the first two calls return copies of the newest values, and from the
        // third call on the mean of the last three samples is returned.
        if (list.size() < windowSize) {
            // 不足以求平均值则取最新一组数据返回
            ArrayMath.addInPlace(currentValue, list.get(list.size() - 1).getValues());
        } else {
            // 将窗口的值相加，求平均
            for (SensorData s : list) {
                ArrayMath.addInPlace(currentValue, s.getValues());
            }
            ArrayMath.divideInPlace(currentValue, list.size());
        }

        return new SensorData(tick, currentValue);
    }
}
