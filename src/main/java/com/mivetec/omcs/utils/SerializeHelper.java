package com.mivetec.omcs.utils;

/**
 * The same buffers as BufferUtils, under the name that the contracts read with.
 */
public class SerializeHelper extends BufferUtils {
}
