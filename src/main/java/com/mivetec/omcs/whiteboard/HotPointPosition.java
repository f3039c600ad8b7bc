/*
 * Names the eight handle positions of a rectangle, the four corners and four edge midpoints, each
 * with an integer code; getRectHotPointPosition maps a code back to its constant and returns null
 * for an unknown code.
 */
package com.mivetec.omcs.whiteboard;

enum HotPointPosition {
    LeftTop(0),
    RightTop(1),
    LeftBot(2),
    RightBot(3),
    LeftMid(4),
    RightMid(5),
    TopMid(6),
    BotMid(7);

    private int type;

    private HotPointPosition(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public static HotPointPosition getRectHotPointPosition(int code) {
        for (HotPointPosition type : HotPointPosition.values()) {
            if (type.getType() == code) {
                return type;
            }
        }

        return null;
    }
}
