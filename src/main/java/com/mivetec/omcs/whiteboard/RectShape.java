/*
 * A rectangle shape that adds only constructors to RectangleShape.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Rect;

class RectShape extends RectangleShape {
    public RectShape() {

    }

    public RectShape(Rect rect) {
        super(rect, false);
    }

}
