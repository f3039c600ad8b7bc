/*
 * Carries a move of several views on one page by the same x and y offset. serialize writes a total
 * length, deltaX, deltaY, pageId, the number of ids and each id as UTF-8 bytes preceded by their
 * length. deSerialize reads the fields in that same order and skips the leading length.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

class MoveViewsContract {
    public MoveViewsContract() {

    }

    public MoveViewsContract(int _pageId, ArrayList<String> _viewIds, int _deltaX, int _deltaY) {
        this.pageId = _pageId;
        this.viewIds = _viewIds;
        this.deltaX = _deltaX;
        this.deltaY = _deltaY;
    }

    public int pageId;
    public ArrayList<String> viewIds;
    public int deltaX;
    public int deltaY;

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        buffer.readInt();
        this.deltaX = buffer.readInt();
        this.deltaY = buffer.readInt();
        this.pageId = buffer.readInt();
        int length = buffer.readInt();
        this.viewIds = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            String viewID = SerializeUtils.readStrIntLen(buffer);
            this.viewIds.add(viewID);
        }
    }

    public byte[] serialize() throws Exception {
        // Starts at five fixed ints (length, deltaX, deltaY, pageId, count), which is 20 bytes.
        // Each id then adds 4 plus its UTF-8 length, so ids "a" and "bc" give 20 + 5 + 6 = 31.
        int contractLen = 5*4;

        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(this.deltaX);
        body.writeInt(this.deltaY);
        body.writeInt(this.pageId);
        body.writeInt(this.viewIds.size());
        for (int i = 0; i < this.viewIds.size(); i++) {
            String viewID = this.viewIds.get(i);
            byte[] bViewID = viewID.getBytes("utf-8");
            body.writeInt(bViewID.length);
            body.writeBytes(bViewID);
            contractLen += 4 + bViewID.length;
        }

        // Rewinds the writer to its mark, which is 0 in a fresh buffer, so the final total
        // overwrites the placeholder written first. The bytes after it stay in the backing array.
        body.resetWriterIndex();
        body.writeInt(contractLen);
        // After the rewind readableBytes is only 4, so the copy length comes from contractLen
        // instead.
        byte[] infoByte = new byte[contractLen];
        System.arraycopy(body.array(), 0, infoByte, 0, infoByte.length);

        return infoByte;
    }
}
