/*
 * Thin wrappers over Netty's Unpooled buffers that the contracts and shapes use.
 */
package com.mivetec.omcs.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Buffers for the contracts. newBuffer gives a heap buffer whose bytes start at index 0 of its
 * array, because the contracts copy body.array() from 0.
 */
public class BufferUtils {
    public static ByteBuf wrappedBuffer(byte[] bytes) {
        // Wraps without copying, so later changes to bytes show in the buffer.
        return Unpooled.wrappedBuffer(bytes);
    }

    public static ByteBuf newBuffer() {
        return Unpooled.buffer();
    }
}
