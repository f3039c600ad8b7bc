// Stand-in: part of the in-process stand-in for the communication engine (see the README).
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.TransferingProject;

/**
 * The file outter: receives the files that the host's part offers through Server.offerFile.
 */
public class FileOutter {
    private final Server server;

    public FileOutter(Server server) {
        this.server = server;
    }

    public void setFileEventListener(FEventListener listener) {
        server.setFileListener(listener);
    }

    /**
     * Copies the offered file into folder under its file name, on the caller's thread: started,
     * progress per chunk, then completed (or disrupted when the copy fails).
     */
    public void beginReceiveFile(String projectId, String folder) {
        server.transfer(projectId, folder);
    }

    public TransferingProject getTransferingProject(String projectId) {
        return server.project(projectId);
    }
}
