/*
 * Callbacks through which a connector reports the end of connecting and a disconnect.
 */
package com.mivetec.omcs;

public interface IConnectorEventListener {
    void connectEnded(ConnectResult result);

    void disconnected(ConnectorDisconnectedType type);
}
