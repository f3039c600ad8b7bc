/*
 * Exposes a member's two media connectors; ChatUnit implements it and adds setters and close.
 */
package com.mivetec.omcs.mulitChat;

import com.mivetec.omcs.core.CameraConnector;
import com.mivetec.omcs.core.MicrophoneConnector;

/**
 * A member of a chat group. A connector is null when the chat type does not set it.
 */
public interface IChatUnit {
    CameraConnector cameraConnector();

    MicrophoneConnector microphoneConnector();
}
