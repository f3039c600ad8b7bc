/*
 * Builds eight 6x6 handle areas on the corners and edge midpoints of a shape's boundary, and
 * computes the rectangle a shape gets when one handle is dragged to a point. The side or corner
 * opposite the dragged handle stays fixed. In square mode the boundary must be square and corner
 * drags go through RectangleFactory.CreateSquare. The boundary is set only in the constructor, so
 * every result is relative to the boundary given there.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

/**
 * 表示边界指示点的集合。
 */
class ResizeHandles {
    public Rect topLeft;
    public Rect topRight;
    public Rect bottomLeft;
    public Rect bottomRight;
    public Rect leftMid;
    public Rect rightMid;
    public Rect topMid;
    public Rect bottomMid;

    /**
     * When true, corner drags produce squares and the constructor rejects a non-square boundary.
     */
    private boolean square = false;

    private Rect boundary;

    /**
     * 初始化
     *
     * @param _square   是 否是正方形(圆形)，用于时，boundary不能不是正方形。
     */
    public ResizeHandles(Rect _boundary, boolean _square) throws Exception {
        this.square = _square;
        boundary = _boundary;

        if (square == true) //目标图形是正方形。
        {
            // Only width and height are compared: a 40x40 boundary passes and a 40x41 one throws.
            if (boundary.width() != boundary.height()) {
                throw new Exception("Target rectangle is not a square!");
            }
        }

        topLeft = HotPointUtils.CreateHotPoint(new Point(boundary.left, boundary.top));
        bottomLeft = HotPointUtils.CreateHotPoint(new Point(boundary.left, boundary.bottom));
        topRight = HotPointUtils.CreateHotPoint(new Point(boundary.right, boundary.top));
        bottomRight = HotPointUtils.CreateHotPoint(new Point(boundary.right, boundary.bottom));
        // Midpoints use integer halves: with left 0 and width 101, the top and bottom handles
        // centre at x 50.
        topMid = HotPointUtils.CreateHotPoint(new Point(boundary.left + boundary.width() / 2, boundary.top));
        bottomMid = HotPointUtils.CreateHotPoint(new Point(boundary.left + boundary.width() / 2, boundary.bottom));
        leftMid = HotPointUtils.CreateHotPoint(new Point(boundary.left, boundary.top + boundary.height() / 2));
        rightMid = HotPointUtils.CreateHotPoint(new Point(boundary.right, boundary.top + boundary.height() / 2));
    }

    /**
     * 获取指定热区改变后目标图形的大小。
     */
    public Rect GetRectangleResized(HotPointPosition hpType, Point endPt) {
        // Each corner case keeps the opposite corner and passes it with the dragged point to
        // RectangleFactory; dragging LeftTop keeps (right, bottom).
        if (hpType == HotPointPosition.LeftTop) {
            if (square == true) {
                ////圆形或者正方形
                return RectangleFactory.CreateSquare(new Point(boundary.right, boundary.bottom), endPt);
            } else {
                //保持底右侧不动，变化顶左侧。
                return RectangleFactory.CreateRectangle(endPt, new Point(boundary.right, boundary.bottom));
            }
        } else if (hpType == HotPointPosition.RightTop)//右上侧
        {
            if (square == true) {
                return RectangleFactory.CreateSquare(new Point(boundary.left, boundary.bottom), endPt);
            } else {
                //保持底左侧不动，变化顶右侧。
                return RectangleFactory.CreateRectangle(endPt, new Point(boundary.left, boundary.bottom));
            }
        } else if (hpType == HotPointPosition.LeftBot) {
            if (square == true) {
                return RectangleFactory.CreateSquare(new Point(boundary.right, boundary.top), endPt);
            } else {
                //保持顶右侧不动，变化底左侧。
                return RectangleFactory.CreateRectangle(endPt, new Point(boundary.right, boundary.top));
            }
        } else if (hpType == HotPointPosition.RightBot) {
            if (square == true) {
                return RectangleFactory.CreateSquare(new Point(boundary.left, boundary.top), endPt);
            } else {
                //保持顶左侧不动，变化底右侧。
                return RectangleFactory.CreateRectangle(endPt, new Point(boundary.left, boundary.top));
            }
        }
        //上中侧
        else if (hpType == HotPointPosition.TopMid) {
            if (square == true) {
                // When dragged past the bottom edge, the square flips below it, with a side equal
                // to the overshoot and centred on the horizontal midpoint. For a boundary of 0..40
                // and a drag to y 60, the side is 20 and the left edge is 20 - 10 = 10.
                if (endPt.y > boundary.bottom)//拖动位置比底线要低
                {
                    int deltH = endPt.y - boundary.bottom;
                    return ShapeSerializer.createRect(new Point(boundary.left + boundary.width() / 2 - deltH / 2, boundary.bottom), new Size(deltH, deltH));
                } else//拖动位置比底线要高
                {
                    int deltH = endPt.y - boundary.top;
                    return ShapeSerializer.createRect(new Point(boundary.left + deltH / 2, endPt.y), new Size(boundary.bottom - endPt.y, boundary.bottom - endPt.y));
                }
            } else {
                // Without square mode only the height changes and the bottom edge stays. For top
                // 10 and bottom 50, a drag to y 70 gives a rectangle from y 50 with height 20, and
                // a drag to y 0 gives one from y 0 with height 50.
                if (endPt.y > boundary.bottom) {
                    return ShapeSerializer.createRect(new Point(boundary.left, boundary.bottom), new Size(boundary.width(), endPt.y - boundary.bottom));
                } else {
                    return ShapeSerializer.createRect(new Point(boundary.left, endPt.y), new Size(boundary.width(), boundary.bottom - endPt.y));
                }
            }
        }
        //下中侧
        else if (hpType == HotPointPosition.BotMid) {
            if (square == true) {
                if (endPt.y > boundary.top)//拖动位置比顶线要低
                {
                    int deltH = endPt.y - boundary.bottom;
                    return ShapeSerializer.createRect(new Point(boundary.left - deltH / 2, boundary.top), new Size(endPt.y - boundary.top, endPt.y - boundary.top));
                } else//拖动位置比顶线要高
                {
                    // When dragged above the top edge, the square flips above it; its side is top
                    // minus the drag y, and it is centred on the horizontal midpoint.
                    int deltH = boundary.top - endPt.y;
                    return ShapeSerializer.createRect(new Point(boundary.left + boundary.width() / 2 - deltH / 2, endPt.y), new Size(deltH, deltH));
                }
            } else {
                // Only the height changes, with the top edge fixed; a drag above it flips the
                // rectangle to run from the drag y down to the top edge.
                if (endPt.y > boundary.top) {
                    return ShapeSerializer.createRect(new Point(boundary.left, boundary.top), new Size(boundary.width(), endPt.y - boundary.top));
                } else {
                    return ShapeSerializer.createRect(new Point(boundary.left, endPt.y), new Size(boundary.width(), boundary.top - endPt.y));
                }
            }
        }
        //左中侧
        else if (hpType == HotPointPosition.LeftMid) {
            if (square == true) {
                if (endPt.x < boundary.right)//拖动位置比右线要左
                {
                    int deltW = endPt.x - boundary.left;
                    return ShapeSerializer.createRect(new Point(endPt.x, boundary.top + deltW / 2), new Size(boundary.right - endPt.x, boundary.right - endPt.x));
                } else//拖动位置比右线要右
                {
                    // When dragged past the right edge, the square flips to the right of it,
                    // centred on the vertical midpoint, with a side equal to the overshoot.
                    int deltH = endPt.x - boundary.right;
                    return ShapeSerializer.createRect(new Point(boundary.right, boundary.top + boundary.height() / 2 - deltH / 2), new Size(deltH, deltH));
                }
            } else {
                // Only the width changes, with the right edge fixed; past it, the rectangle runs
                // from the right edge to the drag x. For left 10 and right 50, a drag to x 20
                // gives x 20 with width 30.
                if (endPt.x < boundary.right) {
                    return ShapeSerializer.createRect(new Point(endPt.x, boundary.top), new Size(boundary.right - endPt.x, boundary.height()));
                } else {
                    return ShapeSerializer.createRect(new Point(boundary.right, boundary.top), new Size(endPt.x - boundary.right, boundary.height()));
                }
            }
        }
        //右中侧
        else if (hpType == HotPointPosition.RightMid) {
            if (square == true) {
                if (endPt.x < boundary.left)//拖动位置比左线要左
                {
                    // When dragged left of the left edge, the square flips to the left; its side
                    // is left minus the drag x, and it is centred on the vertical midpoint.
                    int deltH = boundary.left - endPt.x;
                    return ShapeSerializer.createRect(new Point(endPt.x, boundary.top + boundary.height() / 2 - deltH / 2), new Size(deltH, deltH));
                } else//拖动位置比左线要右
                {
                    int deltW = endPt.x - boundary.right;
                    return ShapeSerializer.createRect(new Point(boundary.left, boundary.top - deltW / 2), new Size(endPt.x - boundary.left, endPt.x - boundary.left));
                }
            } else {
                // Only the width changes, with the left edge fixed; left of it, the rectangle runs
                // from the drag x to the left edge.
                if (endPt.x < boundary.left) {
                    return ShapeSerializer.createRect(new Point(endPt.x, boundary.top), new Size(boundary.left - endPt.x, boundary.height()));
                } else {
                    return ShapeSerializer.createRect(new Point(boundary.left, boundary.top), new Size(endPt.x - boundary.left, boundary.height()));
                }
            }
        } else {
            // Any other handle position, including null, gives an empty Rect.
            return new Rect();
        }
    }

}
