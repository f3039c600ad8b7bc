/*
 * Laser pointer state: a position and a closed flag.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;

import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class LaserPointer {
    public Point position;

    public boolean closed;

    public LaserPointer()
    {

    }

    /**
     * A null point marks the pointer closed and leaves position null.
     */
    public LaserPointer(Point pos)
    {
        this.closed = ( pos == null );

        if( pos != null )
            this.position = pos;
    }
    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        int len = buffer.readInt();

        // The flag comes first, then the point, which is read even when closed.
        this.closed = buffer.readBoolean();
        this.position = ShapeSerializer.readPoint(buffer);
    }
}
