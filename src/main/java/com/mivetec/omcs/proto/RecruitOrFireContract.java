/*
 * Encodes a group ID and member ID pair as a length-prefixed record; recruit and fire use the same
 * record.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * A recruit or fire: the total length, then the group ID and the member ID as int-length strings.
 */
public class RecruitOrFireContract {
    private String groupID;
    private String memberID;

    public RecruitOrFireContract(String groupID, String memberID) {
        this.groupID = groupID;
        this.memberID = memberID;
    }

    public byte[] toBytes() {
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(0);
        SerializeUtils.writeDataWithIntLen(body, groupID.getBytes(StandardCharsets.UTF_8));
        SerializeUtils.writeDataWithIntLen(body, memberID.getBytes(StandardCharsets.UTF_8));
        // For group "g" and member "m" the total is 4+5+5 = 14, which is the value written into
        // the first int.
        return SerializeUtils.toBytesWithLength(body);
    }
}
