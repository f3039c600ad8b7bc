/*
 * Reads and writes int-length byte fields, and fills in a record's leading length int. The
 * contract classes build every record through these helpers.
 */
package com.mivetec.omcs.utils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Strings on the wire: an int length, then the UTF-8 bytes. A length of -1 stands for null.
 */
public class SerializeUtils {
    public static String readStrIntLen(ByteBuf buffer) {
        int len = buffer.readInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        buffer.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * An int count, then that many strings.
     */
    public static List<String> readStrList(ByteBuf buffer) {
        // A zero or negative count gives an empty list.
        int count = buffer.readInt();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            list.add(readStrIntLen(buffer));
        }
        return list;
    }

    public static void writeDataWithIntLen(ByteBuf buffer, byte[] data) {
        if (data == null) {
            // -1 marks null, which readStrIntLen and ShapeSerializer.readBytes turn back into
            // null.
            buffer.writeInt(-1);
            return;
        }
        buffer.writeInt(data.length);
        buffer.writeBytes(data);
    }

    /**
     * Writes the total length into the int placeholder at index 0 and returns the written bytes.
     */
    public static byte[] toBytesWithLength(ByteBuf body) {
        // Relies on the placeholder being at index 0 and on nothing having been read yet, because
        // readBytes copies from the reader index.
        body.setInt(0, body.writerIndex());
        byte[] bytes = new byte[body.writerIndex()];
        body.readBytes(bytes);
        return bytes;
    }
}
