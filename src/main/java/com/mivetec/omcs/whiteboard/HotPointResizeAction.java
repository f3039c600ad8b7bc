/*
 * Describes a resize of a rectangle shape by one of its hot points, carrying the target's element
 * id and the hot point position. It is built either from a live shape or from bytes, which are
 * wrapped and parsed by the ByteBuf overload.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class HotPointResizeAction extends ElementAction {

    public HotPointResizeAction() {

    }

    public HotPointResizeAction(RectangleShape target, HotPointPosition position) {
        this.elementId = target.viewId;
        this.shape = target;
        hotPointPosition = position;
    }

    /**
     * BotMid holds until the constructor or deSerialize sets a position.
     */
    public HotPointPosition hotPointPosition = HotPointPosition.BotMid;

    @Override
    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        deSerialize(buffer);
    }

    public void deSerialize(ByteBuf buffer) throws Exception {
        int len = buffer.readInt();

        // A length of -1 means an empty record and leaves the fields unchanged.
        if (len == -1)
            return;

        // The wire format carries an int code, which is mapped to a position before the element id
        // is read.
        int type = buffer.readInt();
        hotPointPosition = HotPointPosition.getRectHotPointPosition(type);
        elementId = SerializeUtils.readStrIntLen(buffer);

    }
}
