/*
 * One chat member's ID and its optional camera and microphone connectors. The connectors are set
 * after construction and disconnected together by close.
 */
package com.mivetec.omcs.mulitChat;

import com.mivetec.omcs.core.CameraConnector;
import com.mivetec.omcs.core.MicrophoneConnector;

public class ChatUnit implements IChatUnit {
    private final String memberID;
    /**
     * Volatile, so a connector set on one thread is seen by readers on another.
     */
    private volatile MicrophoneConnector microphoneConnector;
    private volatile CameraConnector cameraConnector;

    public ChatUnit(String memberID) {
        this.memberID = memberID;
    }

    public String getMemberID() {
        return memberID;
    }

    @Override
    public CameraConnector cameraConnector() {
        return cameraConnector;
    }

    @Override
    public MicrophoneConnector microphoneConnector() {
        return microphoneConnector;
    }

    public void setMicrophoneConnector(MicrophoneConnector connector) {
        this.microphoneConnector = connector;
    }

    public void setCameraConnector(CameraConnector connector) {
        this.cameraConnector = connector;
    }

    /**
     * Disconnects the connectors this member holds.
     */
    public void close() {
        // The camera goes first, then the microphone. The fields keep their connectors afterwards,
        // so callers can still check them, as the tests do with isDisconnected.
        if (cameraConnector != null)
            cameraConnector.disconnect();
        if (microphoneConnector != null)
            microphoneConnector.disconnect();
    }
}
