/*
 * Keeps a picture shape as encoded image bytes and decodes them into a Bitmap only on first use,
 * through getImage. Draw turns the canvas about the centre of the bounds, outlines the shape when
 * it is locked, then stretches the bitmap into the bounds. serialize and deSerialize use the same
 * field order: visible, text colour, label, filled colour, view id, image bytes, line colour,
 * dash, width, bounds, locked, then the extra info block. The rotation affects drawing only and is
 * neither written nor read.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.ImageHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ImageShape extends RectangleShape {

    /**
     * Decoded form of imageBytes, filled by getImage on its first successful decode.
     */
    private Bitmap bitmap;

    public Bitmap getImage() {

        // BitmapFactory returns null for bytes it cannot decode, so a failed decode is tried again
        // on the next call.
        if (imageBytes != null && bitmap == null) {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        return bitmap;
    }

    public byte[] imageBytes;

    private Paint imagePaint = null;


    public ImageShape() {
    }

    public ImageShape(Rect rect, Bitmap image) {
        super(rect, false);
        // Only the encoded bytes are kept, not the Bitmap passed in, so the first draw decodes
        // them again.
        this.imageBytes = ImageHelper.bitmapToByteArray(image, false);
        this.lineColor = 0;
        this.visible = false;
    }

    public ImageShape(Bitmap image) {
        // Bounds start at the origin and take the bitmap's pixel size.
        this(new Rect(0, 0, image.getWidth(), image.getHeight()), image);
    }


    public ImageShape(Bitmap image, Point pt) {
        this(new Rect(pt.x, pt.y, pt.x + image.getWidth(), pt.y + image.getHeight()), image);

    }


    @Override
    public void Draw(Canvas canvas) {
        // getImage also fills the bitmap field that drawBitmap reads directly below, so this call
        // must come first.
        if (getImage() == null) {
            return;
        }
        // The turn is about the picture's centre and ends with it, so later views stay upright.
        canvas.save();
        if (rotateAngle != RotateAngle.R0) {
            canvas.rotate(rotateAngle.value(), this.bounds.exactCenterX(), this.bounds.exactCenterY());
        }
        // The outline uses the shape's shared paint, so the green colour and width of 5 stay on
        // that paint after this draw.
        if (locked) {
            if (paint.getStrokeWidth() < 5) {
                paint.setColor(0xff00ff00);
                paint.setStrokeWidth(5);
            }
            canvas.drawRect(this.bounds, paint);

        }
        // A null source rect draws the whole bitmap, scaled to fill the bounds.
        canvas.drawBitmap(this.bitmap, null, this.bounds, paint);
        canvas.restore();

    }

    private RotateAngle rotateAngle = RotateAngle.R0;

    public RotateAngle getRotateAngle() {
        return this.rotateAngle;
    }

    public void Rotate(RotateAngle angle) {
        this.rotateAngle = angle;
    }

    @Override
    public void deSerialize(ByteBuf buffer) throws Exception {
        int len = buffer.readInt();

        // Any negative length marks a missing shape and leaves every field as it was.
        if (len < 0) {
            return;
        }
        this.visible = buffer.readBoolean();
        this.textColor = ShapeSerializer.readColor(buffer);
        this.labelText = SerializeUtils.readStrIntLen(buffer);
        this.filledColor = ShapeSerializer.readColor(buffer);

        this.viewId = SerializeUtils.readStrIntLen(buffer);

        this.imageBytes = ShapeSerializer.readBytes(buffer);
        this.lineColor = ShapeSerializer.readColor(buffer);

        this.setLineDash(buffer.readBoolean());
        this.lineWidth = buffer.readFloat();
        this.bounds = ShapeSerializer.readRect(buffer);
        this.locked = buffer.readBoolean();


        this.extraInfo = new FontStyle();

        this.extraInfo.deSerialize(buffer);
    }

    @Override
    public byte[] serialize() throws Exception {

        // The label is cleared before writing, so a picture always sends empty text.
        this.labelText = "";
        byte bContent[] = this.labelText.getBytes("utf-8");
        byte bID[] = this.viewId.getBytes("utf-8");


        // Length prefix built as a sum of the field sizes. With an empty label, a 10-byte id and a
        // 1000-byte image: 13+0+8+10+4+1000+9+21 = 1065.
        int contractLen = 13 +
                bContent.length + //text content
                4 + 4 +
                bID.length + //view id
                4 + imageBytes.length + 4 + 1 + 4 //line info
                + 16 + 1 + 4;
        ByteBuf body = BufferUtils.newBuffer();

        body.writeInt(contractLen);
        /*Common Info*/
        body.writeBoolean(this.visible);

        ShapeSerializer.writeColor(body, this.textColor);
        body.writeInt(bContent.length);
        body.writeBytes(bContent);

        ShapeSerializer.writeColor(body, this.filledColor);
        body.writeInt(bID.length);
        body.writeBytes(bID);

        body.writeInt(imageBytes.length);
        body.writeBytes(imageBytes);

        /*Line Info*/
        ShapeSerializer.writeColor(body, this.lineColor);
        body.writeBoolean(getLineDash());
        body.writeFloat(this.lineWidth);
        ShapeSerializer.writeRect(body, this.bounds);
        body.writeBoolean(this.locked);

        /*ExtraInfo*/
        body.writeInt(-1);

        // array() needs a heap-backed buffer, and copying from offset 0 relies on nothing having
        // been read from this new buffer.
        byte[] result = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, result, 0, result.length);

        return result;
    }
}
