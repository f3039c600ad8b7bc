/*
 * Draws a shape's label text at the top-left of its bounds, using a FontStyle of its own instead
 * of the shape paint's font settings. Draw works on a copy of the shape paint, so font settings
 * never change the shared paint. deSerialize reads the common shape fields, skips one extra
 * colour, and then reads a FontStyle that becomes both extraInfo and the drawing font. An absent
 * record, marked by a length of -1, leaves the shape unchanged.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class TextShape extends RectangleShape {

    public TextShape() {
    }

    public TextShape(Rect rect, String content) {
        // Uses initialize rather than a super constructor; the label and a line colour of 0 are
        // set afterwards.
        super.initialize(rect, false);
        this.labelText = content;
        this.lineColor = 0;

    }

    private boolean dirty = false;

    /**
     * Used for drawing until deSerialize, or a received font change, replaces it.
     */
    private FontStyle textFont = new FontStyle("Arial", 12, Color.BLUE);

    public void setTextFont(FontStyle newFont) {
        this.textFont = newFont;
    }

    @Override
    public void Move(int deltX, int deltY) {
        super.Move(deltX, deltY);
        if (this.dirty) {
            this.dirty = false;
        }
    }

    @Override
    public void Draw(Canvas canvas) {
        // A copy, so the colour, typeface and size set here do not change the shared paint.
        Paint textPaint = new Paint(this.paint);
        textPaint.setColor(this.textFont.fontColor);
        textPaint.setTypeface(Typeface.create(this.textFont.fontName, Typeface.NORMAL));
        // The text size is three times the font size: a size of 12 gives 36.
        float size = this.textFont.fontSize * 3;
        textPaint.setTextSize(size);
        // The y argument is the text baseline, so it goes one ascent below bounds.top for the
        // glyphs to start at the top of the bounds.
        canvas.drawText(this.labelText, this.bounds.left, this.bounds.top - textPaint.ascent(), textPaint);

    }

    @Override
    public void deSerialize(ByteBuf buffer) throws Exception {

        int len = buffer.readInt();
        // Only exactly -1 counts as absent here; other negative lengths go on to read fields.
        if (len == -1) {
            return;
        }
        this.visible = buffer.readBoolean();
        this.textColor = ShapeSerializer.readColor(buffer);
        this.labelText = SerializeUtils.readStrIntLen(buffer);
        this.filledColor = ShapeSerializer.readColor(buffer);

        this.viewId = SerializeUtils.readStrIntLen(buffer);
        this.lineColor = ShapeSerializer.readColor(buffer);
        this.setLineDash(buffer.readBoolean());
        this.lineWidth = buffer.readFloat();
        this.bounds = ShapeSerializer.readRect(buffer);
        this.locked = buffer.readBoolean();

        // The value is read and discarded only to keep the reader aligned with the font block that
        // follows.
        ShapeSerializer.readColor(buffer);

        this.extraInfo = new FontStyle();

        this.extraInfo.deSerialize(buffer);
        // textFont and extraInfo are now the same object, so a change made through either shows in
        // the other.
        this.textFont = this.extraInfo;
    }

}
