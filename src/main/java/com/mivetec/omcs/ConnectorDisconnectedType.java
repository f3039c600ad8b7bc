/*
 * The reason passed to IConnectorEventListener.disconnected; it has only one value.
 */
package com.mivetec.omcs;

public enum ConnectorDisconnectedType {
    GuestActiveDisconnect
}
