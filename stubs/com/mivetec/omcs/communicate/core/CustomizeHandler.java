// Stand-in: part of the in-process stand-in for the communication engine (see the README).
package com.mivetec.omcs.communicate.core;

/**
 * Receives every incoming group broadcast, every message sent to the local user (groupID null)
 * and the server's 127 reply.
 */
public interface CustomizeHandler {
    void handleInformation(String groupID, int informationType, byte[] info);
}
