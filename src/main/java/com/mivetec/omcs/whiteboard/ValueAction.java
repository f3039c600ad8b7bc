/*
 * Element action that also carries an int value, decoded from bytes or from a shared buffer.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ValueAction extends ElementAction {
    public ValueAction() {
    }

    public int value = 0;


    @Override
    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        deSerialize(buffer);
    }
    public void deSerialize(ByteBuf buffer) throws Exception {

        int len = buffer.readInt();

        if( len == -1 )//说明contract为空
        {
            return;
        }

        // Unlike the base decoder, this one reads the value before the element ID; with -1 above,
        // value stays 0 on a new object.
        value = buffer.readInt();

        elementId = SerializeUtils.readStrIntLen(buffer);
    }

}
