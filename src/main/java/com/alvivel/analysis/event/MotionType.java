/*
 * Motion kinds, each with a fixed integer code.
 */
package com.alvivel.analysis.event;

public enum MotionType {
    ACCELERATION(1),
    DECELERATION(2),
    TURN(3);

    private int code;

    MotionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Matches a raw integer code against TURN's code, 3, without building an enum value.
     */
    public static boolean isTurn(int code) {
        return code == TURN.getCode();
    }
}
