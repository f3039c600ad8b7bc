// Stand-in: part of the in-process stand-in for the communication engine (see the README).
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.TransferingProject;

/**
 * File transfer events of the file outter.
 */
public interface FEventListener {
    enum FileTransDisrupttedType {
        FileNotFound,
        InnerError
    }

    void fileRequestReceived(TransferingProject file);

    void fileResponseReceived(TransferingProject file, boolean accept);

    void fileTransStarted(TransferingProject project);

    void fileResumedTransStarted(TransferingProject project);

    void fileSendedProgress(String projectId, long totlaSize, long transfered);

    void fileTransDisruptted(String projectId, FileTransDisrupttedType disrupttedType, String cause);

    void fileTransCompleted(String projectId);
}
