// Stand-in: an in-process stand-in for a member's microphone (a device; see the README).
package com.mivetec.omcs.core;

public class MicrophoneConnector {
    private volatile boolean disconnected;

    public void disconnect() {
        disconnected = true;
    }

    public boolean isDisconnected() {
        return disconnected;
    }
}
