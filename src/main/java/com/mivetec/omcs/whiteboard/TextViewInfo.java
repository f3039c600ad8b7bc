/*
 * Ties a page ID and a view ID to a font style, all decoded from one byte block.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class TextViewInfo {
    public int pageId;

    public String viewId;

    public FontStyle font;

    public TextViewInfo()
    {

    }

    public TextViewInfo(int _pageID,String _viewID,FontStyle _font)
    {
        this.pageId = _pageID;

        this.viewId = _viewID;

        this.font = _font;
    }

    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        int len = buffer.readInt();

        // The font block comes before the page ID and view ID; a font length of -1 consumes only
        // four bytes and leaves the font defaults.
        FontStyle font = new FontStyle();
        font.deSerialize( buffer );

        this.font = font ;

        this.pageId = buffer.readInt();
        this.viewId = SerializeUtils.readStrIntLen(buffer);
    }
}
