/*
 * Draws an ellipse within the inherited bounds, filled first unless the fill color is -1, then
 * outlined in the line color.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

class OvalShape extends RectangleShape {
    public OvalShape()
    {
        super();
    }

    public OvalShape(Rect rect)  {
        super(rect,false);
    }

    @Override
    public void Draw(Canvas canvas) {
        // A copy, so the style and color changes do not leak into paint.
        Paint paint=new Paint(this.paint);
        //填充颜色
        if (filledColor!=-1){
            // RectangleShape also skips a fill color of 0; here 0 still draws a fill.
            paint.setStyle (Paint.Style.FILL);
            paint.setColor(filledColor);
            canvas.drawOval(new RectF(bounds), paint);
        }
        // Drawing the outline after the fill keeps it on top.
        paint.setStyle (Paint.Style.STROKE);
        paint.setColor(lineColor);
        canvas.drawOval(new RectF(bounds), paint);
    }

}
