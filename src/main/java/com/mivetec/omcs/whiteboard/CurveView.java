/*
 * Models a freehand polyline as an ordered list of points, drawn in red by default, with hit
 * testing, moving and binary read and write. Draw joins the points in list order, Contains tests
 * only the stored vertices, and Move offsets each point in place. serialize writes the same field
 * order that deSerialize reads, except that it clears text, writes a zero rectangle for bounds and
 * writes -1 where deSerialize expects font data.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CurveView extends RectangleShape {
    /**
     * Must be set through the list constructor, setPoints or deSerialize before Draw, Contains,
     * Move or serialize run.
     */
    private List<Point> points;

    public CurveView() {
        lineColor = Color.RED;
    }

    public CurveView(List<Point> pts) {
        points = pts;
        lineColor = Color.RED;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> pointList) {
        points = pointList;
    }

    @Override
    public boolean Contains(Point pt) {
        for (Point thePt : points) {
            // Uses Manhattan distance against the vertices only, not the segments between them.
            // For a vertex at (10,10), (12,12) gives 4 and hits, while (13,12) gives 5 and misses.
            if (Math.abs(thePt.x - pt.x) + Math.abs(thePt.y - pt.y) < 5)
                return true; // 允许上下左右浮动5各单位
        }

        return false;
    }

    @Override
    public void Draw(Canvas canvas) {
        Paint paint = new Paint(this.paint);
        paint.setColor(lineColor);
        Path path = new Path();

        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);

            // The first point starts the path. A single point produces only a moveTo, and an empty
            // list draws an empty path.
            if (i == 0)
                path.moveTo(point.x, point.y);
            else
                path.lineTo(point.x, point.y);
        }

        canvas.drawPath(path, paint);
    }

    @Override
    public void Move(int deltX, int deltY) {
        Point[] newAry = new Point[points.size()];

        for (int i = 0; i < points.size(); i++) {
            Point pt = points.get(i);
            // Mutates the shared Point objects, so callers holding the old list see the moved
            // points.
            pt.offset(deltX, deltY);
            newAry[i] = pt;
        }

        // 赋值
        points = Arrays.asList(newAry);
    }

    @Override
    public void deSerialize(ByteBuf buffer) throws Exception {
        int len = buffer.readInt();

        if (len == -1)
            return;

        locked = buffer.readBoolean();
        textColor = ShapeSerializer.readColor(buffer);
        text = SerializeUtils.readStrIntLen(buffer);
        filledColor = ShapeSerializer.readColor(buffer);
        viewId = SerializeUtils.readStrIntLen(buffer);
        lineColor = ShapeSerializer.readColor(buffer);
        setLineDash(buffer.readBoolean());
        lineWidth = buffer.readFloat();
        // The point count precedes the points, and a new ArrayList replaces any earlier list.
        int count = buffer.readInt();
        points = new ArrayList<Point>();

        for (int i = 0; i < count; i++) {
            points.add(ShapeSerializer.readPoint(buffer));
        }

        bounds = ShapeSerializer.readRect(buffer);
        visible = buffer.readBoolean();
        extraInfo = new FontStyle();
        extraInfo.deSerialize(buffer);
    }

    @Override
    public byte[] serialize() throws Exception {
        // Clearing text makes the encoded content zero bytes long, and it also empties the
        // element's own text field.
        text = "";// 这段需要清空。
        byte[] bContent = text.getBytes("utf-8");
        byte[] bID = viewId.getBytes("utf-8");
        byte[] bTextFont = null;
        // The length prefix grows with the ID bytes and with points.size(). An empty ID and two
        // points give 79.
        int contractLen = 13 + bContent.length + 4 + 4 + bID.length + 4 + 1
                + 4 + 4 + points.size() * 3 * 4 + 4 * 4 + 1
                + 4;
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeBoolean(locked);
        ShapeSerializer.writeColor(body, textColor);
        body.writeInt(bContent.length);
        body.writeBytes(bContent);
        ShapeSerializer.writeColor(body, filledColor);
        body.writeInt(bID.length);
        body.writeBytes(bID);
        ShapeSerializer.writeColor(body, lineColor);
        body.writeBoolean(getLineDash());
        body.writeFloat(lineWidth);
        body.writeInt(points.size());

        for (int i = 0; i < points.size(); i++) {
            ShapeSerializer.writePoint(body, points.get(i));
        }

        // Overwrites the bounds field itself, not only what is written.
        bounds = new Rect(0, 0, 0, 0);
        ShapeSerializer.writeRect(body, bounds);
        body.writeBoolean(visible);
        // Writes -1 in the slot that deSerialize hands to FontStyle.
        body.writeInt(-1);

        byte[] result = new byte[body.readableBytes()];
        // Copies from offset 0 of the backing array, which matches the readable bytes because
        // nothing has been read from body yet.
        System.arraycopy(body.array(), 0, result, 0, result.length);

        return result;
    }
}
