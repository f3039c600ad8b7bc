/*
 * Encodes a chat group join or exit request as a length-prefixed record of the chat type and the
 * group ID.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * A chat group join (121) or exit (123): the total length, the chat type's ordinal, then the
 * group ID as an int-length string.
 */
public class ChatGroupContract {
    private ChatType chatType;
    private String groupID;

    public ChatGroupContract(ChatType chatType, String groupID) {
        this.chatType = chatType;
        this.groupID = groupID;
    }

    public byte[] toBytes() {
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(0);
        // The ordinal follows ChatType's order, so Audio is 0, Video 1 and Text 2; reordering that
        // enum changes the wire value.
        body.writeInt(chatType.ordinal());
        SerializeUtils.writeDataWithIntLen(body, groupID.getBytes(StandardCharsets.UTF_8));
        return SerializeUtils.toBytesWithLength(body);
    }
}
