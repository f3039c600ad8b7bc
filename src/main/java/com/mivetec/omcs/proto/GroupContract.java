/*
 * Encodes a group ID as a length-prefixed record for dynamic group join and quit requests.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * A dynamic group join or quit: the total length, then the group ID as an int-length string.
 */
public class GroupContract {
    private String groupID;

    public GroupContract(String groupID) {
        this.groupID = groupID;
    }

    public byte[] toBytes() {
        ByteBuf body = BufferUtils.newBuffer();
        // The total length is set once the fields are written.
        body.writeInt(0);
        // For group "g1" this writes 4+2 bytes after the 4-byte placeholder, so the total, and the
        // first int, is 10.
        SerializeUtils.writeDataWithIntLen(body, groupID.getBytes(StandardCharsets.UTF_8));
        return SerializeUtils.toBytesWithLength(body);
    }
}
