/*
 * Draws a connector between two points as three straight segments that bend at the midpoint,
 * either horizontally or vertically. Move shifts both ends, Resize replaces one end, and
 * deSerialize fills the endpoints, style and font info from a buffer in a fixed field order.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ElbowView extends BoardElement {
    public Point startPoint;
    public Point endPoint;

    /**
     * Horizontal unless set or read otherwise. Any value other than Vertical, including null, is
     * drawn with the horizontal bend.
     */
    public ElbowType elbowType = ElbowType.Horizontal;
    public ArrowStyle arrowStyle = ArrowStyle.None;

    public ElbowView() {

    }

    public ElbowView(Point pt1, Point pt2) {
        startPoint  = pt1;
        endPoint  = pt2;
    }



    @Override
    public void Draw(Canvas canvas) {
        // Nothing is drawn until both ends exist, so the no-argument constructor alone draws
        // nothing.
        if (startPoint == null || endPoint == null) {
            return;
        }
        // A horizontal elbow bends at the x-midpoint: going from (0,0) to (100,50) passes through
        // (50,0) and (50,50). A vertical one bends at the y-midpoint, through (0,25) and (100,25).
        Point cPoint1 = new Point((startPoint.x + endPoint.x) / 2, startPoint.y);
        Point cPoint2 = new Point((startPoint.x + endPoint.x) / 2, endPoint.y);
        if (elbowType == ElbowType.Vertical) {
            cPoint1 = new Point(startPoint.x, (startPoint.y + endPoint.y) / 2);
            cPoint2 = new Point(endPoint.x, (startPoint.y + endPoint.y) / 2);
        }
        // A copy, so setting the line colour here leaves the shared paint unchanged.
        Paint clone = new Paint(this.paint);
        clone.setColor(this.lineColor);
        Path path = new Path();
        path.moveTo(this.startPoint.x, this.startPoint.y);
        path.lineTo(cPoint1.x, cPoint1.y);
        path.lineTo(cPoint2.x, cPoint2.y);
        path.lineTo(this.endPoint.x, this.endPoint.y);
        canvas.drawPath(path, clone);
    }

    @Override
    public void Move(int deltX, int deltY) {
        // Offsets the Point objects in place, so both ends must already be set.
        startPoint.offset(deltX, deltY);
        endPoint.offset(deltX, deltY);
    }

    @Override
    public void Resize(ElementAction action, Point pt) {
        // Value 0 moves the start and 1 moves the end; any other value changes nothing. The cast
        // throws unless the action is a ValueAction.
        ValueAction singlePointResizeAction = (ValueAction) action;
        if (singlePointResizeAction.value == 0) {
            startPoint = pt;
        } else if (singlePointResizeAction.value == 1) {
            endPoint = pt;
        }
    }

    public void deSerialize(ByteBuf buffer) throws Exception {
        int len = buffer.readInt();
        // A length of -1 marks an absent shape: nothing more is read and the fields keep their
        // values.
        if (len == -1) return;
        this.visible = buffer.readBoolean();
        this.textColor = ShapeSerializer.readColor(buffer);
        this.labelText = SerializeUtils.readStrIntLen(buffer);
        this.elbowType = ElbowType.getElbowType(buffer.readInt());
        this.endPoint = ShapeSerializer.readPoint(buffer);
        filledColor = ShapeSerializer.readColor(buffer);
        viewId = SerializeUtils.readStrIntLen(buffer);
        this.arrowStyle = ArrowStyle.getLineArrowStyle(buffer.readInt());
        this.lineColor = ShapeSerializer.readColor(buffer);
        // lineWidth is read after the dash flag and is not applied to the paint's stroke width
        // here.
        setLineDash(buffer.readBoolean());
        this.lineWidth = buffer.readFloat();
        this.locked = buffer.readBoolean();
        this.startPoint = ShapeSerializer.readPoint(buffer);
        extraInfo = new FontStyle();
        extraInfo.deSerialize(buffer);
    }

    public enum ElbowType {
        //竖着的
        Vertical(0),
        //横着的
        Horizontal(1);

        private int type;

        private ElbowType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Maps a wire value to its constant by the numbers below; an unknown value gives null.
         */
        public static ElbowType getElbowType(int type) {
            for (ElbowType c : ElbowType.values()) {
                if (c.getType() == type) {
                    return c;
                }
            }
            return null;
        }
    }
}
