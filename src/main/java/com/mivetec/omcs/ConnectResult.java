/*
 * The outcomes that IConnectorEventListener.connectEnded reports for a connect attempt.
 */
package com.mivetec.omcs;

public enum ConnectResult {
    Succeed,
    SelfOffline,
    Timeout,
    ExceptionOccured
}
