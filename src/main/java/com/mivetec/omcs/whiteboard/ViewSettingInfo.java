/*
 * Parameters for setting a view's line width on a page, read from a byte message.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 用于视图进行设置时的参数。
 */
class ViewSettingInfo {
    /**
     * 目标页ID
     */
    public int pageID;

    /**
     * 目标视图ID
     */
    public String viewID;

    /**
     * 线宽
     */
    public float lineWidth;

    public ViewSettingInfo() {

    }

    public ViewSettingInfo(int _pageID, String _viewID, float _lineWidth) {
        pageID = _pageID;
        viewID = _viewID;
        lineWidth = _lineWidth;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        // A leading int is skipped; the width float comes before the page ID and view ID, in the
        // same layout as the dash and rotate messages but with a different value field.
        buffer.readInt();
        this.lineWidth = buffer.readFloat();
        this.pageID = buffer.readInt();
        this.viewID = SerializeUtils.readStrIntLen(buffer);
    }
}
