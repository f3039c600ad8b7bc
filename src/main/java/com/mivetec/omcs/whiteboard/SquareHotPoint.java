/*
 * A RectangleShape that is a square of side edgeLen with leftTop as its top-left corner, passing
 * true to the RectangleShape constructor.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;

class SquareHotPoint extends RectangleShape {
    public SquareHotPoint() {

    }

    public SquareHotPoint(Point leftTop, int edgeLen) {
        super(new Rect(leftTop.x, leftTop.y,
                leftTop.x + edgeLen, leftTop.y + edgeLen),
                true
        );
    }
}
