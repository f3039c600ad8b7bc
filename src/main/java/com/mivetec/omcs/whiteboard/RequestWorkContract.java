/*
 * Serializes the group ID of a whiteboard request as a length-prefixed record.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * Asks the server for a group's whiteboard; it answers with a 127 message.
 */
class RequestWorkContract {
    public String groupId;

    public byte[] serialize() throws Exception {
        byte[] bGroupId = groupId.getBytes("utf-8");
        // The length field, then the group ID with its length.
        int contractLen = 4 + 4 + bGroupId.length;

        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        SerializeUtils.writeDataWithIntLen(body, bGroupId);

        byte[] result = new byte[body.readableBytes()];
        // Copying from array index 0 holds only for the heap buffer that newBuffer returns; a null
        // groupId throws earlier, in getBytes.
        System.arraycopy(body.array(), 0, result, 0, result.length);

        return result;
    }
}
