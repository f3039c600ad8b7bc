/*
 * Static integer geometry helpers for whiteboard shapes. They find the one-pixel neighbour in a
 * compass direction, classify a drag offset as a direction, and build ordered rectangles or
 * squares from two corners. They also compute the bounds of a point array, test three points for a
 * true triangle, and scale points, sizes and rectangles. Nothing is stored between calls, and each
 * method works only on its arguments.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import java.util.List;

class RectangleFactory {
    public static final float EPSILON = 0.00001f;

    /**
     * Screen y grows downward, so North subtracts 1 from y. Any other value, such as NotSet,
     * returns the same Point instance, not a copy.
     */
    public static Point GetAdjacentPoint(Point current, ResizeDirection direction) {
        switch (direction) {
            case North: {
                return new Point(current.x, current.y - 1);
            }
            case South: {
                return new Point(current.x, current.y + 1);
            }
            case East: {
                return new Point(current.x + 1, current.y);
            }
            case West: {
                return new Point(current.x - 1, current.y);
            }
            case NorthEast: {
                return new Point(current.x + 1, current.y - 1);
            }
            case NorthWest: {
                return new Point(current.x - 1, current.y - 1);
            }
            case SouthEast: {
                return new Point(current.x + 1, current.y + 1);
            }
            case SouthWest: {
                return new Point(current.x - 1, current.y + 1);
            }
            default: {
                return current;
            }
        }

    }

    /**
     * calculate the distance's square of two point.
     */
    public static int GetDistanceSquare(Point pt1, Point pt2) {
        int x = pt1.x - pt2.x;
        int y = pt1.y - pt2.y;
        return x * x + y * y;
    }

    /**
     * Diagonals are tested first, and every comparison is strict. An axis offset exactly equal to
     * tolerance fits no case. With tolerance 5: an offset of (10, -10) gives NorthEast, (3, -10)
     * gives North, and (5, -10) gives NotSet.
     */
    public static ResizeDirection GetDirectionBetween(Point origin, Point dest, int tolerance) {
        int x = dest.x - origin.x;
        int y = dest.y - origin.y;
        if (x > tolerance && y < -tolerance) {
            return ResizeDirection.NorthEast;
        }
        if (x > tolerance && y > tolerance) {
            return ResizeDirection.SouthEast;
        }
        if (x < -tolerance && y < -tolerance) {
            return ResizeDirection.NorthWest;
        }
        if (x < -tolerance && y > tolerance) {
            return ResizeDirection.SouthWest;
        }
        if (Math.abs(x) < tolerance && y < -tolerance) {
            return ResizeDirection.North;
        }
        if (Math.abs(x) < tolerance && y > tolerance) {
            return ResizeDirection.South;
        }
        if (x > tolerance && Math.abs(y) < tolerance) {
            return ResizeDirection.East;
        }
        if (x < -tolerance && Math.abs(y) < tolerance) {
            return ResizeDirection.West;
        }
        return ResizeDirection.NotSet;
    }

    /**
     * Inclusive range test with the endpoints in either order: (5, 10, 0) and (10, 10, 0) give
     * true, and (11, 10, 0) gives false.
     */
    public static boolean IsInRegion(float target, float endPoint1, float endPoint2) {
        if (target > endPoint1 && target > endPoint2) {
            return false;
        }

        return !(target < endPoint1 && target < endPoint2);

    }

    /**
     * Reads only the first three entries, so the list needs at least three. Repeated points fail
     * first. The <= in the triangle inequality also rejects collinear points: (0,0), (2,0), (4,0)
     * give lengths 2, 4 and 2, and 2 + 2 <= 4.
     */
    public static boolean IsTriangle(List<Point> ptList) {
        Point pt0 = ptList.get(0);
        Point pt1 = ptList.get(1);
        Point pt2 = ptList.get(2);

        if (pt0.equals(pt1) || pt0.equals(pt2) || pt1.equals(pt2)) {
            return false;
        }

        float length_01 = (float) Math.sqrt(
                (pt0.x - pt1.x) * (pt0.x - pt1.x)
                        + (pt0.y - pt1.y) * (pt0.y - pt1.y));
        float length_02 = (float) Math.sqrt(
                (pt0.x - pt2.x) * (pt0.x - pt2.x)
                        + (pt0.y - pt2.y) * (pt0.y - pt2.y));

        float length_12 = (float) Math.sqrt(
                (pt2.x - pt1.x) * (pt2.x - pt1.x)
                        + (pt2.y - pt1.y) * (pt2.y - pt1.y));

        boolean result0 = (length_01 + length_02 <= length_12);
        boolean result1 = (length_01 + length_12 <= length_02);
        boolean result2 = (length_02 + length_12 <= length_01);

        return !(result0 || result1 || result2);

    }

    /**
     * Euclidean distance as a float: (0,0) to (3,4) gives 5.
     */
    public static float ComputeLineLength(Point pt1, Point pt2) {
        return (float) Math.sqrt((pt2.x - pt1.x) * (pt2.x - pt1.x)
                + (pt2.y - pt1.y) * (pt2.y - pt1.y));
    }

    /**
     * create a rectangle from two diagonal nodes.
     * @param pt1 one diagonal node.
     * @param pt2 another diagonal node.
     * @return the new Rectangle.
     */
    public static Rect CreateRectangle(Point pt1, Point pt2) {
        int smallX, bigX, smallY, bigY;
        if (pt2.x < pt1.x) {
            smallX = pt2.x;
            bigX = pt1.x;
        } else {
            smallX = pt1.x;
            bigX = pt2.x;
        }

        if (pt2.y < pt1.y) {
            smallY = pt2.y;
            bigY = pt1.y;
        } else {
            smallY = pt1.y;
            bigY = pt2.y;
        }
        // The coordinates are ordered so that left <= right and top <= bottom: (10,5) and (2,8)
        // give Rect(2,5,10,8).
        return new Rect(smallX, smallY, bigX, bigY);

    }

    /**
     * Builds a square anchored at fixedPt whose side is the shorter of the drag's width and
     * height, extending toward pt2. With fixedPt (10,10) and pt2 (2,25), width is 8 and height 15,
     * so the side is 8; the signs are -1 and 1, the far corner is (2,18), and the result is
     * Rect(2,10,10,18).
     */
    public static Rect CreateSquare(Point fixedPt, Point pt2) {
        int smallX, bigX, smallY, bigY;
        if (pt2.x < fixedPt.x) {
            smallX = pt2.x;
            bigX = fixedPt.x;
        } else {
            smallX = fixedPt.x;
            bigX = pt2.x;
        }

        if (pt2.y < fixedPt.y) {
            smallY = pt2.y;
            bigY = fixedPt.y;
        } else {
            smallY = fixedPt.y;
            bigY = pt2.y;
        }
        int width = bigX - smallX;
        int height = bigY - smallY;
        width = width > height ? height : width;

        // When pt2 shares a coordinate with fixedPt the sign is -1, but the side is then 0, so the
        // sign has no effect.
        int xCoef = pt2.x > fixedPt.x ? 1 : -1;
        int yCoef = pt2.y > fixedPt.y ? 1 : -1;

        return RectangleFactory.CreateRectangle(fixedPt,
                new Point(fixedPt.x + xCoef * width, fixedPt.y + yCoef * width));

    }

    /**
     * points[0] seeds the extremes, so an empty array throws. A single point gives an empty Rect
     * at that point.
     */
    public static Rect ComputeBounds(Point[] points) {
        int minX = points[0].x;
        int minY = points[0].y;
        int maxX = points[0].x;
        int maxY = points[0].y;
        for (Point pt : points) {
            if (pt.x < minX) minX = pt.x;
            if (pt.x > maxX) maxX = pt.x;
            if (pt.y < minY) minY = pt.y;
            if (pt.y > maxY) maxY = pt.y;
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    /**
     * The int casts truncate toward zero: (3,-3) scaled by 0.5 gives (1,-1).
     */
    public static Point MultiplePoint(Point origin, float coef) {
        return new Point((int) (origin.x * coef), (int) (origin.y * coef));
    }

    public static Size MultipleSize(Size origin, float coef) {
        return new Size((int) (origin.getWidth() * coef), (int) (origin.getHeight() * coef));
    }

    /**
     * scale a rectangle's position and size by a coefficient.
     */
    public static Rect MultipleRectangle(Rect origin, float coef) {
        Size size = RectangleFactory.MultipleSize(new Size(origin.right - origin.left, origin.bottom - origin.top), coef);
        Point point = RectangleFactory.MultiplePoint(new Point(origin.left, origin.top), coef);
        // The size and the corner are scaled and truncated separately. Rect(1,1,4,4) scaled by 0.5
        // gives a size of 1 and a corner of (0,0), so Rect(0,0,1,1), not the right edge of 2 that
        // scaling 4 directly would give.
        return new Rect(point.x, point.y, point.x + size.getWidth(), point.y + size.getHeight());
    }
}
