/*
 * Rectangle element stored as a Rect and drawn as a rectangle or, with the square flag set, as an
 * ellipse; it can also be moved, resized or decoded in place. Move, DrawOnMoving and
 * ChangeLocation all change the same bounds object. Resize replaces that object with the Rect
 * returned by ResizeHandles.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class RectangleShape extends BoardElement {


    //正方形
    private boolean isSquare=false;

    public Rect getBounds() {
        return bounds;
    }

    public Point getCenter() {

        // Integer halves round down: bounds (0,0,5,3) give center (2,1).
        return new Point(bounds.left+bounds.width()/2,bounds.top+bounds.height()/2);
    }

    public Rect bounds=new Rect(0,0,0,0);

    public boolean Contains(Point pt) {

        // Rect.contains counts the left and top edges but not the right and bottom ones.
        return bounds.contains(pt.x,pt.y);
    }
    public RectangleShape() {

    }
    public RectangleShape(Rect rect,boolean isSquare) {
        // The Rect is stored as given, not copied, so later moves also change the caller's object.
        this.bounds=rect;
        this.isSquare=isSquare;
    }
    public void initialize(Rect rect,boolean isSquare){
        this.bounds=rect;
        this.isSquare=isSquare;
    }
    @Override
    public void Draw(Canvas canvas) {

        // The shared paint is used, not a copy, so the style and color set here stay on it
        // after drawing.
        //填充颜色
        if (filledColor!=0 && filledColor!=-1){
            // Both 0 and -1 mean no fill.
            paint.setStyle (Paint.Style.FILL);
            paint.setColor(filledColor);
            if(isSquare) {
                canvas.drawOval(new RectF(bounds), paint);
            }else {
                canvas.drawRect(bounds, paint);
            }
        }
        //描边
        paint.setStyle (Paint.Style.STROKE);
        paint.setColor(lineColor);
        if(isSquare) {
            canvas.drawOval(new RectF(bounds),paint);
        }else {
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public void Move(int deltX, int deltY) {
        bounds.offset(deltX,deltY);
    }

    @Override
    public void Resize(ElementAction action, Point pt) {
        try{

        // Any other action type throws ClassCastException, which is caught and printed, leaving
        // the bounds unchanged.
        HotPointResizeAction rectResizeAction=(HotPointResizeAction)action;
        ResizeHandles handles=new ResizeHandles(this.bounds,this.isSquare);
            this.bounds=handles.GetRectangleResized(rectResizeAction.hotPointPosition,pt);
            // Only a square shape stays one: uneven stretching clears the flag, and equal sides
            // alone don't set it.
            this.isSquare=( this.isSquare && bounds.width() == bounds.height() );
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    public void DrawOnMoving(Canvas canvas, Point startpoint, Point endpoint) {
        // Shifts by the drag delta from start to end point, and back again when that leaves the
        // hot area.
        bounds.offset(endpoint.x - startpoint.x,  endpoint.y - startpoint.y);
        // The check runs only for a visible shape with a hot area, and Rect.contains requires the
        // whole bounds to lie inside that area.
        if(this.visible && this.hotArea != null){
            if( !this.hotArea.contains(this.bounds) ){
                bounds.offset(startpoint.x - endpoint.x,  startpoint.y - endpoint.y);
                return;
            }
        }
    }

    public void ChangeLocation(Point newLocation) {
        // Moves the top-left corner to the point and keeps the width and height.
        this.bounds.offsetTo(newLocation.x,newLocation.y);
    }

    @Override
    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        deSerialize(buffer);
    }

    public void deSerialize(ByteBuf buffer) throws Exception {

            int len = buffer.readInt();

            // With -1 nothing more is read, and every field keeps its value.
            if( len == -1 )//说明contract为空
            {
                return;
            }

            // Layout: visible flag, text color, label, fill color, view ID, line color, dash flag,
            // float line width, bounds, a second visible flag whose value wins, then a font style
            // block.
            this.visible = buffer.readBoolean();

            this.textColor = ShapeSerializer.readColor(buffer);

            labelText = SerializeUtils.readStrIntLen(buffer);

            this.filledColor = ShapeSerializer.readColor(buffer);

            this.viewId = SerializeUtils.readStrIntLen(buffer);

            this.lineColor = ShapeSerializer.readColor(buffer);

            this.setLineDash(buffer.readBoolean());

            this.lineWidth = buffer.readFloat();

            this.bounds = ShapeSerializer.readRect(buffer);

            this.visible = buffer.readBoolean();

            this.extraInfo = new FontStyle();
            this.extraInfo.deSerialize( buffer );

    }
}
