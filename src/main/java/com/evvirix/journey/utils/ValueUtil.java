/*
 * Small string and GNSS helpers with no state.
 */
package com.evvirix.journey.utils;

public class ValueUtil {

    /**
     * True on phone chip platforms (Qualcomm, MediaTek, Exynos, Kirin/HiSilicon), whose GNSS
     * reports the satellites in use; the recorder then rates a fix by its satellite count.
     * Emulators and other hosts give false.
     */
    public static boolean isHardwareSupported(String hardware) {
        if (isBlank(hardware)) {
            return false;
        }
        // Case is ignored. "mt" and "hi" must start the name, while the others may appear
        // anywhere, e.g. "qcom" gives true.
        String h = hardware.toLowerCase();
        return h.contains("qcom") || h.startsWith("mt") || h.contains("exynos")
                || h.contains("kirin") || h.startsWith("hi");
    }

    public static boolean isBlank(String s) {
        // Text made only of whitespace also counts as blank.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        // Unlike isBlank, "  " counts as not empty.
        return s == null || s.length() == 0;
    }

    /**
     * Accuracy in metres rated from the satellites in use: below 4 there is no 3D fix (100 m);
     * from 4 on, 40 m divided by the count, but never below 3 m (8 satellites give 5 m).
     */
    public static float satelliteAccuracy(int satellites) {
        // Example: 3 satellites give 100; 20 give 40/20 = 2, which the floor raises to 3.
        if (satellites < 4) {
            return 100f;
        }
        return Math.max(3f, 40f / satellites);
    }
}
