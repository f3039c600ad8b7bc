/*
 * Builds the small square hit areas for handles: CreateHotPoint centres a 6x6 Rect on a point, so
 * (10,20) gives left 7, top 17, right 13, bottom 23.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 用于创建热点的工具类。
 */
class HotPointUtils {
    public final static int size = 6;
    public final static int halfSize = size / 2;

    public static Rect CreateHotPoint(Point pt) {
        return new Rect(pt.x - halfSize, pt.y - halfSize, pt.x - halfSize + size, pt.y - halfSize + size);
    }
}
