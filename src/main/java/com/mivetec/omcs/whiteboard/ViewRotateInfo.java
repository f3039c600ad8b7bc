package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 用于视图进行设置时的参数。
 */
class ViewRotateInfo {
    /**
     * 目标页ID
     */
    public int pageID;

    /**
     * 目标视图ID
     */
    public String viewID;

    /**
     * 旋转角度
     */
    public RotateAngle rotateAngle;

    public ViewRotateInfo() {

    }

    public ViewRotateInfo(int _pageID, String _viewID, RotateAngle angle) {
        pageID = _pageID;
        viewID = _viewID;
        rotateAngle = angle;
    }

    /**
     * Reads an int that is skipped, then the angle's wire value, pageID and viewID, in the order of
     * the other view setting messages.
     */
    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        buffer.readInt();
        rotateAngle = RotateAngle.getRotateAngle(buffer.readInt());
        pageID = buffer.readInt();
        viewID = SerializeUtils.readStrIntLen(buffer);
    }
}
