/*
 * Draws a triangle from a point array, filled first when a fill colour is set and then outlined.
 * Move offsets all three vertices, Resize swaps one vertex for a new point, and deSerialize reads
 * style fields, a point list, the lock flag and font info in a fixed order.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

class TriangleShape extends BoardElement {

    /**
     * Draw, Move and Resize use only the first three entries, so the array must hold at least
     * three.
     */
    private Point[] points;

    public Rect boundary;

    public Rect[] rects;

    public List<Point> getPoints() {
        // A fixed-size list view backed by the array: set changes the points, and add or remove
        // throws.
        return Arrays.asList(points);
    }

    public Point getCenter() {
        // Integer centre of boundary: for left 0 and width 11, x is 5.
        return new Point(this.boundary.left + this.boundary.width() / 2, this.boundary.top + this.boundary.height() / 2);
    }

    public TriangleShape() {

    }

    public TriangleShape(Point[] pts) {
        this.points = pts;
    }

    @Override
    public void Draw(Canvas canvas) {
        // A copy, so the style and colour changes below stay off the shared paint.
        Paint clone = new Paint(this.paint);
        Path path = new Path();
        path.moveTo(this.points[0].x, this.points[0].y);
        path.lineTo(this.points[1].x, this.points[1].y);
        path.lineTo(this.points[2].x, this.points[2].y);
        path.close();

        // -1 means no fill. The fill covers the same triangle, and the outline is drawn over it.
        if (this.filledColor != -1) {
            clone.setStyle(Paint.Style.FILL);
            clone.setColor(this.filledColor);
            canvas.drawPath(path, clone);
        }
        clone.setStyle(Paint.Style.STROKE);
        clone.setColor(this.lineColor);
        canvas.drawPath(path, clone);
    }


    @Override
    public void Move(int deltX, int deltY) {
        // The new array holds the same Point objects, which are offset in place; anything else
        // holding them sees the move.
        Point[] newAry = new Point[3];
        newAry[0] = this.points[0];
        newAry[1] = this.points[1];
        newAry[2] = this.points[2];
        newAry[0].offset(deltX, deltY);
        newAry[1].offset(deltX, deltY);
        newAry[2].offset(deltX, deltY);
        this.points = newAry;
    }

    @Override
    public void Resize(ElementAction action, Point pt) {
        ValueAction singlePointResizeAction = (ValueAction) action;
        Point[] newAry = new Point[3];
        newAry[0] = this.points[0];
        newAry[1] = this.points[1];
        newAry[2] = this.points[2];
        // The index selects vertex 0, 1 or 2. The action must be a ValueAction or the
        // cast throws.
        newAry[singlePointResizeAction.value] = pt;
        // An array read with more than three points is cut to its first three here.
        this.points = newAry;
    }

    public void deSerialize(ByteBuf buffer) throws Exception {
        int len = buffer.readInt();
        if (len == -1) return;
        this.visible = buffer.readBoolean();
        this.textColor = ShapeSerializer.readColor(buffer);
        this.labelText = SerializeUtils.readStrIntLen(buffer);
        this.filledColor = ShapeSerializer.readColor(buffer);
        this.viewId = SerializeUtils.readStrIntLen(buffer);
        this.lineColor = ShapeSerializer.readColor(buffer);
        setLineDash(buffer.readBoolean());
        this.lineWidth = buffer.readFloat();
        int count = buffer.readInt();
        // Fewer than three points, or a count above the bytes left, rejects the message before the
        // array is allocated.
        if (count < 3 || count > buffer.readableBytes()) {
            throw new Exception("Invalid point count of triangle: " + count);
        }
        this.points = new Point[count];
        for (int i = 0; i < count; i++) {
            this.points[i] = ShapeSerializer.readPoint(buffer);
        }

        locked = buffer.readBoolean();
        extraInfo = new FontStyle();
        extraInfo.deSerialize(buffer);
    }
}
