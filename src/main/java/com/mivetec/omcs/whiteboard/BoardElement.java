/*
 * Base for whiteboard shapes: it holds the style, text and state fields they share and builds a
 * stroke Paint when constructed. Subclasses draw, move and resize themselves and read their own
 * fields from a buffer; the base serialize and deSerialize methods do nothing.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import io.netty.buffer.ByteBuf;

abstract class BoardElement {
    public boolean visible;
    public Rect bounds;
    public String text;
    public int lineColor;
    public int textColor;
    public int filledColor;
    public Paint paint;
    /**
     * Default stroke width. setPaint reads it, so the Paint built in the constructor gets 2.
     * Changing it later does not reach the Paint unless setPaint runs again.
     */
    public float lineWidth = 2;
    public Point anchorPoint;
    public boolean locked;
    public float scale;
    public Rect hotArea;
    public String labelText;
    public String viewId;
    public FontStyle extraInfo;
    public String fontName;
    public float fontSize;
    public boolean selected;

    private boolean lineDash;

    public void setLineDash(boolean lineDash) {
        this.lineDash = lineDash;
        if (lineDash == true) {
            // Dash pattern of 20 on and 10 off. This relies on paint being non-null, which the
            // constructor ensures.
            paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
        } else {
            paint.setPathEffect(null);
        }
    }

    public boolean getLineDash() {
        return this.lineDash;
    }

    public BoardElement() {
        setPaint();
    }

    public void setPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
    }

    public void SetLineColor(int lineColor) {

    }

    public void SetFilledColor(int filledColor) {
        this.filledColor = filledColor;
    }

    public abstract void Draw(Canvas canvas);

    public abstract void Move(int deltX, int deltY);

    public abstract void Resize(ElementAction action, Point pt);

    /// <summary>
    /// 序列化
    /// </summary>
    public byte[] serialize() throws Exception {
        // Shapes that do not override this return null.
        return null;
    }

    protected void deSerialize(byte[] info) throws Exception {
    }

    /**
     * Reads the shape's fields as its sender wrote them; each shape reads its own.
     */
    public void deSerialize(ByteBuf buffer) throws Exception {
    }

}
