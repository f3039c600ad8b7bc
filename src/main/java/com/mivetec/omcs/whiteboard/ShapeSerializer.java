/*
 * Makes new view IDs, reads and writes points, colours, rectangles and length-prefixed bytes, and
 * maps a view to its type name and back. PageData writes each view as its simple class name
 * followed by the view's own bytes. getView reads the name, builds an empty shape of that class
 * and lets it read the rest, so both sides must agree on the names and the field order.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/**
 * Reads and writes the parts that the shapes and contracts share: a colour is 4 bytes, a point 12
 * (its length, x, y), a rectangle 16 (left, top, width, height).
 */
class ShapeSerializer {

    /**
     * A view ID that no other user's view has.
     */
    public static String getViewID() {
        // A random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    public static Point readPoint(ByteBuf buffer) {
        // Discards the length 12 that writePoint puts first.
        buffer.readInt();
        int x = buffer.readInt();
        int y = buffer.readInt();
        return new Point(x, y);
    }

    public static void writePoint(ByteBuf buffer, Point point) {
        // 12 counts this int and the two coordinates.
        buffer.writeInt(12);
        buffer.writeInt(point.x);
        buffer.writeInt(point.y);
    }

    public static int readColor(ByteBuf buffer) {
        return buffer.readInt();
    }

    public static void writeColor(ByteBuf buffer, int color) {
        buffer.writeInt(color);
    }

    public static Rect readRect(ByteBuf buffer) {
        int left = buffer.readInt();
        int top = buffer.readInt();
        // Java evaluates arguments left to right, so the width is read before the height: a
        // rectangle written as 10, 20, 100, 50 comes back with left 10, top 20, right 110 and
        // bottom 70.
        return createRect(new Point(left, top), new Size(buffer.readInt(), buffer.readInt()));
    }

    public static void writeRect(ByteBuf buffer, Rect rect) {
        buffer.writeInt(rect.left);
        buffer.writeInt(rect.top);
        buffer.writeInt(rect.width());
        buffer.writeInt(rect.height());
    }

    /**
     * An int length, then that many bytes. A negative length gives null.
     */
    public static byte[] readBytes(ByteBuf buffer) {
        int len = buffer.readInt();
        // The -1 that SerializeUtils writes for null comes back as null.
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        buffer.readBytes(bytes);
        return bytes;
    }

    /**
     * Reads a type name, then builds that shape from the bytes that follow it.
     */
    public static BoardElement getView(ByteBuf buffer) throws Exception {
        // A null name throws NullPointerException in getRealTypeName; a name with a package prefix
        // is first cut down to its class name.
        String typeName = getRealTypeName(SerializeUtils.readStrIntLen(buffer));
        BoardElement view;
        switch (typeName) {
            case "RectShape":
                view = new RectShape();
                break;
            case "OvalShape":
                view = new OvalShape();
                break;
            case "SquareHotPoint":
                view = new SquareHotPoint();
                break;
            case "TriangleShape":
                view = new TriangleShape();
                break;
            case "ElbowView":
                view = new ElbowView();
                break;
            case "ArrowLineView":
                view = new ArrowLineView();
                break;
            case "TextShape":
                view = new TextShape();
                break;
            case "ImageShape":
                view = new ImageShape();
                break;
            case "CurveView":
                view = new CurveView();
                break;
            default:
                // The names must match the simple class names that getViewType writes, so renaming
                // a shape class breaks reading its bytes.
                throw new Exception("Unknown view type: " + typeName);
        }
        view.deSerialize(buffer);
        return view;
    }

    /**
     * The type name that getView reads back.
     */
    public static String getViewType(BoardElement view) {
        return view.getClass().getSimpleName();
    }

    /**
     * The bare class name of a qualified one: "a.b.CurveView" gives "CurveView".
     */
    public static String getRealTypeName(String typeName) {
        // With no dot, lastIndexOf gives -1 and the whole name is kept.
        return typeName.substring(typeName.lastIndexOf('.') + 1);
    }

    public static Rect createRect(Point leftTop, Size size) {
        return new Rect(leftTop.x, leftTop.y, leftTop.x + size.getWidth(), leftTop.y + size.getHeight());
    }
}
