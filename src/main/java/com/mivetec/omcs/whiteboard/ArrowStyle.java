/*
 * Arrow styles None, Direction and Bidirection with integer codes 0, 1 and 2.
 */
package com.mivetec.omcs.whiteboard;

enum ArrowStyle {
    None(0),
    Direction(1),
    Bidirection(2);

    private int type;

    ArrowStyle(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Any code other than 0, 1 or 2 returns null.
     */
    public static ArrowStyle getLineArrowStyle(int type) {
        for (ArrowStyle l : ArrowStyle.values()) {
            if (l.getType() == type) {
                return l;
            }
        }
        return null;
    }
}
