/*
 * Carries one page id as an 8-byte message: serialize writes the total length and then the id, and
 * deSerialize skips that length and reads the id back.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class ClearPageContract {
    public ClearPageContract() {

    }

    public ClearPageContract(int _pageID) {
        this.pageId = _pageID;
    }

    public int pageId;

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        buffer.readInt();
        this.pageId = buffer.readInt();
    }

    public byte[] serialize() throws Exception {
        // The leading length counts itself as well: 4 bytes for the length plus 4 for the id gives
        // 8, which is every byte written.
        int contractLen = 1*4 + 4;

        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(this.pageId);
        byte[] infoByte = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, infoByte, 0, infoByte.length);

        return infoByte;
    }
}
