/*
 * Four quarter-turn rotations, each holding its degree count; getRotateAngle turns a number read
 * from the wire back into a constant.
 */
package com.mivetec.omcs;

/**
 * A picture's rotation. value() is the degrees that Canvas.rotate takes; the wire carries the same
 * number.
 */
public enum RotateAngle {
    R0(0),
    R90(90),
    R180(180),
    R270(270);

    private int angle;

    RotateAngle(int angle) {
        this.angle = angle;
    }

    public int value() {
        return angle;
    }

    /**
     * Maps a wire value to its angle. Unknown values return null.
     */
    public static RotateAngle getRotateAngle(int angle) {
        // Checks each constant in turn, so 90 gives R90 and 45 matches none.
        for (RotateAngle r : RotateAngle.values()) {
            if (r.value() == angle) {
                return r;
            }
        }
        return null;
    }
}
