/*
 * Base for actions that target one whiteboard element by its ID; the byte decoder fills only that
 * ID.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

abstract class ElementAction {
    public String elementId;
    public BoardElement shape;

    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        int len = buffer.readInt();

        // With -1 nothing more is read, and elementId keeps its prior value.
        if( len == -1 )//说明contract为空
        {
            return;
        }

        elementId = SerializeUtils.readStrIntLen(buffer);

    }

}
