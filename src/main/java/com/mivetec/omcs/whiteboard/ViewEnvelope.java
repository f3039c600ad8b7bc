/*
 * Pairs a board element with the page it belongs to, for sending between peers. serialize writes a
 * total length, the page id, the element's type name as length-prefixed UTF-8, and then the
 * element's own bytes. deSerialize reads the length and page id and passes the rest of the buffer
 * to ShapeSerializer.getView.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class ViewEnvelope {

    public int pageId;
    public BoardElement view;

    public ViewEnvelope() {

    }

    public ViewEnvelope(int pageId, BoardElement view) {
        this.pageId = pageId;
        this.view = view;

    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        int len = buffer.readInt();
        pageId = buffer.readInt();
        // The type name is not read here, so getView must read it before the element data.
        view = ShapeSerializer.getView(buffer);
    }

    public byte[] serialize() throws Exception {
        String typeName = ShapeSerializer.getViewType(view);

        byte[] b_typeName = typeName.getBytes("utf-8");

        byte[] datas = view.serialize();
        // The 12 covers the three int fields: length, page id and name length. A 9-byte type name
        // with 79 bytes of view data gives 100, which is the full record size.
        int contractLen = 12 + b_typeName.length + datas.length;

        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(pageId);
        body.writeInt(b_typeName.length);
        body.writeBytes(b_typeName);
        body.writeBytes(datas);

        byte[] result = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, result, 0, result.length);

        return result;
    }
}
