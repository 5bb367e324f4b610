/*
 * Weights each character's value by its position, sums the results and compares the sum mod 11
 * with the 9th character.
 */
package com.zendatix.baic.utilities;

/**
 * Checks a vehicle identification number (the car's ID, ISO 3779 / GB 16735): 17 letters and digits
 * without I, O and Q, whose 9th character is the check digit of the others (0-9, or X for 10).
 */
public class IdCardValidator {

    /**
     * Position 9 has weight 0, so the check digit never adds to the sum.
     */
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    /** Values of the letters A to Z (I, O and Q are not allowed: 0). */
    private static final int[] LETTER_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 0, 7, 0, 9, 2, 3, 4, 5, 6, 7, 8, 9};

    public static boolean isValidVin(String vin) {
        if (vin == null || !vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = vin.charAt(i);
            // The pattern admits only uppercase A to Z here, so c - 'A' is a valid index; for
            // example 'S' is index 18, value 2.
            int value = Character.isDigit(c) ? c - '0' : LETTER_VALUES[c - 'A'];
            sum += value * WEIGHTS[i];
        }
        // A sum of 351 gives 351 % 11 = 10, so the 9th character must be X; a sum of 100 gives 1.
        int check = sum % 11;
        return vin.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }
}
