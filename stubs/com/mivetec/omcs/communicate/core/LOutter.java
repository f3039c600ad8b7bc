// Stand-in: part of the in-process stand-in for the communication engine (see the README).
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.core.Basic.AEF;

/**
 * The customize outter: carries the local user's messages to the server. Every call throws
 * IllegalStateException while the engine is not logged in.
 */
public class LOutter {
    private final Server server;

    public LOutter(Server server) {
        this.server = server;
    }

    public void send(int type, byte[] data) {
        server.receive(sender(), type, data);
    }

    public void send(String userID, int type, byte[] data) {
        server.relay(sender(), userID, type, data);
    }

    public byte[] query(int type, byte[] data) {
        return server.answer(sender(), type, data);
    }

    public void setCustomizeHandler(CustomizeHandler handler) {
        server.setHandler(handler);
    }

    private String sender() {
        String userID = AEF.getSingleton().getCurrentUserID();
        if (userID == null)
            throw new IllegalStateException("not logged in");
        return userID;
    }
}
