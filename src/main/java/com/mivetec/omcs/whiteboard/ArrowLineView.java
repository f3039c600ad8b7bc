/*
 * Draws a straight line between two points, with an optional triangular head at the end point or
 * at both ends, and loads its state from a binary buffer. Draw copies the element's paint and
 * strokes the segment through drawLine, which calls drawArrowHead once or twice according to
 * arrowStyle. Move shifts both points in place, and Resize replaces one endpoint chosen by a
 * ValueAction. deSerialize reads the fields in a fixed order, with the end point read before the
 * start point.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ArrowLineView extends BoardElement {

    public ArrowLineView() {

    }

    public ArrowLineView(Point pt1, Point pt2) {
        startPoint = pt1;
        endPoint = pt2;
    }

    public ArrowLineView(Point pt1, Point pt2, ArrowStyle style) {
        startPoint = pt1;
        endPoint = pt2;
        arrowStyle = style;
    }

    public Point startPoint;
    public Point endPoint;
    /**
     * None gives a plain segment, and this stays the value after the two-point constructor.
     */
    public ArrowStyle arrowStyle = ArrowStyle.None;

    /**
     * The element reports an empty rectangle as its bounds.
     */
    public Rect getBounds() {
        // 没有边框。
        return new Rect();
    }

    /**
     * Uses integer division, so the midpoint truncates: (0,0) and (5,3) give (2,1).
     */
    public Point getCenter() {
        return new Point((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
    }

    /**
     * Always returns false, so a point test never selects this element.
     */
    public boolean Contains(Point pt) {
        return false;
    }

    @Override
    public void Draw(Canvas canvas) {
        // Works on a copy so that the color set in drawLine does not change the element's own
        // paint.
        Paint paint = new Paint(this.paint);
        drawLine(canvas, paint, startPoint, endPoint, false);
    }

    private void drawLine(Canvas canvas, Paint paint, Point pt1, Point pt2, boolean drawOnMoving) {
        Path path = new Path();
        paint.setColor(lineColor);
        path.moveTo(pt1.x, pt1.y);
        path.lineTo(pt2.x, pt2.y);
        canvas.drawPath(path, paint);

        // Direction puts a head only at pt2, and Bidirection adds one at pt1 by swapping the ends.
        // Both use a fixed size of 5 and 5.
        if (arrowStyle == ArrowStyle.Direction) {
            drawArrowHead(canvas, paint, pt1.x, pt1.y, pt2.x, pt2.y, 5, 5);
        } else if (arrowStyle == ArrowStyle.Bidirection) {
            drawArrowHead(canvas, paint, pt1.x, pt1.y, pt2.x, pt2.y, 5, 5);
            drawArrowHead(canvas, paint, pt2.x, pt2.y, pt1.x, pt1.y, 5, 5);
        }
    }

    /**
     * 绘制箭头
     *
     * @param canvas
     * @param paint
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @param height 头部长度
     * @param bottom 底部宽度
     */
    private void drawArrowHead(Canvas canvas, Paint paint, float fromX, float fromY, float toX, float toY, int height, int bottom) {
        // A zero-length line makes length 0, and the head coordinates become NaN or infinite.
        float length = (float) Math.sqrt((toX - fromX)
                * (toX - fromX) + (toY - fromY)
                * (toY - fromY));// 获取线段距离

        // Signed differences give the line's direction, so the head points the right way in every
        // quadrant.
        float dx = toX - fromX;// 有正负，不要绝对值
        float dy = toY - fromY;// 有正负，不要绝对值
        // Steps back height units from the tip along the line. From (0,0) to (10,0) this gives
        // (5,0).
        float baseX = toX - height / length * dx;// 获取箭尾坐标
        float baseY = toY - height / length * dy;
        Path path = new Path();
        path.moveTo(toX, toY);// 此点为三角形的第一个顶点
        // Each base corner sits bottom units off the line along the perpendicular (dy, -dx). For
        // (0,0) to (10,0) the corners are (5,-5) and (5,5), so the base spans twice bottom.
        path.lineTo(baseX + bottom / length * dy, baseY - bottom / length
                * dx);// 此点为三角形的第二个顶点
        path.lineTo(baseX - bottom / length * dy, baseY + bottom / length
                * dx);// 此点为三角形的第三个顶点
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void Move(int deltX, int deltY) {
        // Offsets the Point objects in place, so any other holder of these same Points sees the
        // shift.
        startPoint.offset(deltX, deltY);
        endPoint.offset(deltX, deltY);
    }

    @Override
    public void Resize(ElementAction action, Point pt) {
        // The action must be a ValueAction or the cast throws ClassCastException. A value of 0
        // moves the start point and any other value moves the end point.
        ValueAction singlePointResizeAction = (ValueAction) action;

        // Stores the given Point itself, so later changes to pt also move this line.
        if (singlePointResizeAction.value == 0)
            startPoint = pt;
        else
            endPoint = pt;
    }

    public void deSerialize(ByteBuf buffer) throws Exception {
        int len = buffer.readInt();

        // A length of -1 marks an absent element and leaves every field as it was.
        if (len == -1)
            return;

        // The read order must match the writer byte for byte, because nothing in the stream labels
        // a field.
        locked = buffer.readBoolean();
        textColor = ShapeSerializer.readColor(buffer);
        text = SerializeUtils.readStrIntLen(buffer);
        endPoint = ShapeSerializer.readPoint(buffer);
        filledColor = ShapeSerializer.readColor(buffer);
        viewId = SerializeUtils.readStrIntLen(buffer);
        arrowStyle = ArrowStyle.getLineArrowStyle(buffer.readInt());
        lineColor = ShapeSerializer.readColor(buffer);
        this.setLineDash(buffer.readBoolean());
        lineWidth = buffer.readFloat();
        visible = buffer.readBoolean();
        startPoint = ShapeSerializer.readPoint(buffer);
        // Font data comes last and is parsed by a fresh FontStyle.
        extraInfo = new FontStyle();
        extraInfo.deSerialize(buffer);
    }
}
