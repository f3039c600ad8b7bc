/*
 * Parameters for setting a view's dash flag on a page, read from a byte message.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 用于视图进行设置时的参数。
 */
class ViewDashInfo {
    /**
     * 目标页ID
     */
    public int pageID;

    /**
     * 目标视图ID
     */
    public String viewID;

    /**
     * 是否虚线
     */
    public boolean dash;

    public ViewDashInfo() {

    }

    public ViewDashInfo(int _pageID, String _viewID, boolean _isDash) {
        pageID = _pageID;
        viewID = _viewID;
        dash = _isDash;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        // A leading int is skipped; then come the dash flag, the page ID and the view ID string,
        // in that order.
        buffer.readInt();
        this.dash = buffer.readBoolean();
        this.pageID = buffer.readInt();
        this.viewID = SerializeUtils.readStrIntLen(buffer);
    }
}
