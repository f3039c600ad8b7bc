/*
 * Holds a file path and a server-relative directory and encodes them as a byte array for a
 * download request.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

public class DownloadFileContract {


    public DownloadFileContract()
    {
    }

    public DownloadFileContract(String _serverRelativeDir, String filePath)
    {
        this.serverRelativeDir = _serverRelativeDir;
        this.filePath = filePath;
    }

    /**
     * Both strings must be set; after the no-argument constructor alone, getBytes on a null field
     * throws.
     */
    public byte[] serialize() throws Exception {
        ByteBuf body = BufferUtils.newBuffer();
        byte []filePathByte = this.filePath.getBytes("UTF-8");
        byte []serverRelativeDirByte = this.serverRelativeDir.getBytes("UTF-8");
        // The length counts its own 4 bytes plus a 4-byte prefix and the UTF-8 bytes of each
        // string: for a 5-byte path and a 1-byte directory it is 4+4+5+4+1 = 18.
        totalLength = 4 + 4 + filePathByte.length + 4 + serverRelativeDirByte.length;
        body.writeInt(totalLength);
        SerializeUtils.writeDataWithIntLen(body, filePathByte);
        SerializeUtils.writeDataWithIntLen(body, serverRelativeDirByte);
        byte[] result = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, result, 0, result.length);
        return result;
    }

    private String serverRelativeDir;
    private String filePath;
    private int totalLength;

}
