/*
 * Decodes a resize of one view. After skipping the leading length it reads an action, a point and
 * the page id, in that order. The action's type is read first as a string and mapped through
 * ShapeSerializer.getRealTypeName, and the resulting name picks the class that decodes the rest of
 * the action.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ResizeViewContract {
    public ResizeViewContract() {

    }

    public int pageId;
    public ElementAction action;
    public Point point;

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        buffer.readInt();
        this.action = readAction(buffer);
        this.point = ShapeSerializer.readPoint(buffer);
        this.pageId = buffer.readInt();
    }

    private ElementAction readAction(ByteBuf buffer) throws Exception {
        ElementAction action = null;
        String typeName = SerializeUtils.readStrIntLen(buffer);
        typeName = ShapeSerializer.getRealTypeName(typeName);
        // Only two names are recognised. Any other name returns null without reading that action's
        // bytes.
        switch (typeName) {
            // The single-point name maps to ValueAction and the rect name to HotPointResizeAction.
            // Each reads its own fields from the shared buffer, so the point read next starts
            // where the action ends.
            case "SinglePointResizeAction":
                ValueAction singlePointResizeAction = new ValueAction();
                singlePointResizeAction.deSerialize(buffer);
                action = singlePointResizeAction;
                break;
            case "RectResizeAction":
                HotPointResizeAction rectResizeAction = new HotPointResizeAction();
                rectResizeAction.deSerialize(buffer);
                action = rectResizeAction;
                break;
        }
        return action;
    }
}
