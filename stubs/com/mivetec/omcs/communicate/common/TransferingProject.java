// Stand-in: part of the in-process stand-in for the communication engine (see the README).
package com.mivetec.omcs.communicate.common;

/**
 * One file offered to the local user.
 */
public class TransferingProject {
    private final String projectId;
    private final String fileName;

    public TransferingProject(String projectId, String fileName) {
        this.projectId = projectId;
        this.fileName = fileName;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getFileName() {
        return fileName;
    }
}
