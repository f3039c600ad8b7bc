/*
 * Carries one page index as an 8-byte message: serialize writes the total length followed by
 * pageIndex, and deSerialize skips that length and reads the index.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class RemovePageContract {
    public RemovePageContract() {

    }

    public RemovePageContract(int _pageIndex) {
        this.pageIndex = _pageIndex;
    }

    public int pageIndex;

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        buffer.readInt();
        this.pageIndex = buffer.readInt();
    }

    public byte[] serialize() throws Exception {
        int contractLen = 1*4 + 4;
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(this.pageIndex);
        // After two int writes readableBytes is 8, so exactly the length and the index are copied
        // out of the buffer's backing array.
        byte[] infoByte = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, infoByte, 0, infoByte.length);

        return infoByte;
    }
}
