/*
 * Links a page ID to a view ID, with a decoder and an encoder that use the same layout: total
 * length, page ID, then the view ID as length-prefixed UTF-8.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class PageViewInfo {
    public int pageId;

    public String viewId;

    public PageViewInfo()
    {

    }

    public PageViewInfo(int _pageID,String _viewID)
    {
        this.pageId = _pageID;

        this.viewId = _viewID;
    }

    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        int len = buffer.readInt();

        this.pageId = buffer.readInt();
        this.viewId = SerializeUtils.readStrIntLen(buffer);
    }

    /**
     * The mirror of deSerialize. A null view ID goes out as length -1.
     */
    public byte[] serialize() throws Exception {
        byte[] bViewID = this.viewId == null ? null : this.viewId.getBytes("utf-8");
        // Counts the length field, page ID, string length and UTF-8 bytes: view ID "ab" gives
        // 4+4+4+2 = 14, null gives 12, and a character taking three UTF-8 bytes adds 3, not 1.
        int contractLen = 4 + 4 + 4 + (bViewID == null ? 0 : bViewID.length);

        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(this.pageId);
        SerializeUtils.writeDataWithIntLen(body, bViewID);

        byte[] infoByte = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, infoByte, 0, infoByte.length);

        return infoByte;
    }
}
