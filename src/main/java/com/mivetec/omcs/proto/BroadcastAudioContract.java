/*
 * Encodes one audio broadcast into a length-prefixed byte array, using SerializeUtils for the
 * int-length fields and for filling in the length.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * An audio broadcast to a dynamic group: the total length, the user ID, the group ID, then the
 * audio (int length, -1 for null).
 */
public class BroadcastAudioContract {
    private String userID;
    private String groupID;
    private byte[] audio;

    public BroadcastAudioContract(String userID, String groupID, byte[] audio) {
        this.userID = userID;
        this.groupID = groupID;
        this.audio = audio;
    }

    public byte[] toBytes() {
        ByteBuf body = BufferUtils.newBuffer();
        // A placeholder that toBytesWithLength overwrites with the final size: 4+5+5+7 = 21 for
        // user "u", group "g" and 3 audio bytes.
        body.writeInt(0);
        // userID and groupID must not be null, since getBytes is called on them; only the audio
        // may be null.
        SerializeUtils.writeDataWithIntLen(body, userID.getBytes(StandardCharsets.UTF_8));
        SerializeUtils.writeDataWithIntLen(body, groupID.getBytes(StandardCharsets.UTF_8));
        SerializeUtils.writeDataWithIntLen(body, audio);
        return SerializeUtils.toBytesWithLength(body);
    }
}
