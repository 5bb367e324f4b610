/*
 * Builds the magnitude spectrum of a real series. It transforms a copy with RealFFT, then merges
 * each cosine/sine pair of the transform output into one magnitude.
 */
package com.alvivel.analysis.spectrum;

import com.alvivel.analysis.spectrum.transform.fft.RealFFT;

public class Spectrum {
    /**
     * 计算幅度谱
     * 将数据复制后进行实数傅里叶变换，再求各频率分量的幅值
     *
     * @param inData 输入数据数组
     * @return 幅度谱数组
     */
    public static double[] magnitudeSpectrum(double[] inData) {
        double[] fft_result = new double[inData.length];
        // Works on a copy because transform overwrites its argument.
        System.arraycopy(inData, 0, fft_result, 0, inData.length);
        //进行傅里叶变换
        RealFFT fft1 = new RealFFT(inData.length);
        fft1.transform(fft_result);
        //计算幅度谱
        final int mag_size = (fft_result.length + 2) / 2;
        double[] mag = new double[mag_size];
        // The DC term is copied with its sign, not taken as an absolute value.
        mag[0] = fft_result[0];
        if (fft_result.length % 2 == 0) {
            // For even lengths, the last output element fills the final slot on its own.
            mag[mag_size - 1] = fft_result[fft_result.length - 1];
        }
        int n = (fft_result.length + 1) / 2;
        for (int m = 1; m < n; m++) {
            // Component m is taken from output elements 2m - 1 and 2m. With 8 samples, m runs from
            // 1 to 3.
            double mm = fft_result[m * 2];
            double nn = fft_result[m * 2 - 1];
            mag[m] = Math.sqrt((mm * mm) + (nn * nn));
        }

        return mag;
    }
}
