/*
 * Encodes one broadcast message. The strings and the content go through SerializeUtils, the other
 * fields are written as raw ints and one byte, and the first int is then filled in with the total
 * size.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * A broadcast to a dynamic group. Wire order: the total length, the broadcaster ID, the group ID,
 * the broadcast type, the content (int length, -1 for null), the busy action's ordinal, then the
 * flag as one byte.
 */
public class BroadcastContract {
    private String broadcasterID;
    private String groupID;
    private int broadcastType;
    private byte[] content;
    private ActionTypeOnChannelIsBusy actionTypeOnChannelIsBusy;
    private boolean flag;

    public BroadcastContract(String broadcasterID, String groupID, int broadcastType, byte[] content,
                             ActionTypeOnChannelIsBusy actionTypeOnChannelIsBusy, boolean flag) {
        this.broadcasterID = broadcasterID;
        this.groupID = groupID;
        this.broadcastType = broadcastType;
        this.content = content;
        this.actionTypeOnChannelIsBusy = actionTypeOnChannelIsBusy;
        this.flag = flag;
    }

    public byte[] toBytes() {
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(0);
        // Only content may be null; a null ID or group ID throws when getBytes is called.
        SerializeUtils.writeDataWithIntLen(body, broadcasterID.getBytes(StandardCharsets.UTF_8));
        SerializeUtils.writeDataWithIntLen(body, groupID.getBytes(StandardCharsets.UTF_8));
        body.writeInt(broadcastType);
        SerializeUtils.writeDataWithIntLen(body, content);
        // The wire carries the ordinal, so reordering ActionTypeOnChannelIsBusy's constants
        // changes what the receiver reads; a null action throws NullPointerException.
        body.writeInt(actionTypeOnChannelIsBusy.ordinal());
        // writeBoolean writes one byte: 1 for true, 0 for false.
        body.writeBoolean(flag);
        return SerializeUtils.toBytesWithLength(body);
    }
}
