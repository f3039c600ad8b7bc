/*
 * Carries a page index, written and read as two ints: the total length, then the index.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class PageIndexContract {

    public int pageIndex;

    public PageIndexContract(){

    }

    public PageIndexContract(int _pageIndex)
    {
        pageIndex = _pageIndex;
    }

    public void deSerialize(byte[] data) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(data);
        int contractLen = buffer.readInt();
        pageIndex = buffer.readInt();
    }

    public byte[] serialize() throws Exception {
        // 8 counts the four-byte length field itself plus the four-byte index.
        int contractLen = 8;
        ByteBuf buffer = BufferUtils.newBuffer();


        buffer.writeInt(contractLen);
        buffer.writeInt(pageIndex);

        // Copies the readable bytes from the start of the backing array, giving 8 bytes.
        byte[] res = new byte[buffer.readableBytes()];
        System.arraycopy(buffer.array(),0,res,0,res.length);
        return res;
    }
}
